package com.solvatia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class ItemPurchaseListener
  implements AdapterView.OnItemClickListener
{
  final game game;

  ItemPurchaseListener(game paramgame)
  {
    this.game = paramgame;
  }

  /**
   * Buys the tapped grid entry. Field 5 holds its catalog index, and field 0 must be true along
   * with canAfford. The tile is placed and the price added to expense and total expense only when
   * removeTile takes the touched tile off the grid. Dialog 5 closes whenever the first check
   * passes.
   */
  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    HashMap localHashMap = (HashMap)this.game.shelfGrid.getItemAtPosition(paramInt);
    Toast.makeText(this.game.context, localHashMap.toString(), 1);
    if ((this.game.gameSettings.canAfford((ShelfItem)this.game.shelfCatalog.getShelves().get(((Integer)localHashMap.get(GameData.shelfFieldNames[5])).intValue()))) && (((Boolean)localHashMap.get(GameData.shelfFieldNames[0])).booleanValue()))
    {
      if (GameActivity.getInstance().removeTile(this.game.gameThread.getTouchedTileX(), this.game.gameThread.getTouchedTileY()))
      {
        GameActivity.getInstance().placeTile(((Integer)localHashMap.get(GameData.shelfFieldNames[5])).intValue(), this.game.gameThread.getTouchedTileX(), this.game.gameThread.getTouchedTileY());

        this.game.gameSettings.addExpense(((ShelfItem)this.game.shelfCatalog.getShelves().get(((Integer)localHashMap.get(GameData.shelfFieldNames[5])).intValue())).price);

        this.game.gameSettings.addExpenseTotal(((ShelfItem)this.game.shelfCatalog.getShelves().get(((Integer)localHashMap.get(GameData.shelfFieldNames[5])).intValue())).price);
      }

      this.game.dismissDialog(5);
    }
  }
}

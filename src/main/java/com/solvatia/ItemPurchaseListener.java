package com.solvatia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class ItemPurchaseListener
  implements AdapterView.OnItemClickListener
{
  final game game;

  ItemPurchaseListener(game game)
  {
    this.game = game;
  }

  /**
   * Buys the tapped grid entry. Field 5 holds its catalog index, and field 0 must be true along
   * with canAfford. The tile is placed and the price added to expense and total expense only when
   * removeTile takes the touched tile off the grid. Dialog 5 closes whenever the first check
   * passes.
   */
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    HashMap row = (HashMap)this.game.shelfGrid.getItemAtPosition(position);
    Toast.makeText(this.game.context, row.toString(), Toast.LENGTH_LONG);
    if ((this.game.gameSettings.canAfford(this.game.shelfCatalog.getShelves().get(((Integer)row.get(GameData.shelfFieldNames[5])).intValue()))) && (((Boolean)row.get(GameData.shelfFieldNames[0])).booleanValue()))
    {
      if (GameActivity.getInstance().removeTile(this.game.gameThread.getTouchedTileX(), this.game.gameThread.getTouchedTileY()))
      {
        GameActivity.getInstance().placeTile(((Integer)row.get(GameData.shelfFieldNames[5])).intValue(), this.game.gameThread.getTouchedTileX(), this.game.gameThread.getTouchedTileY());

        this.game.gameSettings.addExpense(this.game.shelfCatalog.getShelves().get(((Integer)row.get(GameData.shelfFieldNames[5])).intValue()).price);

        this.game.gameSettings.addExpenseTotal(this.game.shelfCatalog.getShelves().get(((Integer)row.get(GameData.shelfFieldNames[5])).intValue()).price);
      }

      this.game.dismissDialog(5);
    }
  }
}

package com.solvatia;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads all game data in order and marks the game DATA_LOADED only as the very last step.
 */
class GameLoader implements Runnable {

    final GameActivity game;

    GameLoader(GameActivity game)
    {
        this.game = game;
    }

    public void run()
    {
        BonusItem.getInstance(GameActivity.getContext()).resetGame(GameActivity.getContext());
        try
        {
            // A failed save load is only logged, and loading goes on.
            game.loadSaveFile();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        game.animationSet = AnimationLibrary.getInstance();
        // The shared singletons are cleared before each load, so running the loader again adds no
        // duplicates.
        AnimationLibrary.getAnimations().clear();
        // Animations come first because customers and shelves are built from
        // AnimationLibrary.getAnimations().
        game.animationSet.loadAnimations(R.raw.anim, GameActivity.context, 1.0F);
        game.customers = CustomerLoader.getInstance();
        game.customers.getCustomers().clear();
        try {
            game.customers.loadCustomers(GameActivity.context.getResources().getXml(R.xml.bank_customer), AnimationLibrary.getAnimations(), 1.0F, null, null);
        }
        catch(android.content.res.Resources.NotFoundException e) {
            e.printStackTrace();
        }
        catch(XmlPullParserException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        game.shelfManager = ShelfLoader.getInstance();
        game.shelfManager.getShelves().clear();
        try {
            // The full shelf bank needs the premium pack or the full version; otherwise the lite
            // bank is loaded.
            if (GameActivity.hasPremiumPack() || GameActivity.isAdSupported())
            game.shelfManager.loadShelves(GameActivity.context.getResources().getXml(R.xml.bank_shelf), AnimationLibrary.getAnimations(), 1.0F, game.grid);
            else
            game.shelfManager.loadShelves(GameActivity.context.getResources().getXml(R.xml.bank_shelf_lite), AnimationLibrary.getAnimations(), 1.0F, game.grid);
        }
        catch(android.content.res.Resources.NotFoundException e) {
            e.printStackTrace();
        }
        catch(XmlPullParserException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        game.spriteDrawableLoader = SpriteDrawableCache.getInstance();
        // Cached sprites are released before the sprites of the banks just read are loaded.
        game.spriteDrawableLoader.release();
        game.spriteDrawableLoader.loadShelfSprites(game.shelfManager, GameActivity.context);
        game.spriteDrawableLoader.loadCustomerSprites(game.customers, GameActivity.context);
        game.setSpriteSheet(BitmapFactory.decodeResource(GameActivity.context.getResources(), R.raw.sprite));
        game.grid = new TileMap("playground", 50, 50, 32, 32);
        game.shelves = new ArrayList();
        game.saveFile.setShelfItems(game.shelves);
        game.customerQueue = new ArrayList();
        // The wave manager shares the customer bank and the new queue, so spawned customers land
        // in game.customerQueue.
        game.waveManager = new CustomerSpawner(game.customers.getCustomers(), game.customerQueue, game.saveFile);
        try {
            game.audio.getPlayer().play(GameActivity.context, R.raw.snd_minimarketsong);
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        // Muting follows the save file and is applied before playback starts.
        if(game.saveFile.isNoSound()) {
            game.audio.getPlayer().mute();
        }
        else {
            game.audio.getPlayer().unmute();
        }
        game.audio.getPlayer().start();
        game.setSaveState(DataState.DATA_LOADED);
    }
}

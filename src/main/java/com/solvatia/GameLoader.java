/*
 * Rebuilds the game's runtime state as a Runnable. It resets GameData, reads the save file and
 * reloads animations, customer and shelf definitions into their shared loaders. It then creates
 * the tile map and sprite caches, wires fresh tile and actor lists to the save data and a
 * CustomerSpawner, starts the music, and finally marks the data as loaded. Loading errors are
 * printed and the remaining steps still run.
 */
package com.solvatia;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

class GameLoader implements Runnable {

    final GameActivity game;

    GameLoader(GameActivity game)
    {
        this.game = game;
    }

    public void run()
    {
        GameData.getInstance(GameActivity.getContext()).resetGame(GameActivity.getContext());
        try
        {
            // A failed read is only printed, and loading carries on.
            game.loadSaveFile();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        game.animationLibrary = AnimationLibrary.getInstance();
        // Animations load first because the customer and shelf loaders both take
        // AnimationLibrary.getAnimations(). Each shared list is emptied before its load.
        AnimationLibrary.getAnimations().clear();
        game.animationLibrary.loadAnimations(R.raw.anim, GameActivity.context, 1.0F);
        game.customerLoader = CustomerLoader.getInstance();
        game.customerLoader.getCustomers().clear();
        try {
            game.customerLoader.loadCustomers(GameActivity.context.getResources().getXml(R.xml.bank_customer), AnimationLibrary.getAnimations(), 1.0F, null, null);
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
        // The grid is made before the shelves, which are loaded onto it.
        game.grid = new TileMap("playground", 50, 50, 32, 32);
        game.shelfLoader = ShelfLoader.getInstance();
        game.shelfLoader.getShelves().clear();
        try {
            // Players with the premium pack or ad support get the full shelf resource; others get
            // the lite one.
            if (GameActivity.hasPremiumPack() || GameActivity.isAdSupported())
            game.shelfLoader.loadShelves(GameActivity.context.getResources().getXml(R.xml.bank_shelf), AnimationLibrary.getAnimations(), 1.0F, game.grid);
            else
            game.shelfLoader.loadShelves(GameActivity.context.getResources().getXml(R.xml.bank_shelf_lite), AnimationLibrary.getAnimations(), 1.0F, game.grid);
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
        game.spriteCache = SpriteDrawableCache.getInstance();
        // Cached drawables are released and then rebuilt from the freshly loaded shelves and
        // customers, so this must follow both loaders.
        game.spriteCache.release();
        game.spriteCache.loadShelfDrawables(game.shelfLoader, GameActivity.context);
        game.spriteCache.loadCustomerDrawables(game.customerLoader, GameActivity.context);
        game.setBackgroundBitmap(BitmapFactory.decodeResource(GameActivity.context.getResources(), R.raw.sprite));
        game.placedTiles = new ArrayList();
        game.saveData.setShelfItems(game.placedTiles);
        game.activeActors = new ArrayList();
        // The wave manager shares the customer bank and the new queue, so spawned customers land
        // in game.activeActors.
        game.waveSpawner = new CustomerSpawner(game.customerLoader.getCustomers(), game.activeActors, game.saveData);
        try {
            game.audioManager.getSoundEngine().playMusic(GameActivity.context, R.raw.snd_minimarketsong);
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
        // The saved sound preference is applied after playMusic, and startMusic runs either way.
        if(game.saveData.isNoSound()) {
            game.audioManager.getSoundEngine().mute();
        }
        else {
            game.audioManager.getSoundEngine().unmute();
        }
        game.audioManager.getSoundEngine().startMusic();
        // Set only after every step above has run.
        game.setSaveState(DataState.DATA_LOADED);
    }
}

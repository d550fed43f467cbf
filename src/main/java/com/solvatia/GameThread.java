/*
 * Runs the game on its own thread: each pass of run waits while paused or until the surface is
 * ready, advances a numbered state under stateLock, then locks the SurfaceHolder canvas and draws
 * the map, an optional debug grid, depth-sorted sprites and a placement highlight. One instance
 * exists at a time: getOrCreate builds it, and clearInstance runs when the loop ends. In state 2
 * the loop replays fixed 40 ms ticks of animations, waves, customers, floating texts and placed
 * tiles until the snapshot time catches up with the game clock. Touches from the UI thread scroll
 * the view, open a tile's menu or place a shelf, and outcomes reach the UI as numbered messages
 * through uiHandler. Zoom and surface size set viewRect (map pixels shown) and screenRect (surface
 * area drawn on), which both drawing and touch mapping read.
 */
package com.solvatia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

/**
 * Fields are shared between this thread and the UI thread: pauseLock guards the paused wait,
 * waitLock guards the surface-ready wait, stateLock guards state, and the shared game lists are
 * locked by their own monitors while they are iterated or changed.
 */
class GameThread extends Thread {
  /**
   * Phase number that run's switch acts on. The shown transitions are 0 to 7 to 6 to 1, then 9 or
   * 3, 9 to 2, 2 and 3 swap on pause, 10 to 11 to 4 to 8, and 5 ends the loop.
   */
  private int state = 0;
  /**
   * While true, run blocks on pauseLock at the top of each pass; setting it alone wakes nobody, so
   * onResume both clears it and notifies.
   */
  private boolean paused = false;
  /**
   * Set in state 1 once loading has finished and cleared in state 5; run draws only while it is
   * true, so nothing is drawn during loading.
   */
  private boolean ready = false;

  /**
   * Source of the canvas each frame and of the surface frame size used to scale raw touch
   * coordinates.
   */
  private SurfaceHolder surfaceHolder;
  /**
   * MessageHandler bound to this thread, handed out by getHandler; setGame drops all its queued
   * callbacks and messages.
   */
  private Handler handlerCallback;
  private Context context;

  /**
   * Screen size in pixels, replaced by setSurfaceSize; it scales raw touch input and centres
   * screenRect in fitSurfaceRect.
   */
  private int screenHeight = 1;
  private int screenWidth = 1;

  /**
   * gridPaint gets a new colour for each flag drawn on the debug grid; highlightPaint gets a new
   * colour for each touch mode.
   */
  private Paint gridPaint;
  private Paint highlightPaint;
  /**
   * Index 0 draws the map bitmap, 1 is the red-tinted paint for a blocked placement preview, 2 the
   * green-tinted one for an allowed preview; the whole array is also passed to every sprite's
   * draw.
   */
  private Paint[] tilePaints;
  private TextPaint labelPaint;
  /**
   * Ten text paints handed to FloatingText.draw; entries 4, 6 and 9 are recoloured on each tick by
   * updateAnimations so their text blinks.
   */
  private TextPaint[] textPaints;

  /**
   * Filled from a colour resource in setGame and painted over the whole canvas before each frame.
   */
  private int backgroundColor = 0;

  /**
   * Game speed multiplier passed on every tick to the animations, the wave spawner, customers,
   * floating texts and placed tiles; a new wave resets it to 1 unless keep-fast-forward is set.
   */
  private float timeScale = 1.0f;
  /**
   * Hue in degrees for the debug label above each customer; drawSprites resets it each frame and
   * steps it by 40 per customer.
   */
  float hueAngle = 0.0f;

  /**
   * Reused each frame: drawSprites refills it with tiles, customers and popups and sorts it with
   * the ActorDepthComparator held in drawOrder.
   */
  private ArrayList drawables;
  private Comparator drawOrder;

  /**
   * FloatingText objects shown over the map; updateWorld removes each one whose state has reached
   * 4.
   */
  @SuppressWarnings("rawtypes")
  private ArrayList popups;

  /**
   * Game-clock deadline after which runPeriodicChecks may run again; starting at 0 lets the first
   * check run at once.
   */
  long lastTickTime;

  /**
   * Current zoom; setZoom always writes the same value to both axes. minScale is recomputed by
   * setSurfaceSize so that the whole map fits on screen, and maxScale caps zoom at 1.
   */
  private float scaleX = 1.0f, scaleY = 1.0f;
  private float minScale = 0.5f, maxScale = 1.0f;

  /**
   * Size in pixels of one map cell, used by the debug grid to turn cell indexes into canvas
   * rectangles.
   */
  private final int tileWidth = 32;
  private final int tileHeight = 32;

  private int unusedWidth = 0, unusedHeight = 0;

  /**
   * viewRect holds the map area shown, with left and top as the scroll position in map pixels;
   * screenRect holds the part of the surface that is drawn on, centred by fitSurfaceRect.
   */
  private Rect viewRect, screenRect;
  /**
   * One-cell rectangle reused for every placement and selection highlight in drawFrame.
   */
  private RectF highlightRect;

  /**
   * srcRect is reused to pick the current animation cell from the sprite sheet when drawing a
   * placement preview.
   */
  private Rect srcRect;
  private Rect dstRect;

  private long frameStartTime = 0L;

  /**
   * Set through setOffset and subtracted from raw touch coordinates before they are mapped to the
   * screen.
   */
  private int offsetX = 0;
  private int offsetY = 0;

  /**
   * Turns on the debug cell overlay in drawFrame and the coloured status labels over customers in
   * drawSprites.
   */
  boolean showGrid = false;

  /**
   * Screen point of the previous touch sample; the distance from it to the current point, divided
   * by zoom, is how far a drag scrolls the view.
   */
  private float dragStartX = 0.0f;
  private float dragStartY = 0.0f;

  /**
   * touchTile is the cell under the finger now, pressTile the cell at ACTION_DOWN (a tap counts
   * only if the two match), and buildTile the cell chosen for the tile menu, read back by
   * getTouchedFurniture.
   */
  private int touchTileX = 0;
  private int touchTileY = 0;
  private int pressTileX = 0;
  private int pressTileY = 0;
  private int buildTileX = 0;
  private int buildTileY = 0;

  /**
   * Number of rows above the finger at which a placement preview is drawn and a shelf is placed;
   * handleTouch sets it to (int)(2 / scaleY), so 2 at zoom 1 and 4 at zoom 0.5.
   */
  private int touchMargin = 2;

  /**
   * Time of the last handled touch; a gap of more than 100 ms treats the next event as the start
   * of a fresh drag.
   */
  private long lastTouchTime = 0L;

  /**
   * pauseLock and waitLock are used only as monitors for wait and notifyAll; stateLock guards
   * reads and writes of state.
   */
  private Object pauseLock;
  private Object waitLock;
  private Object stateLock;

  /**
   * Set to 0 on ACTION_DOWN, 1 after an ACTION_UP that taps or places, and 2 after a drag step.
   */
  private int dragCount = 0;

  /**
   * Selects both the touch behaviour and the highlight drawn: 0 browses and scrolls, 1, 6 and 7
   * preview and place a particular shelf, 3 and 5 highlight buildTile; it is set by setTouchMode
   * and by handleTouch.
   */
  private int touchMode = 0;

  @SuppressWarnings("unchecked")
  private GameThread(SurfaceHolder surfaceHolder) {
    this.surfaceHolder = surfaceHolder;
    this.handlerCallback = new MessageHandler(this);
    this.context = GameActivity.getContext();
    this.pauseLock = new Object();
    this.waitLock = new Object();
    this.stateLock = new Object();

    // one game tick every 40 ms
    GameClock.setTickDuration(40L);

    // With screenWidth and screenHeight still at 1, screenWidth / 2 is 0 in integer division, so
    // both rectangles start as (0, 0, 32, 32).
    this.srcRect = new Rect();
    this.dstRect = new Rect();

    this.dstRect.set(screenWidth / 2, screenHeight / 2, screenWidth / 2 + tileWidth, screenHeight / 2 + tileHeight);

    this.srcRect.set(screenWidth / 2,
                     screenHeight / 2,
                     screenWidth / 2 + tileWidth,
                     screenHeight / 2 + tileHeight);

    this.gridPaint = new Paint();
    this.highlightPaint = new Paint();

    // LightingColorFilter multiplies each colour channel of a drawn bitmap by the first colour and
    // adds the second, which is black, so paints 1 to 4 tint sprites while paint 0 and paint 5
    // draw them unchanged.
    this.tilePaints = new Paint[6];
    this.tilePaints[0] = new Paint();
    this.tilePaints[0].setAntiAlias(true);
    this.tilePaints[0].setARGB(255, 0, 0, 0);
    this.tilePaints[1] = new Paint();
    this.tilePaints[1].setAntiAlias(true);
    this.tilePaints[1].setARGB(255, 255, 0, 0);
    this.tilePaints[1].setColorFilter(new LightingColorFilter(GameActivity.colorRed, 0xFF000000));
    this.tilePaints[2] = new Paint();
    this.tilePaints[2].setAntiAlias(true);
    this.tilePaints[2].setARGB(255, 0, 255, 0);
    this.tilePaints[2].setColorFilter(new LightingColorFilter(GameActivity.colorGreen, 0xFF000000));
    this.tilePaints[3] = new Paint();
    this.tilePaints[3].setAntiAlias(true);
    this.tilePaints[3].setARGB(255, 0, 0, 255);
    this.tilePaints[3].setColorFilter(new LightingColorFilter(0xFF0000FF, 0xFF000000));
    this.tilePaints[4] = new Paint();
    this.tilePaints[4].setAntiAlias(true);
    this.tilePaints[4].setARGB(255, 127, 127, 0);
    this.tilePaints[4].setColorFilter(new LightingColorFilter(GameActivity.colorYellow, 0xFF000000));
    this.tilePaints[5] = new Paint();
    this.tilePaints[5].setAntiAlias(true);
    this.tilePaints[5].setARGB(255, 255, 255, 255);

    // text paints
    this.textPaints = new TextPaint[10];
    this.textPaints[0] = new TextPaint();
    this.textPaints[0].setAntiAlias(false);
    this.textPaints[0].setARGB(255, 255, 255, 255);
    // scaleX is still 1.0 here, so the size is 20.
    this.textPaints[0].setTextSize(20.0f / this.scaleX);
    this.textPaints[1] = new TextPaint();
    this.textPaints[1].setAntiAlias(true);
    this.textPaints[1].setARGB(255, 50, 255, 50);
    this.textPaints[1].setTextSize(25.0f);
    this.textPaints[1].setTextAlign(Paint.Align.RIGHT);
    this.textPaints[1].setShadowLayer(2.0f, 2.0f, 2.0f, 0xFF000000);
    this.textPaints[1].setFakeBoldText(true);
    this.textPaints[8] = new TextPaint();
    this.textPaints[8].setAntiAlias(true);
    this.textPaints[8].setARGB(255, 255, 255, 255);
    this.textPaints[8].setTextSize(20.0f);
    this.textPaints[8].setTextAlign(Paint.Align.RIGHT);
    this.textPaints[8].setShadowLayer(4.0f, 0.0f, 0.0f, GameActivity.colorYellow);
    this.textPaints[8].setFakeBoldText(true);
    this.textPaints[2] = new TextPaint();
    this.textPaints[2].setAntiAlias(true);
    this.textPaints[2].setARGB(255, 255, 255, 255);
    this.textPaints[2].setTextSize(15.0f);
    this.textPaints[3] = new TextPaint();
    this.textPaints[3].setAntiAlias(true);
    this.textPaints[3].setARGB(255, 255, 255, 255);
    this.textPaints[3].setTextSize(15.0f);
    this.textPaints[3].setFakeBoldText(true);
    this.textPaints[4] = new TextPaint();
    this.textPaints[4].setAntiAlias(true);
    this.textPaints[4].setColor(GameActivity.colorRed);
    this.textPaints[4].setTextSize(15.0f);
    this.textPaints[4].setFakeBoldText(true);
    this.textPaints[4].setShadowLayer(1.0f, 0.0f, 0.0f, 0xFFFFFFFF);
    this.textPaints[5] = new TextPaint();
    this.textPaints[5].setAntiAlias(false);
    this.textPaints[5].setColor(GameActivity.colorYellow);
    this.textPaints[6] = new TextPaint();
    this.textPaints[6].setAntiAlias(true);
    this.textPaints[6].setColor(GameActivity.colorYellow);
    this.textPaints[6].setTextSize(15.0f);
    this.textPaints[9] = new TextPaint();
    this.textPaints[9].setAntiAlias(true);
    this.textPaints[9].setColor(GameActivity.colorRed);
    this.textPaints[9].setTextSize(15.0f);
    this.textPaints[9].setStrokeWidth(1.5f);
    this.textPaints[9].setStrokeCap(Paint.Cap.ROUND);
    this.textPaints[9].setShadowLayer(1.0f, 0.0f, 0.0f, 0xFF000000);
    this.textPaints[7] = new TextPaint();
    this.textPaints[7].setAntiAlias(true);
    this.textPaints[7].setColor(Color.WHITE);
    this.textPaints[7].setTextSize(20.0f);
    this.textPaints[7].setShadowLayer(8.0f, 0.0f, 0.0f, 0xFF0000FF);
    this.textPaints[7].setFakeBoldText(true);

    this.viewRect = new Rect();
    this.screenRect = new Rect();
    this.popups = new ArrayList();
    // flashTimer's value becomes the highlight alpha in touch mode 5, and pulseTimer's value being
    // 0 or not picks the text palette in updateAnimations; both are stepped once per tick.
    this.flashTimer = new PulseValue(1L, 10, 0);
    this.pulseTimer = new PulseValue(75L, 1, 1);
    this.highlightRect = new RectF();
    // Copy of text paint 0 made smaller and shadowed; drawSprites recolours it for each debug
    // label above a customer.
    this.labelPaint = new TextPaint(this.textPaints[0]);
    this.labelPaint.setTextSize(12.0f);
    this.labelPaint.setShadowLayer(1.0f, 0.0f, 0.0f, 0xff000000);
    this.drawables = new ArrayList();
    this.drawOrder = new ActorDepthComparator();

    // Must be true before start so that run's first while check enters the loop instead of ending
    // at once.
    setRunning(true);

    start();
  }

  /**
   * Called once per tick, just before updateWorld: pushes the current timeScale into every shared
   * animation, steps both pulse timers, and switches text paints 4, 6 and 9 between their normal
   * colours and a white/black highlight set with a thicker stroke, so their text blinks at
   * pulseTimer's rate.
   */
  private void updateAnimations() {
    ListIterator i = AnimationLibrary.getInstance().getAnimations().listIterator();
    while (i.hasNext()) {
      ((Animation2) i.next()).setSpeed(this.timeScale);
    }
    flashTimer.update();
    pulseTimer.update();
    // A zero pulse value restores the normal palette; any other value shows the highlight palette.
    if (pulseTimer.getValue() == 0) {
      this.textPaints[6].setColor(GameActivity.colorYellow);
      this.textPaints[4].setColor(GameActivity.colorRed);
      this.textPaints[9].setColor(GameActivity.colorRed);
      this.textPaints[9].setStrokeWidth(1.5f);
    } else {
      this.textPaints[6].setColor(0xFFFFFFFF);
      this.textPaints[4].setColor(0xFF000000);
      this.textPaints[9].setColor(0xFFFFFFFF);
      this.textPaints[9].setStrokeWidth(2.5f);
    }
  }

  /**
   * Synchronized like clearRedraw, so the flag is seen the same on both threads; once set,
   * checkStoryProgress will not show the trophies again until clearRedraw runs.
   */
  private synchronized void markRedrawPending() {
    redrawPending = true;
  }

  /**
   * Runs one 40 ms game tick: the wave spawner first, then customers, popups and placed tiles,
   * each list locked by its own monitor while it is iterated, then the periodic checks, the
   * shelf-dialog refresh and the combo message. Each block has its own try, so an exception in one
   * block does not stop the blocks after it.
   */
  private void updateWorld() {
    // The spawner's advance returns a code: 3 starts a new wave, 6 ends the level by moving to
    // state 10, and 7 shows the wave-progress message; any other code does nothing here. A
    // Throwable thrown here is swallowed so that the rest of the tick still runs.
    synchronized (GameActivity.getInstance().getWaveSpawner()) {
      try {
        switch (GameActivity.getInstance().getWaveSpawner().advance(this.timeScale)) {
          case 3:
            if (!GameData.getInstance(GameActivity.getContext()).isKeepFastForward()) {
              // back to normal speed on a new wave
              this.setTimeScale(1.0f);
              sendMessageToUi(25);
            }
            GameData.getInstance(GameActivity.getContext()).setCurrentWave(GameActivity.getInstance().getWaveSpawner().getCurrentWave());
            // Progress is saved from wave 1 onward; on waves that are multiples of 5 a full
            // snapshot is written too, so wave 10 takes a snapshot (10 % 5 == 0) and wave 7 does
            // not.
            if (GameActivity.getInstance().getWaveSpawner().getCurrentWave() > 0) {
              GameData.getInstance(GameActivity.getContext()).enableResume();
              GameActivity.getInstance().setGameStep(GameStartMode.RESUME_ONGOING_GAME);
              GameData.getInstance(GameActivity.getContext()).saveState(GameActivity.getInstance().getGrid(),
                  GameActivity.getInstance().getPlacedTiles());
              if (GameActivity.getInstance().getWaveSpawner().getCurrentWave() % 5 == 0) {
                GameActivity.trackScreen("auto save to disk on wave " + Integer.toString(GameActivity.getInstance().getWaveSpawner().getCurrentWave()) + "...");
                GameActivity.getInstance().saveGameSnapshot();
                GameActivity.trackScreen("done.");
              }
            }
            break;
          case 6:
            GameData.getInstance(GameActivity.getContext()).setCurrentWave(0);
            GameData.getInstance(GameActivity.getContext()).disableResume();
            this.setState(10);
            break;
          case 7: {
            // When a positive income objective is set, the progress message gets a second line
            // with that objective; otherwise only the wave label is shown.
            int money = GameData.getInstance(context).getMinIncomeToWin();
            if (money > 0) {
              showMessage(context.getString(R.string.score_wave) +
                  " " +
                  GameActivity.getInstance().getWaveSpawner().getProgressLabel() +
                  System.getProperty("line.separator")
                  + context.getString(R.string.message_turnover_objective, money), -1, 1);
              break;
            }
            showMessage(context.getString(R.string.score_wave) +
                " " +
                GameActivity.getInstance().getWaveSpawner().getProgressLabel(), -1, 1);
            break;
          }
          default:
            break;
        }
      } catch (Throwable t) {
      }
    }

    try {
      // Customers are updated with the current timeScale; those that report leaving or being
      // blocked are taken out through the iterator, which is the only way to shrink the list
      // mid-iteration without a ConcurrentModificationException, and both outcomes are counted in
      // the customer tallies.
      synchronized (GameActivity.getInstance().getActiveActors()) {
        ListIterator i = this.game.getActiveActors().listIterator();
        while (i.hasNext()) {
          Customer c = (Customer) i.next();
          c.setScale(this.timeScale);

          int result = c.update(GameData.getInstance(GameActivity.getContext()), this.popups);
          if (result == Customer.MS_AI_WANT_TO_LEAVE) {
            i.remove();
            GameData.getInstance(GameActivity.getContext()).addCustomer(1, c);
            GameData.getInstance(GameActivity.getContext()).addCustomerTotals(1, c);
          } else if (result == Customer.MS_AI_BLOCKED) {
            // A blocked customer also spawns an effect at its bounds before it is removed.
            GameActivity.getInstance().spawnEffect(c.getBounds());
            i.remove();
            GameData.getInstance(GameActivity.getContext()).addCustomer(1, c);
            GameData.getInstance(GameActivity.getContext()).addCustomerTotals(1, c);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Gives back the spare capacity left by the removals above; popups and tiles are trimmed in
      // the same way below.
      GameActivity.getInstance().getActiveActors().trimToSize();

      // Popups only get their timeScale here; they are drawn and stepped in drawSprites, and each
      // one whose state is 4 is dropped.
      ListIterator iterator = this.popups.listIterator();
      while (iterator.hasNext()) {
        FloatingText t = (FloatingText) iterator.next();
        t.setScale(this.timeScale);
        if (t.getState() == 4) {
          iterator.remove();
        }
      }
      this.popups.trimToSize();

      synchronized (GameActivity.getInstance().getPlacedTiles()) {
        ListIterator tiles = this.game.getPlacedTiles().listIterator();

        while (tiles.hasNext()) {
          ShelfItem s = (ShelfItem) tiles.next();
          s.setScale(this.timeScale);

          // Only an exact match of getFlags2 hits a case, so a combined value falls to default and
          // is skipped: 64 runs checkExpiry and then advanceState, 4 runs advanceState alone, and
          // 68 does nothing.
          switch (s.getFlags2()) {
            case 4:
              s.advanceState();
              break;
            case 64:
              s.checkExpiry();
              s.advanceState();
              break;
            case 4096:
              s.advanceState();
              break;
            case 8192:
              s.advanceState();
              break;
            case 16384:
              s.advanceState();
              break;
            case 262144:
              s.checkExpiry();
              s.advanceState();
              break;
            case 524288:
              s.checkExpiry();
              s.advanceState();
              break;
            case 1048576:
              s.checkExpiry();
              s.advanceState();
              break;
            case 2097152:
              s.checkExpiry();
              s.advanceState();
              break;
            case 4194304:
              s.checkExpiry();
              s.advanceState();
              break;
            case 33554432:
              s.checkExpiry();
              s.advanceState();
              break;
            case 67108864:
              s.checkExpiry();
              s.advanceState();
              break;
            default:
              break;
          }
        }
        GameActivity.getInstance().getPlacedTiles().trimToSize();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    runPeriodicChecks();

    // Message 7 is sent only while the shelf dialog is open and the game reports a changed shelf.
    if (game.isShelfDialogShowing())
      if (game.hasShelfChanged()) {
        sendMessageToUi(7);
      }

    // show the combo message if there is one
    if (GameData.getInstance(context).isComboViewShown()) {
      // A positive combo level, worked out from the VAR_COMBO_BLACKCARD_MAX variable, is itself
      // sent as the message type, followed by message 15; hideComboView then ensures this fires
      // once per combo.
      if (GameData.getInstance(context).getComboLevel(GameData.getInstance(GameActivity.getContext()).getVariable("VAR_COMBO_BLACKCARD_MAX")) > 0) {
        sendMessageToUi(GameData.getInstance(context).getComboLevel(GameData.getInstance(GameActivity.getContext()).getVariable("VAR_COMBO_BLACKCARD_MAX")));
      }
      sendMessageToUi(15);
      GameData.getInstance(context).hideComboView();
    }
  }

  /**
   * Called on every tick, but does its work only when the game clock has passed lastTickTime: at
   * game time 5000 the checks run and the deadline becomes 7000, and the next run happens at the
   * first tick after 7000.
   */
  private void runPeriodicChecks() {
    // runs at most every 2 seconds of game time
    if (GameClock.getGameTime() - this.lastTickTime > 0L) {
      checkStoryProgress();
      GameData.getInstance(context).updateBlockedState();

      this.lastTickTime = GameClock.getGameTime() + 2000L;
    }
  }

  /**
   * Active only in story and free mode; otherwise it returns false. When a resumable bonus key is
   * present it shows the trophy texts once and sends message 8, guarded by isNotifyShown and
   * redrawPending, and returns true. It also returns true while a notification is shown or a
   * redraw is pending, and state 11 waits on this before moving to state 4.
   */
  private boolean checkStoryProgress() {
    boolean pending = false;
    if (GameData.getInstance(GameActivity.getContext()).getGameMode() == GameMode.StoryMode ||
        GameData.getInstance(GameActivity.getContext()).getGameMode() == GameMode.FreeMode) {
      String bonus = GameData.getInstance(GameActivity.getContext()).getResumableBonusKey();

      if (bonus.compareTo("") != 0) {
        if (!game.isNotifyShown() && !redrawPending) {
          game.showTrophies(GameData.getInstance(GameActivity.getContext()).getBonusTexts(context, bonus));
          sendMessageToUi(8);
          markRedrawPending();
        }
        pending = true;
      } else if (game.isNotifyShown() || redrawPending) {
        pending = true;
      }
    }
    return pending;
  }

  /**
   * Used by state 10 at the end of a level: in story mode, a non-empty level bonus message is
   * shown after the new-level-unlocked text.
   */
  private void announceUnlockedLevel() {
    if (GameData.getInstance(GameActivity.getContext()).getGameMode() == GameMode.StoryMode) {
      String text = GameData.getInstance(GameActivity.getContext()).getLevelBonusMessage(GameActivity.getContext());
      if (!text.equals(""))
        showMessage(context.getString(R.string.message_new_level_unlocked) + text, -1, 1);
    }
  }

  /**
   * Gates both drawing in run and the move from state 9 to 2; read and written only through
   * synchronized methods.
   */
  private boolean loopActive = false;

  /**
   * Called as run's last step so that getOrCreate builds a fresh thread on the next call.
   */
  private static void clearInstance() {
    instance = null;
  }

  /**
   * Single instance, read and written only inside static synchronized methods, so they share the
   * class monitor.
   */
  private static GameThread instance;
  /**
   * Checked by run before it waits and again before it draws; setSurfaceReady changes it without
   * notifying anyone.
   */
  private boolean surfaceReady = false;
  private int unusedCount = 0;
  /**
   * Set by markRedrawPending and cleared by clearRedraw; while true, checkStoryProgress will not
   * show trophies again and keeps reporting progress as pending.
   */
  private boolean redrawPending = false;
  private boolean unusedFlag = true;

  /**
   * Maps a shelf name to its shelf index through ShelfLoader, then maps that shelf's low image
   * name to an index in AnimationLibrary. A name missing from either map unboxes null and throws
   * NullPointerException, which drawFrame's catch swallows.
   */
  private int getShelfIndex(String name) {
    int shelf = (Integer) ShelfLoader.getInstance().getIndexMap().get(name);
    return (Integer) AnimationLibrary.getInstance().getIndexByName().get(ShelfLoader.getInstance().getShelves().get(shelf).getLowImage().getName());
  }

  /**
   * Returns null before the first getOrCreate and again after run has ended.
   */
  public static synchronized GameThread getInstance() {
    return instance;
  }

  /**
   * An existing instance keeps its own holder and the argument is ignored; setSurfaceHolder is how
   * a new holder is handed to a running thread.
   */
  public static synchronized GameThread getOrCreate(SurfaceHolder surfaceHolder) {
    if (instance == null) {
      instance = new GameThread(surfaceHolder);
      return instance;
    } else {
      return instance;
    }
  }

  /**
   * Drawing order is map, optional debug overlay, depth-sorted sprites, then the highlight for the
   * current touch mode, each in map coordinates shifted by the view's scroll. Any exception
   * abandons the rest of the frame silently; run's finally still unlocks the canvas.
   */
  private void drawFrame(Canvas c) {
    try {
      c.save();
      // offset the view
      c.translate(-viewRect.left, -viewRect.top);
      // After the translate, map pixel (viewRect.left, viewRect.top) lands on the canvas origin.
      c.drawBitmap(getMapBitmap(), 0.0f, 0.0f, tilePaints[0]);
      c.restore();

      // tile debugging grid
      if (this.showGrid) {
        // Each flag test draws its own translucent rectangle, so one cell can be covered by
        // several colours; cell (3, 2) is drawn from (96, 64) to (128, 96).
        gridPaint.setARGB(100, 100, 255, 255);
        c.save();
        c.translate(-viewRect.left, -viewRect.top);
        for (int y = 0; y < GameActivity.getInstance().getGrid().getRows(); y++)
          for (int x = 0; x < GameActivity.getInstance().getGrid().getColumns(); x++) {
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 1)) {
              gridPaint.setARGB(100, 50, 50, 50);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }

            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 16777216)) {
              gridPaint.setARGB(100, 70, 70, 70);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 2) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 512) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 1024) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 2048)) {
              gridPaint.setARGB(100, 50, 50, 225);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 4) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 4096) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 8192) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 16384)) {
              gridPaint.setARGB(100, 50, 255, 50);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 8) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 32768) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 65536) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 131072)) {
              gridPaint.setARGB(100, 255, 50, 50);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 64)) {
              gridPaint.setARGB(100, 220, 150, 0);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 262144) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 1048576) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 2097152) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 33554432) ||
                GameActivity.getInstance().getGrid().hasFlag(x, y, 67108864)) {
              gridPaint.setARGB(100, 220, 100, 50);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
            if (GameActivity.getInstance().getGrid().hasFlag(x, y, 524288)) {
              gridPaint.setARGB(100, 220, 100, 0);
              c.drawRect(x * tileWidth,
                  y * tileHeight,
                  x * tileWidth + tileWidth,
                  y * tileHeight + tileHeight, gridPaint);
            }
          }
        c.restore();
      }

      // draw all sprites in a single pass
      drawSprites(c);
      // red/green placement indicator
      highlightPaint.setARGB(100, 0, 255, 0);
      // The rectangle is square, using the cell width for both sides; each mode below only moves
      // it with offsetTo.
      highlightRect.set(0.0f, 0.0f, GameActivity.getInstance().getGrid().getCellWidth(), GameActivity.getInstance().getGrid().getCellWidth());

      // This local offsetY hides the touch-offset field of the same name inside drawFrame.
      int offsetY = 0;

      switch (touchMode) {
        case 1:
          highlightPaint.setARGB(100, 0, 255, 0);
          c.save();
          c.translate(-viewRect.left, -viewRect.top);

          // The preview sits touchMargin rows above the finger, clamped to row 0: touchTileY 1
          // with margin 2 gives -1, which becomes 0.
          offsetY = touchTileY - touchMargin;
          if (offsetY < 0)
            offsetY = 0;
          highlightRect.offsetTo(touchTileX * GameActivity.getInstance().getGrid().getCellWidth(), GameActivity.getInstance().getGrid().getCellHeight() * offsetY);

          // A blocked target cell shows the candy shelf through the red paint; a free cell shows
          // it through the green paint with a translucent green circle of radius 48 around it.
          if (GameActivity.getInstance().getGrid().isBlocked(touchTileX, offsetY)) {
            // The source cell is the animation's current frame column and row times 32, one 32 by
            // 32 cell of the background sheet.
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentY() * 32 + 32);

            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[1]);
          } else {
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("27_shelf_candy"))).getCurrentY() * 32 + 32);

            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[2]);
            c.drawCircle(highlightRect.centerX(), highlightRect.centerY(), 48.0f, highlightPaint);
          }
          c.restore();
          break;

        // Mode 3 outlines buildTile with an opaque magenta rounded rectangle whose corner radii
        // are as large as the cell itself.
        case 3:
          highlightPaint.setARGB(255, 0xff, 0, 0xff);
          c.save();
          c.translate(-viewRect.left, -viewRect.top);
          highlightRect.offsetTo(buildTileX * GameActivity.getInstance().getGrid().getCellWidth(), buildTileY * GameActivity.getInstance().getGrid().getCellHeight());
          c.drawRoundRect(highlightRect, highlightRect.width(), highlightRect.height(), highlightPaint);
          c.restore();
          break;
        // Mode 5 is set when a tile's menu opens; the yellow square over buildTile takes its alpha
        // from flashTimer, so it pulses.
        case 5:
          highlightPaint.setARGB(flashTimer.getValue(), 255, 255, 0);
          c.save();
          c.translate(-viewRect.left, -viewRect.top);
          highlightRect.offsetTo(buildTileX * GameActivity.getInstance().getGrid().getCellWidth(), buildTileY * GameActivity.getInstance().getGrid().getCellHeight());
          c.drawRoundRect(highlightRect, 0.0f, 0.0f, highlightPaint);
          c.restore();
          break;

        // Same preview as mode 1, but with the rat trap animation.
        case 6:
          highlightPaint.setARGB(100, 0, 255, 0);
          c.save();
          c.translate(-viewRect.left, -viewRect.top);

          highlightRect.offsetTo(touchTileX * GameActivity.getInstance().getGrid().getCellWidth(), (touchTileY - touchMargin) * GameActivity.getInstance().getGrid().getCellHeight());

          if (GameActivity.getInstance().getGrid().isBlocked(touchTileX, touchTileY - touchMargin)) {
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentY() * 32 + 32);

            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[1]);
          } else {
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("22_security_rat_trap"))).getCurrentY() * 32 + 32);
            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[2]);
            c.drawCircle(highlightRect.centerX(), highlightRect.centerY(), 48.0f, highlightPaint);
          }
          c.restore();
          break;
        // Same preview again, with the plant animation.
        case 7:
          highlightPaint.setARGB(100, 0, 255, 0);
          c.save();
          c.translate(-viewRect.left, -viewRect.top);

          highlightRect.offsetTo(touchTileX * GameActivity.getInstance().getGrid().getCellWidth(), (touchTileY - touchMargin) * GameActivity.getInstance().getGrid().getCellHeight());

          if (GameActivity.getInstance().getGrid().isBlocked(touchTileX, touchTileY - touchMargin)) {
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentY() * 32 + 32);
            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[1]);
          } else {
            srcRect.set(((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentX() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentY() * 32,
                ((Animation2) AnimationLibrary.getInstance().getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentX() * 32 + 32,
                ((Animation2) game.getAnimations().get(getShelfIndex("18_furniture_plant"))).getCurrentY() * 32 + 32);
            c.drawBitmap(GameActivity.getInstance().getBackgroundBitmap(), srcRect, highlightRect, tilePaints[2]);
            c.drawCircle(highlightRect.centerX(), highlightRect.centerY(), 48.0f, highlightPaint);
          }
          c.restore();
          break;
        default:
          break;
      }
    } catch (Exception e) {
    }
  }

  /**
   * For each of the four entrance flags 2, 512, 1024 and 2048, the first cell found gets an
   * entry-spot floating text after the given delay; state 1 calls this with 15000. findFirstOrNull
   * marks "not found" with -1 in the first slot, and a cell at (4, 7) yields the rectangle (128,
   * 224, 160, 256). All four texts share one copy of animation 236.
   */
  void drawEntrySpots(float delay) {
    TileMap map = GameActivity.getInstance().getGrid();

    Animation2 a = ((Animation2) AnimationLibrary.getAnimations().get(236)).copy();

    RectF dst = new RectF(0.0f, 0.0f, 32.0f, 32.0f);
    // mark every entrance with an entry-spot text
    int[] pos = map.findFirstOrNull(2);
    if (pos[0] != -1) {
      dst.offsetTo(pos[0] * 32, pos[1] * 32);
      FloatingText.spawn(popups, map, timeScale, a, context.getString(R.string.message_ingame_entry_spot), 6, dst, delay);
    }
    pos = map.findFirstOrNull(512);
    if (pos[0] != -1) {
      dst.offsetTo(pos[0] * 32, pos[1] * 32);
      FloatingText.spawn(popups, map, timeScale, a, context.getString(R.string.message_ingame_entry_spot), 6, dst, delay);
    }
    pos = map.findFirstOrNull(1024);
    if (pos[0] != -1) {
      dst.offsetTo(pos[0] * 32, pos[1] * 32);
      FloatingText.spawn(popups, map, timeScale, a, context.getString(R.string.message_ingame_entry_spot), 6, dst, delay);
    }
    pos = map.findFirstOrNull(2048);
    if (pos[0] != -1) {
      dst.offsetTo(pos[0] * 32, pos[1] * 32);
      FloatingText.spawn(popups, map, timeScale, a, context.getString(R.string.message_ingame_entry_spot), 6, dst, delay);
    }
  }

  /**
   * Rebuilds the draw list from placed tiles, customers and popups, sorts it by depth, and draws
   * each item whose class matches exactly, stepping its sprite right after drawing it; an object
   * of any other class is skipped. This stepping happens once per drawn frame, apart from the tick
   * updates in updateWorld.
   */
  @SuppressWarnings("unchecked")
  private void drawSprites(Canvas c) {
    this.drawables.clear();

    this.drawables.addAll(GameActivity.getInstance().getPlacedTiles());
    this.drawables.addAll(GameActivity.getInstance().getActiveActors());
    this.drawables.addAll(this.popups);

    // sort into drawing order
    Collections.sort(this.drawables, this.drawOrder);

    c.save();
    // offset the view
    c.translate(-viewRect.left, -viewRect.top);

    // Resetting the hue on each frame gives every customer the same label colour from one frame to
    // the next.
    if (this.showGrid)
      hueAngle = 0.0f;

    ListIterator j = this.drawables.listIterator();
    while (j.hasNext()) {
      Object b = j.next();

      if (b.getClass() == ShelfItem.class) {
        ShelfItem s = (ShelfItem) b;
        s.draw(c, this.tilePaints, GameActivity.getInstance().getBackgroundBitmap());
        s.update();
      } else if (b.getClass() == FloatingText.class) {
        FloatingText f = (FloatingText) b;
        f.draw(c, this.tilePaints, this.textPaints, GameActivity.getInstance().getBackgroundBitmap());
        f.update();
      } else if (b.getClass() == Customer.class) {
        Customer customer = (Customer) b;

        customer.setSize(32);
        customer.drawCustomer(c, this.tilePaints, GameActivity.getInstance().getBackgroundBitmap());
        customer.updateSprites();

        // debug label above each customer, each in another hue
        if (this.showGrid) {
          c.save();
          this.labelPaint.setTextSize(12.0f);
          // Hues used run 0, 40, ..., 320, 360, after which 400 exceeds 360 and the sequence
          // starts again from 0.
          float[] hsv = {hueAngle, 0.7f, 0.7f};
          hueAngle += 40.0f;
          if (hueAngle > 360.0f) {
            hueAngle = 0.0f;
          }
          this.labelPaint.setColor(Color.HSVToColor(hsv));
          this.labelPaint.setFakeBoldText(true);
          // Text is wrapped at 200 pixels and shifted up by its own height so that it sits just
          // above the customer's position.
          DynamicLayout dl = new DynamicLayout(customer.getStatusSummary(), this.labelPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
          c.translate(customer.x, customer.y - dl.getHeight());
          dl.draw(c);
          c.restore();
        }
      }
    }

    c.restore();
  }

  /**
   * Same class monitor as getInstance and getOrCreate, so the answer matches theirs at the moment
   * of the call.
   */
  public static synchronized boolean isCreated() {
    return instance != null;
  }

  /**
   * Moves viewRect for a zoom change from scaleX to x, then clamps it to the map. With width 800,
   * scaleX 1 and x 0.5, left is L + 400 and newLeft is L + 800, which is not left of centre, so
   * newLeft becomes L - 400; it is then clamped to at least 0 and at most map width - 1600.
   * setZoom calls this while scaleX still holds the old zoom.
   */
  private void centerViewOn(float x, float y) {
    int left = viewRect.left + (int) (viewRect.width() / (this.scaleX * 2.0f));
    int newLeft = viewRect.left + (int) (viewRect.width() / (2.0f * x));

    if (newLeft < viewRect.centerX()) {
      newLeft = left - newLeft + viewRect.left;
    } else {
      newLeft = viewRect.left - (newLeft - left);
    }

    int top = viewRect.top + (int) (viewRect.height() / (this.scaleY * 2.0f));
    int newTop = viewRect.top + (int) (viewRect.height() / (2.0f * y));

    if (newTop < viewRect.centerY()) {
      newTop = top - newTop + viewRect.top;
    } else {
      newTop = viewRect.top - (newTop - top);
    }

    // keep the view inside the map
    newLeft = (newLeft < 0) ? 0 : newLeft;
    newTop = (newTop < 0) ? 0 : newTop;
    newLeft = (newLeft + (int) (viewRect.width() / x) > getMapBitmap().getWidth()) ? getMapBitmap().getWidth() - (int) (viewRect.width() / x) : newLeft;
    newTop = (newTop + (int) (viewRect.height() / y) > getMapBitmap().getHeight()) ? getMapBitmap().getHeight() - (int) (viewRect.height() / y) : newTop;

    viewRect.offsetTo(newLeft, newTop);
  }

  /**
   * Scales the map by the zoom, caps each side at the screen size, and centres the result: a 1000
   * by 600 map at 0.5 on an 800 by 480 screen gives 500 by 300 at (150, 90, 650, 390).
   */
  private void fitSurfaceRect(float x, float y) {
    int surfaceW = (int) (getMapBitmap().getWidth() * x);
    int surfaceH = (int) (getMapBitmap().getHeight() * y);

    surfaceW = surfaceW > screenWidth ? screenWidth : surfaceW;
    surfaceH = surfaceH > screenHeight ? screenHeight : surfaceH;

    int left = screenWidth / 2 - surfaceW / 2;
    int top = screenHeight / 2 - surfaceH / 2;
    int right = surfaceW + left;
    int bottom = surfaceH + top;

    screenRect.set(left, top, right, bottom);
  }

  /**
   * Reads state without taking stateLock.
   */
  private boolean isState(int phase) {
    return this.state == phase;
  }

  /**
   * Keeps the current layout. It only rewinds the spawner's waves and refreshes the grid's spawners.
   */
  public void reloadSavedGame() {
    // Any exception is swallowed, so a failed reset still lets state 6 go on to state 1.
    try {
      GameActivity.getInstance().getWaveSpawner().resetAllWaves();
      GameActivity.getInstance().getGrid().updateSpawners();
      GameActivity.getInstance().getGrid().tickSpawners();
    } catch (Exception e) {
    }
  }

  /**
   * Plain write; the next tick passes the value on to every animation and actor.
   */
  public void setTimeScale(float amount) {
    this.timeScale = amount;
  }

  /**
   * Only x is used and is clamped to [minScale, maxScale] (x 2 becomes 1.0); centerViewOn must run
   * before scaleX is overwritten, because it needs the old zoom to find the current centre.
   */
  public void setZoom(float x, float y) {
    if (x < this.minScale) {
      x = this.minScale;
    } else if (x > maxScale) {
      x = maxScale;
    }

    centerViewOn(x, x);
    fitSurfaceRect(x, x);

    // save zoom factor for other operations
    this.scaleX = x;
    this.scaleY = x;
  }

  /**
   * Sends an empty message whose what is messageType; while no handler is set, the message is
   * dropped.
   */
  public synchronized void sendMessageToUi(int messageType) {
    if (uiHandler != null)
      uiHandler.sendEmptyMessage(messageType);
  }

  protected void setOffset(int x, int y) {
    offsetX = x;
    offsetY = y;
  }

  private Handler uiHandler;
  private boolean running;

  private PulseValue flashTimer;
  private PulseValue pulseTimer;

  private game game;

  /**
   * Synchronized with sendMessageToUi, so a message is never sent to a handler that is half
   * swapped.
   */
  public synchronized void setUiHandler(Handler uiHander) {
    this.uiHandler = null;
    this.uiHandler = uiHander;
  }

  /**
   * Drops all callbacks and messages still queued on handlerCallback before the new game object is
   * installed, then loads the background fill colour from resources.
   */
  public synchronized void setGame(game g) {
    this.handlerCallback.removeCallbacksAndMessages(null);
    this.game = null;
    this.game = g;
    this.backgroundColor = GameActivity.getContext().getResources().getColor(R.color.backgroung_filling);
  }

  /**
   * Stores the text on the game object and sends message 26 so that the UI displays it.
   */
  public void showMessage(String message, int duration, int result) {
    this.game.setMessage(message);
    sendMessageToUi(26);
  }

  /**
   * Once false, run finishes its current pass and exits; state 5 sets it.
   */
  public void setRunning(boolean value) {
    running = value;
  }

  /**
   * Returns true only when handleTouch finished without throwing; any exception counts as not
   * consumed.
   */
  public boolean onTouch(MotionEvent event) {
    boolean consumed = false;
    try {
      handleTouch(event);
      consumed = true;
    } catch (Exception e) {
    }
    return consumed;
  }

  /**
   * Same effect as sendMessageToUi, but builds the message through obtainMessage and does not take
   * this thread's monitor; state 1 uses it for message 7.
   */
  public void postMessage(int messageID) {
    if (uiHandler != null)
      uiHandler.sendMessage(uiHandler.obtainMessage(messageID));
  }

  /**
   * Later frames lock this holder's canvas, and later touches read its surface frame.
   */
  public void setSurfaceHolder(SurfaceHolder holder) {
    this.surfaceHolder = holder;
  }

  public synchronized void setLoopActive(boolean active) {
    this.loopActive = active;
  }

  /**
   * Holds the placed-tiles monitor throughout, so a tile placed here cannot change the list while
   * updateWorld iterates it. Raw coordinates are scaled from the surface frame to the screen size,
   * shifted by the offsets and by screenRect, and then divided by zoom to get map pixels; with raw
   * x 540, a 1080 pixel frame and screenWidth 800, touchX is 400, and at zoom 0.5 with
   * viewRect.left 100, mapX is 900.
   */
  public boolean handleTouch(MotionEvent event) {
    synchronized (GameActivity.getInstance().getPlacedTiles()) {
      long currentTime = System.currentTimeMillis();
      Rect surface = this.surfaceHolder.getSurfaceFrame();

      // the drag anchor is only reset when the last event is more than 0.1 seconds old
      if (this.lastTouchTime + 100L < currentTime) {
        this.dragStartX = event.getRawX() * screenWidth / surface.width() - this.offsetX + screenRect.left;
        this.dragStartY = event.getRawY() * screenHeight / surface.height() - this.offsetY + screenRect.top;
        this.lastTouchTime = currentTime;
      }

      double deltaTime = (currentTime - this.lastTouchTime) / 1000.0;

      float touchX = event.getRawX() * screenWidth / surface.width() - this.offsetX;
      touchX = screenRect.left + touchX;
      float touchY = event.getRawY() * screenHeight / surface.height() - this.offsetY + screenRect.top;

      // touch position in map coordinates
      float mapX = touchX / scaleX + viewRect.left;
      float mapY = touchY / scaleY + viewRect.top;

      float scrollX = viewRect.left;
      float scrollY = viewRect.top;

      // Target scroll position for a drag, moving opposite to the finger: a 50 pixel move to the
      // right at zoom 1 gives left = viewRect.left - 50.
      int left = (int) (scrollX + (touchX - this.dragStartX) * (-1.0f / scaleX));
      int top = (int) (-1.0f / scaleY * (touchY - this.dragStartY) + scrollY);

      // Cell indexes under the touch, used for the tap test, the placement and the highlights
      // drawn.
      int[] mapPos = GameActivity.getInstance().getGrid().toCell((int) mapX, (int) mapY);
      touchTileX = mapPos[0];
      touchTileY = mapPos[1];

      touchMargin = (int) (2.0f / scaleY);

      switch (event.getAction()) {
        // Records the cell under the finger so that ACTION_UP can tell a tap from a drag that ends
        // on another cell.
        case MotionEvent.ACTION_DOWN:
          this.lastTouchTime = currentTime;
          this.dragCount = 0;

          this.pressTileX = this.touchTileX;
          this.pressTileY = this.touchTileY;
          break;

        case MotionEvent.ACTION_UP:
          switch (this.touchMode) {
            // In browse mode, lifting the finger on the cell where it went down, on a cell with
            // flag 64 and none of flags 4, 4096, 8192 or 16384, selects it and enters mode 5.
            // Message 12 is sent when the furniture's shelf index differs from its first upgrade
            // index and 17 otherwise, plus 18 when it carries flag2 64.
            case 0:
              // a tap on a saleable tile opens its menu
              if (GameActivity.getInstance().getGrid().hasFlag(mapPos[0], mapPos[1], 64) &&
                  !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], mapPos[1], 4) &&
                  !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], mapPos[1], 4096) &&
                  !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], mapPos[1], 8192) &&
                  !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], mapPos[1], 16384) &&
                  touchTileX == pressTileX && touchTileY == pressTileY) {
                this.buildTileX = touchTileX;
                this.buildTileY = touchTileY;
                this.touchMode = 5;

                sendMessageToUi(11);
                if (getTouchedFurniture().getShelfIndex() != ((Integer) getTouchedFurniture().getUpgradeIndexes().get(0)).intValue()) {
                  sendMessageToUi(12);
                } else {
                  sendMessageToUi(17);
                }
                if (getTouchedFurniture().hasFlag2(64))
                  sendMessageToUi(18);

                GameActivity.playSound(14);
              }
              this.dragCount = 1;
              this.lastTouchTime = currentTime;
              break;
            case 1: {
              // The target row is the finger's row minus the margin, clamped into [0, rows - 1]:
              // with 20 rows, row 1 and margin 4 give -3, which becomes 0.
              int offsetY = mapPos[1] - this.touchMargin;
              if (offsetY < 0)
                offsetY = 0;
              if (offsetY >= GameActivity.getInstance().getGrid().getRows())
                offsetY = GameActivity.getInstance().getGrid().getRows() - 1;

              // Placing needs profit at least equal to the shelf's price and a target cell free of
              // flags 1, 16777216, 2, 4 and 8 and not blocked; the tile is paid for before it is
              // placed. Every outcome returns to browse mode.
              int shelfIndex = (Integer) ShelfLoader.getInstance().getIndexMap().get("27_shelf_candy");
              if (GameData.getInstance(GameActivity.getContext()).getProfit() >= ShelfLoader.getInstance().getShelves().get(shelfIndex).price) {
                if (!GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 1) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 16777216) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 2) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 4) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 8) &&
                    !GameActivity.getInstance().getGrid().isBlocked(mapPos[0], offsetY)) {
                  GameActivity.getInstance().payForTile(shelfIndex);
                  GameActivity.getInstance().placeTile(shelfIndex, mapPos[0], offsetY);
                } else {
                  showMessage(context.getString(R.string.message_cant_build), GameActivity.colorRed, 0);
                  GameActivity.playSound(6);
                }
              } else {
                showMessage(context.getString(R.string.message_not_enough_money), GameActivity.colorRed, 0);
                GameActivity.playSound(6);
              }
              this.dragCount = 1;
              this.touchMode = 0;
              this.lastTouchTime = currentTime;
              break;
            }
            // With the menu open, the next lift of the finger closes it through messages 10, 13
            // and 19 and returns to browse mode.
            case 5:
              sendMessageToUi(10);
              sendMessageToUi(13);
              sendMessageToUi(19);
              this.touchMode = 0;
              break;
            // Same placement rules as mode 1, for the rat trap.
            case 6: {
              int offsetY = mapPos[1] - this.touchMargin;
              if (offsetY < 0)
                offsetY = 0;
              if (offsetY >= GameActivity.getInstance().getGrid().getRows())
                offsetY = GameActivity.getInstance().getGrid().getRows() - 1;

              int shelfIndex = (Integer) ShelfLoader.getInstance().getIndexMap().get("22_security_rat_trap");
              if (GameData.getInstance(GameActivity.getContext()).getProfit() >= ShelfLoader.getInstance().getShelves().get(shelfIndex).price) {
                if (!GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 1) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 16777216) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 2) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 4) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 8) &&
                    !GameActivity.getInstance().getGrid().isBlocked(mapPos[0], offsetY)) {
                  GameActivity.getInstance().payForTile(shelfIndex);
                  GameActivity.getInstance().placeTile(shelfIndex, mapPos[0], offsetY);
                } else {
                  showMessage(context.getString(R.string.message_cant_build), GameActivity.colorRed, 0);
                  GameActivity.playSound(6);
                }
              } else {
                showMessage(context.getString(R.string.message_not_enough_money), GameActivity.colorRed, 0);
                GameActivity.playSound(6);
              }
              this.dragCount = 1;
              this.touchMode = 0;
              this.lastTouchTime = currentTime;
              break;
            }
            // Same placement rules as mode 1, for the plant.
            case 7: {
              int offsetY = mapPos[1] - this.touchMargin;
              if (offsetY < 0)
                offsetY = 0;
              if (offsetY >= GameActivity.getInstance().getGrid().getRows())
                offsetY = GameActivity.getInstance().getGrid().getRows() - 1;

              int shelfIndex = (Integer) ShelfLoader.getInstance().getIndexMap().get("18_furniture_plant");
              if (GameData.getInstance(GameActivity.getContext()).getProfit() >= ShelfLoader.getInstance().getShelves().get(shelfIndex).price) {
                if (!GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 1) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 16777216) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 2) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 4) &&
                    !GameActivity.getInstance().getGrid().hasFlag(mapPos[0], offsetY, 8) &&
                    !GameActivity.getInstance().getGrid().isBlocked(mapPos[0], offsetY)) {
                  GameActivity.getInstance().payForTile(shelfIndex);
                  GameActivity.getInstance().placeTile(shelfIndex, mapPos[0], offsetY);
                } else {
                  showMessage(context.getString(R.string.message_cant_build), GameActivity.colorRed, 0);
                  GameActivity.playSound(6);
                }
              } else {
                showMessage(context.getString(R.string.message_not_enough_money), GameActivity.colorRed, 0);
                GameActivity.playSound(6);
              }
              this.dragCount = 1;
              this.touchMode = 0;
              this.lastTouchTime = currentTime;
              break;
            }
            default:
              break;
          }
          break;

        // Only browse mode scrolls. The target is clamped to the map, and the drag anchor moves to
        // the current point so that the next move adds only its own distance: a 2000 pixel wide
        // map, an 800 wide view at zoom 0.5 (1600 map pixels) and left 500 gives 400.
        case MotionEvent.ACTION_MOVE:
          switch (this.touchMode) {
            case 0: {
              if (left < 0)
                left = 0;
              if (top < 0)
                top = 0;

              int viewWidth = (int) (viewRect.width() / scaleX);
              int viewHeight = (int) (viewRect.height() / scaleY);

              // keep the view inside the map
              int newLeft = left + viewWidth > getMapBitmap().getWidth() ? getMapBitmap().getWidth() - viewWidth : left;
              int newTop = top + viewHeight > getMapBitmap().getHeight() ? getMapBitmap().getHeight() - viewHeight : top;

              viewRect.offsetTo(newLeft, newTop);
              this.dragStartX = touchX;
              this.dragStartY = touchY;
              this.dragCount = 2;
              break;
            }
            default:
              break;
          }
          break;

        default:
          break;
      }
      return true;
    }
  }

  /**
   * minScale becomes the zoom at which the whole map fits: an 800 by 480 screen with a 1600 by
   * 1200 map gives min(0.5, 0.4) = 0.4. The view and screen rectangles are reset to the full
   * surface, and the new size is returned.
   */
  public int[] setSurfaceSize(int width, int height) {
    int[] wh = new int[2];

    this.screenWidth = width;
    this.screenHeight = height;

    minScale = Math.min(((float) screenWidth / getMapBitmap().getWidth()), ((float) screenHeight / getMapBitmap().getHeight()));

    viewRect.set(0, 0, screenWidth, screenHeight);
    screenRect.set(0, 0, this.screenWidth, this.screenHeight);

    wh[0] = screenWidth;
    wh[1] = screenHeight;

    return wh;
  }

  public Handler getHandler() {
    return this.handlerCallback;
  }

  /**
   * Taking stateLock makes the write visible to run's switch, which reads state under the same
   * lock.
   */
  public void setState(int state) {
    synchronized (this.stateLock) {
      this.state = state;
    }
  }

  public void setSurfaceReady(boolean ready) {
    this.surfaceReady = ready;
  }

  /**
   * Acts only while playing (state 2): stops the sounds, the game object and the clock, marks the
   * load state paused and moves to state 3.
   */
  public void pauseGame() {
    if (this.state == 2) {
      synchronized (this.stateLock) {
        SoundEngine.getInstance().pauseAll();
        this.game.setPaused(true);
        GameActivity.getInstance().setLoadState(PlaybackState.PAUSED);
        this.setState(3);
        GameClock.pause();
      }
    }
  }

  /**
   * Used to enter a placement mode (1, 6 or 7) before the touch that places the shelf.
   */
  public void setTouchMode(int mode) {
    this.touchMode = mode;
  }

  public void setPaused(boolean flag) {
    this.paused = flag;
  }

  /**
   * Read under stateLock, so it is consistent with run's switch.
   */
  public int getGameState() {
    synchronized (this.stateLock) {
      return this.state;
    }
  }

  /**
   * Income and total income are updated under the GameData monitor, so readers see both change
   * together.
   */
  public void addIncome(int amount) {
    synchronized (GameData.getInstance(GameActivity.getContext())) {
      GameData.getInstance(GameActivity.getContext()).addIncome(amount);
      GameData.getInstance(GameActivity.getContext()).addIncomeTotal(amount);
    }
  }

  /**
   * Stops the game clock and sets paused, so run blocks at the start of its next pass; this wakes
   * nobody, and onPause adds the notify.
   */
  public void pauseLoop() {
    synchronized (stateLock) {
      GameClock.pause();
      setPaused(true);
    }
  }

  /**
   * Clears paused; onResume adds the notify that lets run continue.
   */
  public void resumeLoop() {
    synchronized (this.stateLock) {
      // a paused game keeps its clock stopped
      if (this.state != 3)
        GameClock.beginSetup();
      setPaused(false);
    }
  }

  /**
   * Pairs pauseLoop with a notifyAll on pauseLock, so a thread waiting on it rechecks paused.
   */
  public void onPause() {
    synchronized (this.pauseLock) {
      pauseLoop();
      this.pauseLock.notifyAll();
    }
  }

  /**
   * Wakes both waits in run, on pauseLock and on waitLock, so it rechecks the paused flag and the
   * surface and carries on.
   */
  public void onResume() {
    synchronized (this.pauseLock) {
      resumeLoop();
      this.pauseLock.notifyAll();
    }
    synchronized (this.waitLock) {
      this.waitLock.notifyAll();
    }
  }

  /**
   * Acts only while paused (state 3): restarts the clock and sounds, unpauses the game object,
   * marks the load state playing and returns to state 2.
   */
  public void unpause() {
    if (this.state == 3) {
      synchronized (this.stateLock) {
        GameClock.beginSetup();
        SoundEngine.getInstance().resumeAll();
        this.game.setPaused(false);
        GameActivity.getInstance().setLoadState(PlaybackState.PLAYING);
        this.setState(2);
      }
    }
  }

  /**
   * States 0, 7, 6 and 1 make up the loading path that run walks before play begins.
   */
  public boolean isLoading() {
    return (this.isState(6) ||
        this.isState(7) ||
        this.isState(0) ||
        this.isState(1));
  }

  /**
   * Whoever makes the surface ready notifies this object to release run from its surface wait.
   */
  public Object getWaitLock() {
    return this.waitLock;
  }

  public synchronized boolean isLoopActive() {
    return this.loopActive;
  }

  /**
   * Flips the flag; the next frame shows or hides the debug overlay and labels.
   */
  public void toggleGrid() {
    if (showGrid)
      showGrid = false;
    else
      showGrid = true;
  }

  /**
   * Lets checkStoryProgress show trophies again when a later bonus key appears.
   */
  public synchronized void clearRedraw() {
    redrawPending = false;
  }

  public float getTimeScale() {
    return this.timeScale;
  }

  public float getScaleX() {
    return this.scaleX;
  }

  public float getScaleY() {
    return this.scaleY;
  }

  /**
   * Each pass waits while paused, waits for the surface, runs one state step under stateLock,
   * sleeps 2 ms, and draws a frame if the loop is active. The loop exits once state 5 clears
   * running, and the singleton is cleared afterwards.
   */
  @Override
  public void run() {
    while (this.running) {
      synchronized (this.pauseLock) {
        while (this.paused) {
          try {
            pauseLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }

      // Waits until the surface is ready, or the game is stopped (state 5). setSurfaceReady does
      // not notify, so whoever marks the surface ready must also notify the object from getWaitLock().
      synchronized (this.waitLock) {
        while (!isSurfaceReady() && this.state != 5) {
          try {
            waitLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }

      try {
        synchronized (stateLock) {
          switch (this.state) {
            // States 0 and 7 only step forward, so loading starts in state 6 two passes later.
            case 0:
              this.state = 7;
              break;
            // First pass after loading. A paused load state with the spawner not in state 6
            // resumes into state 3 with the clock stopped; otherwise play starts through state 9
            // with music and a fresh clock setup. Either way the zoom resets to 1 and the entry
            // spots are marked.
            case 1:
              ready = true;
              if (game.isShelfDialogShowing()) {
                postMessage(7);
              }
              this.game.showMainButtons();
              if (GameActivity.getInstance().isLoadState(PlaybackState.PAUSED) &&
                  GameActivity.getInstance().getWaveSpawner().getState() != 6) {
                this.state = 3;
                GameClock.pause();
              } else {
                GameActivity.getInstance().setLoadState(PlaybackState.PLAYING);
                this.state = 9;
                SoundEngine.getInstance().startMusic();
                GameClock.beginSetup();
              }
              setZoom(1.0f, 1.0f);
              drawEntrySpots(15000.0f);
              break;
            case 2: {
              // catch up on game time, at most four ticks per frame
              int guard = 0;
              try {
                // Replays 40 ms ticks while the game clock is ahead of the snapshot, at most four
                // per pass: game time 300 with snapshot 40 runs ticks up to snapshot 200, and the
                // remaining 100 ms is left for the next pass.
                for (; GameClock.getGameTime() > GameClock.getSnapshotTime() && guard <= 3; guard++) {
                  updateAnimations();
                  updateWorld();
                  GameClock.setSnapshotTime(GameClock.getSnapshotTime() + 40L);
                }
              } catch (Exception e) {
              }
              break;
            }
            // End of a level: marks it finished, saves a snapshot, sends message 14 and parks in
            // state 8, which has no case and so idles.
            case 4:
              GameActivity.getInstance().setLoadState(PlaybackState.FINISHED);
              this.touchMode = 0;
              GameActivity.getInstance().saveGameSnapshot();
              sendMessageToUi(14);
              this.state = 8;
              break;
            // Stops the loop after this pass; clearing ready also prevents the last pass from
            // drawing.
            case 5:
              GameData.getInstance(GameActivity.getContext()).setGameRunning(false);
              setRunning(false);
              ready = false;
              break;
            // Loads according to the game step: wave resume, ongoing resume or new game. A
            // finished load state skips loading and parks in state 8. Afterwards the step becomes
            // ongoing resume, the state is saved, and state 1 follows with message 1.
            case 6:
              sendMessageToUi(0);
              if (GameActivity.getInstance().isLoadState(PlaybackState.FINISHED)) {
                this.state = 8;
                sendMessageToUi(1);
                break;
              }
              switch (GameActivity.getInstance().getGameStep()) {
                case RESUME_WAVE:
                  loadGame();
                  setTimeScale(1.0f);
                  break;
                case RESUME_ONGOING_GAME:
                  reloadSavedGame();
                  setTimeScale(1.0f);
                  break;
                case NEW_GAME:
                  restartGame();
                  setTimeScale(1.0f);
                  GameActivity.getInstance().setLoadState(PlaybackState.PAUSED);
                  break;
                default:
                  break;
              }

              GameActivity.getInstance().setGameStep(GameStartMode.RESUME_ONGOING_GAME);
              GameData.getInstance(GameActivity.getContext()).saveState(GameActivity.getInstance().getGrid(),
                  GameActivity.getInstance().getPlacedTiles());
              GameData.getInstance(GameActivity.getContext()).setGameRunning(true);
              this.state = 1;
              sendMessageToUi(1);
              break;
            case 7:
              this.state = 6;
              break;
            // Play begins only once the loop is active and the loading view is hidden.
            case 9:
              if (isLoopActive() && !game.isLoadingVisible()) {
                this.state = 2;
              }
              break;
            // Reached from spawner code 6: announces any unlocked level, disables resume, stops
            // the running flag and finishes the level.
            case 10:
              announceUnlockedLevel();
              GameData.getInstance(GameActivity.getContext()).disableResume();
              GameData.getInstance(GameActivity.getContext()).setGameRunning(false);
              GameData.getInstance(GameActivity.getContext()).finishLevel();
              this.state = 11;
              break;
            // Holds here while checkStoryProgress reports trophies or a notification pending, then
            // moves to state 4.
            case 11:
              if (!checkStoryProgress())
                this.state = 4;
              break;
            default:
              break;
          }
        }
      } catch (Exception e) {
      }

      try {
        sleep(2L); // frame limiting
      } catch (InterruptedException e) {
      }

      // lockCanvas can return null, so drawing also needs a canvas; the finally block posts a
      // locked canvas even when drawing throws. The canvas is shifted by screenRect's corner,
      // filled with the background colour, and scaled by zoom when pinch to zoom is on.
      if (isLoopActive()) {
        Canvas c = null;
        try {
          c = surfaceHolder.lockCanvas();

          if (isSurfaceReady() && ready && c != null) {
            c.save();
            c.translate(-screenRect.left, -screenRect.top);
            c.drawColor(backgroundColor);
            if (GameData.pinchToZoom)
              c.scale(scaleX, scaleY);

            drawFrame(c);
            c.restore();
          }
        } finally {
          if (c != null) {
            surfaceHolder.unlockCanvasAndPost(c);
          }
        }
      }
    }

    // Runs after the loop ends, so getOrCreate will build a new thread.
    clearInstance();
  }

  /**
   * Returns the cell chosen by the last tap, not the cell under the finger now.
   */
  public int getTouchedTileX() {
    return buildTileX;
  }

  public ArrayList getPopups() {
    return this.popups;
  }

  public int getTouchedTileY() {
    return buildTileY;
  }

  /**
   * Looks up the grid's tile array at the selected cell.
   */
  public ShelfItem getTouchedFurniture() {
    return GameActivity.getInstance().getGrid().tiles[this.getTouchedTileX()][this.getTouchedTileY()];
  }

  /**
   * Read anew on each call, so a reloaded level's bitmap is used at once by drawing, zoom and
   * scroll clamping.
   */
  public Bitmap getMapBitmap() {
    return GameActivity.getInstance().getLevelBitmap();
  }

  public boolean isSurfaceReady() {
    return this.surfaceReady;
  }

  /**
   * Clears customers, popups, waves, placed tiles and grid, reloads the level, spawns its items
   * using a deep copy of shelf 16, starts the spawners, and resets the game data with 500 income
   * and the spawner's money goal. An exception stops the remaining steps and is swallowed.
   */
  @SuppressWarnings("unchecked")
  public synchronized void restartGame() {
    try {
      GameActivity.getInstance().getActiveActors().clear();
      GameActivity.getInstance().getActiveActors().trimToSize();
      this.popups.clear();
      this.popups.trimToSize();
      GameActivity.getInstance().getWaveSpawner().resetWaves();
      GameActivity.getInstance().getPlacedTiles().clear();
      GameActivity.getInstance().getPlacedTiles().trimToSize();
      GameActivity.getInstance().getGrid().clearAllTiles();
      GameActivity.getInstance().getGrid().clearAllFlags();
      GameActivity.getInstance().getWaveSpawner().clearWaves();
      GameActivity.getInstance().reloadLevel();

      GameActivity.getInstance().getGrid().spawnItems(GameActivity.getInstance().getPlacedTiles(), ShelfLoader.getInstance().getShelves().get(16).deepCopy());
      GameActivity.getInstance().getGrid().updateSpawners();
      GameActivity.getInstance().getGrid().tickSpawners();

      GameData.getInstance(GameActivity.getContext()).resetState();
      GameData.getInstance(GameActivity.getContext()).applyIncome(500);
      GameData.getInstance(GameActivity.getContext()).setMaxIncomeToWin(GameActivity.getInstance().getWaveSpawner().getGoalMoney());
    } catch (Exception e) {
    }
  }

  /**
   * Clears the same state as restartGame, but sets the spawner state to 3 instead of resetting the
   * waves. When a resume save exists, it restores the saved wave and layout before spawning the
   * level's items and starting the spawners; exceptions are swallowed.
   */
  @SuppressWarnings("unchecked")
  public void loadGame() {
    try {
      GameActivity.getInstance().getActiveActors().clear();
      GameActivity.getInstance().getActiveActors().trimToSize();
      this.popups.clear();
      this.popups.trimToSize();
      GameActivity.getInstance().getWaveSpawner().setState(3);
      GameActivity.getInstance().getPlacedTiles().clear();
      GameActivity.getInstance().getPlacedTiles().trimToSize();
      GameActivity.getInstance().getGrid().clearAllTiles();
      GameActivity.getInstance().getGrid().clearAllFlags();
      GameActivity.getInstance().reloadLevel();

      // restore the saved wave and layout if there is one
      if (GameData.getInstance(GameActivity.getContext()).hasResume()) {
        GameActivity.getInstance().getWaveSpawner().setCurrentWave(GameData.getInstance(GameActivity.getContext()).getCurrentWave());
        GameData.getInstance(GameActivity.getContext()).parseState(GameActivity.getInstance().getGrid(),
            GameActivity.getInstance().getPlacedTiles(), ShelfLoader.getInstance().getShelves());
      }
      GameActivity.getInstance().getGrid().spawnItems(GameActivity.getInstance().getPlacedTiles(), ShelfLoader.getInstance().getShelves().get(16).deepCopy());
      GameActivity.getInstance().getGrid().updateSpawners();
      GameActivity.getInstance().getGrid().tickSpawners();
    } catch (Exception e) {
    }
  }
}

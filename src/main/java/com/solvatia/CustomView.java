/*
 * A single shared SurfaceView that hosts the game's render thread and routes input to it. The
 * constructor registers for surface callbacks and hands the holder to GameThread. Surface creation
 * and destruction then resume or pause that thread, and touches are forwarded, with optional pinch
 * zoom, only while the thread reports game state 2. Surface callbacks and touch handling lock on
 * the holder, so they never run at the same time.
 */
package com.solvatia;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomView extends SurfaceView implements ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback {

	private ScaleGestureDetector scaleDetector;
	private GameThread renderThread;

	private static CustomView instance;
	
	private CustomView(Context context) {

		super(context);

		SurfaceHolder holder = getHolder();
        holder.addCallback(this);

		scaleDetector = new ScaleGestureDetector(context, this);
		renderThread = GameThread.getOrCreate(holder);
		renderThread.setSurfaceHolder(holder);
		renderThread.setName("thread_CustomView");
		renderThread.setPriority(Thread.NORM_PRIORITY);
        setFocusable(true);
	}
	
	public static CustomView getInstance(Context context){
		// Creates the view on the first call; later calls return the same view and ignore their
		// context until clearInstance drops it.
		return instance != null ? instance: (instance = new CustomView(context));
	}

	public static void clearInstance(){
		instance = null;
	}

    public void updateSurfaceSize(int width, int height) {

        // Size comes from the display metrics: landscape screens are capped at 512x288 unless 512
        // wide or less, portrait screens wider than 288 get 288x512, and smaller ones keep their
        // own size. Example: 1920x1080 gives 512x288, while 480x320 stays 480x320.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int windowWidth = 512;
        int windowHeight = 288;

		if ( screenWidth > screenHeight ){
        	if (screenWidth <= 512) {
        		windowWidth = screenWidth;
        		windowHeight = screenHeight;
        	}
        }else if (screenWidth > 288) {
        	windowWidth = 288;
        	windowHeight = 512;
        }else{
        	windowWidth = screenWidth;
        	windowHeight = screenHeight;
        }     
        // The buffer is fixed at this size and the system scales it to fill the view.
        getHolder().setFixedSize(windowWidth, windowHeight);     
    }

	public GameThread getThread() { return this.renderThread; }

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events to other handlers.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		// Zoom accumulates: a scale factor of 1.1 on a current scale of 2.0 sets 2.2.
		renderThread.setZoom(renderThread.getScaleX() * detector.getScaleFactor(),
				renderThread.getScaleY() * detector.getScaleFactor());
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {		
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		synchronized (getHolder()) {
			if (renderThread.getGameState() == 2) {
			    //pinch/zoom only when enabled
				if(GameData.pinchToZoom) scaleDetector.onTouchEvent(e);
				renderThread.onTouch(e);
			}
		}
		// Touches are always consumed, even when not forwarded.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {	
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

		synchronized (surfaceHolder) {
			// callback: surface dimensions changed.
			
			renderThread.setSurfaceSize(width, height);
			renderThread.setOffset(getLeft(), getTop());
			// Re-applies the current zoom after the new size and offset are set.
			renderThread.setZoom(renderThread.getScaleX(), renderThread.getScaleY());
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		synchronized (surfaceHolder) {
			// callback: surface finished creating, hand it to the game thread.
			renderThread.setSurfaceHolder(surfaceHolder);
			// The thread is resumed and its loop enabled only once a surface exists;
			// surfaceDestroyed reverses both under the same lock.
			renderThread.onResume();
        	renderThread.setLoopActive(true);
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		synchronized (surfaceHolder) {
			// callback: surface is being destroyed.
			renderThread.onPause();
			renderThread.setLoopActive(false);
		}
	}	
}

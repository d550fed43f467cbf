/*
 * Shows a sequence of strings and matching drawables, loaded from resource arrays, inside a
 * container that starts hidden. show resets the sequence and displays the first entry. Each
 * advance displays the entry at cursorIndex, then moves the cursor on: linearly, stopping at the
 * last entry and hiding the cursor view, or at random. The ticker moves on either on a Handler
 * timer, through TickerAdvanceTask, which advances and reschedules until isAtEnd, or on each tap
 * through TickerTapListener. textPosition counts scheduled passes, while cursorIndex picks which
 * entry is shown.
 */
package com.solvatia;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Random;

public class TextTicker { 
	
		private Animation showAnimation;
		private Animation blinkAnimation;
		private Animation hideAnimation;
		private Runnable advanceTask;
		private FrameLayout container;		
		private ImageView imageView;
		private TextView textView;
		private ImageView cursorView;
		
		private int cursorResId;
		private String[] textArray;
		private TypedArray imageArray;
		/**
		 * The larger of the image and text counts; entries past the end of the shorter array show
		 * empty text or no image.
		 */
		private int textCount = 0;
		private int textPosition = 0;
		/**
		 * The index of the entry just shown, whose text length sets the delay before the next
		 * pass.
		 */
		private int currentIndex = 0;
		Context context;
		/**
		 * Posting and cancelling are skipped once the referenced handler has been collected.
		 */
		WeakReference handler = null;
		private boolean showing = false;
		private int mode = 0;
		private int cursorIndex = 0;
		/**
		 * Set when linear mode moves past the last entry; it stops further blinking and makes skip
		 * report true.
		 */
		private boolean finished = false;
		private boolean advanceOnTimer = true;
		
		/*
		 * modes: 0 - linear
		 *        1 - random
		 */
		public TextTicker(Context context, Handler handler, FrameLayout container, ImageView imageView, 
			TextView textView, ImageView cursor, int showAnimResId, int hideAnimResId, int cursorResId,
			int blinkAnimResId, 
			int textsId, int imagesId, int mode, boolean advanceOnTimer) {
			
			this.context = context;
			this.handler = new WeakReference(handler);
			this.container = container;
		
			// grab references to nested views
			this.imageView = imageView;
			this.textView = textView;
			this.cursorView = cursor;
			
			// load the animations to display/hide the text view
			if (showAnimResId != -1)
				this.showAnimation = AnimationUtils.loadAnimation(this.context, showAnimResId);
			else
				this.showAnimation = null;
			if (blinkAnimResId != -1)
				this.blinkAnimation = AnimationUtils.loadAnimation(this.context, blinkAnimResId);
			else
				this.blinkAnimation = null;
			if (hideAnimResId != -1)
				this.hideAnimation = AnimationUtils.loadAnimation(this.context, hideAnimResId);
			else
				this.hideAnimation = null;
			
			// One blink animation instance is shared by the image and the text view.
			this.imageView.setAnimation(blinkAnimation);
			this.textView.setAnimation(blinkAnimation);

			this.cursorResId = cursorResId;

			
			// grab the texts and images
			textArray = this.context.getResources().getStringArray(textsId);
			// A TypedArray must be recycled after use; setImages recycles the old array before
			// obtaining a new one.
			imageArray = this.context.getResources().obtainTypedArray(imagesId);
			
			// count how many text messages we have (max of texts/images)
			// once the end is reached the cursor is hidden
			updateCount();
			
			this.container.setFocusable(false);
			this.container.setClickable(true);
			// The container starts GONE, so the first show() triggers a reset.
			this.container.setVisibility(View.GONE);
			
			
			this.mode = mode;
			
			// when set, the ticker advances on a timer
			this.advanceOnTimer = advanceOnTimer;
			
			// otherwise the user advances the text by tapping on it,
			// so we need to add a click listener
			if (!this.advanceOnTimer) {
				this.container.setOnClickListener(new TickerTapListener(this));
			}
						
			this.advanceTask = new TickerAdvanceTask(this);
			
		}
		
		private void scheduleNext(int delay, int index) {
			if (handler.get() != null) {
				// start next pass, longer messages stay up longer
				((Handler)handler.get()).postDelayed(advanceTask, delay + computeDelay(index));
			}
		}
		
		/**
		 * One step per 10 characters, at least 1, at 900 ms per step plus 900 ms, e.g. 45
		 * characters gives 4 steps and 4500 ms, and anything under 20 characters gives 1800 ms; an
		 * index past the texts uses the last text.
		 */
		private int computeDelay(int index) {
			// calculate delay based on text length (one step per 10 characters)
			int length = textArray.length;
			if (index < length)
				length = textArray[index].length();
			else
				length = textArray[textArray.length-1].length();
			int delay = length / 10;
			if (delay <= 1)
				delay = 1;
			return delay * 900 + 900;
		}
		
		void showCursor() {
			if (cursorView != null) {
				// A fresh animation is loaded on each call and set to repeat forever, reversing
				// direction.
				Animation anim = AnimationUtils.loadAnimation(context, cursorResId);
				anim.setRepeatCount(-1);
				anim.setRepeatMode(Animation.REVERSE);
				cursorView.startAnimation(anim);
				cursorView.setVisibility(View.VISIBLE);
			}
		}
		
		private void hideCursor() {
			if (cursorView != null) {
				cursorView.setVisibility(View.INVISIBLE);
				cursorView.setAnimation(null);
			}
		}
		
		private void updateCount() {
			textCount = Math.max(imageArray.length(), textArray.length);
		}
		
		/**
		 * Pending passes are removed first, so only one advance task is ever queued; textPosition
		 * counts each scheduled pass.
		 */
		final void start() {
			cancelPending();
			scheduleNext(0, currentIndex);
			textPosition++;
		}

		private void cancelPending() {
			if (handler.get() != null) {
				((Handler)handler.get()).removeCallbacks(advanceTask);
			}
		}
		
		private void blinkText() {
			if (blinkAnimation != null) {
				blinkAnimation.reset();
				textView.startAnimation(blinkAnimation);
				imageView.startAnimation(blinkAnimation);
			}
		}
		
		void reset() {
			cursorIndex = 0;
			currentIndex = 0;
			textPosition = 0;
			finished = false;
			showCursor();
			// advance shows entry 0 at once and moves the cursor past it.
			advance();
		}
		
		public void show() {
			// Only a hidden ticker is reset, animated and timed; showing becomes true either way.
			if (container.getVisibility() == View.GONE) {
				reset();
				container.setVisibility(View.VISIBLE);
				if (this.showAnimation != null) {
					this.showAnimation.reset();					
					this.container.startAnimation(showAnimation);
				}
				// start the timer here; without it the ticker
				// advances when the user taps on it
				if (advanceOnTimer) {
					start();
				}
				
			}
			showing = true;
		}
		
		public void setTexts(int id) {
			textArray = this.context.getResources().getStringArray(id);
			reset();
			updateCount();
		}
		
		public void setTextsAndImages(int textsId, int imagesId) {
			setTexts(textsId);
			setImages(imagesId);
			reset();
			updateCount();	
		}
		
		public void setImages(int id) {
			// The old array is recycled before the new one is obtained.
			imageArray.recycle();
			imageArray = this.context.getResources().obtainTypedArray(id);
			reset();
			updateCount();	
		}
		
		public synchronized boolean isShowing() {
			return showing;
		}
		
		public void hide() {
			// Hiding does not remove an advance task that is already queued.
			if (container.getVisibility() == View.VISIBLE) {
				container.setVisibility(View.GONE);
				if (hideAnimation != null) {
					hideAnimation.reset(); 		
					container.startAnimation(hideAnimation);
				}
				
			} 
			showing = false;
		}
		
		public void setMode(int mode) {
			reset();
			updateCount();
			this.mode = mode;
		}
		
		public void advance() {
			Random rg = new Random();
			// currentIndex records the entry about to be shown, before the cursor moves.
			currentIndex = cursorIndex;       
			switch (mode) {
				case 0: // linear mode
					if (!finished)
						blinkText();
					if (cursorIndex < imageArray.length() && imageArray.getDrawable(cursorIndex) != null) {
						imageView.setImageDrawable(imageArray.getDrawable(cursorIndex));
					} else {
						imageView.setImageDrawable(null);
					}
					if (cursorIndex < textArray.length)
						textView.setText(textArray[cursorIndex]);
					else
						textView.setText("");
					if (textCount > 0)
						cursorIndex++;
					else
						reset();
					// With 3 entries, successive calls show 0, 1 and 2; after 2 the cursor goes to
					// 3, is clamped back to 2, and finished is set, so later calls keep showing
					// entry 2 without blinking.
					if (cursorIndex > textCount - 1) {
						cursorIndex = textCount-1;
						finished = true;
						hideCursor();
					}
					break;
				case 1: // random mode
					blinkText();
					if (cursorIndex < imageArray.length() && imageArray.getDrawable(cursorIndex) != null) {
						imageView.setImageDrawable(imageArray.getDrawable(cursorIndex));
					} else {
						imageView.setImageDrawable(null);
					}
					if (cursorIndex < textArray.length)
						textView.setText(textArray[cursorIndex]);
					else
						textView.setText("");
					if (textCount > 0)
						cursorIndex = rg.nextInt(textCount); 
					else
						reset();
					break;
			}         
		}
		
		public boolean skip() {
			// The result is true only for tap-driven tickers, in random mode or in linear mode
			// once finished. advance runs in every case, including timer mode, which always
			// returns false.
			boolean skipped = true;
			if (!advanceOnTimer) {
				switch (mode) {
					case 0: 
						if (!finished)
							skipped = false;
						break;
					case 1:
						break;
					default:
						skipped = false;
						break;
				}
			} else {
				skipped = false;
			}
			advance();
			return skipped;
		}

		public boolean isAtEnd() {
			// With 4 entries this becomes true once textPosition reaches 3.
			return textPosition >= textCount-1;
		}
}

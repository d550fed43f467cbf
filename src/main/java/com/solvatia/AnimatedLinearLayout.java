/*
 * A LinearLayout that slides in from the left when a refresh is requested and slides back out
 * about three seconds later. A state machine held in animState drives it: requireRefresh starts or
 * extends a cycle, a caller repeatedly passes the current time to advanceState to step it, and the
 * show, hide and gone changes are posted as runnables to the view's queue. isBusy reports whether
 * a cycle is under way.
 */
package com.solvatia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class AnimatedLinearLayout extends LinearLayout{
	
	
	private AnimationState animState;
	private Context context;
	private long timeoutAt = 0;
	private boolean required = false;
	private int pendingCount=0;
	Animation showAnim;
	Animation hideAnim;
	
	public AnimatedLinearLayout(Context context, AttributeSet set) {
		super(context, set);
		// In the layout editor nothing is set up here, so no animations are loaded there.
		if(!this.isInEditMode()){
			this.context=context;
			setAnimMS(AnimationState.WAITING_CALL);
			showAnim=AnimationUtils.loadAnimation(this.context, R.anim.translate_from_left);
			hideAnim=AnimationUtils.loadAnimation(this.context, R.anim.translate_to_left);
		}
	}

	//shows the layout if it is not visible yet
	private void showIfHidden() {
		if(getVisibility()!= View.VISIBLE){
			post(new ShowRunnable(this));
		}
	}

	private AnimationState getAnimMS() {
		return animState;
	}

	final void setAnimMS(AnimationState animState) {
		this.animState=animState;
	}

	private void setRequirement(boolean value){
		required=value;
		setAnimMS(AnimationState.IS_REQUIRED);
	}
	
	public void postHideAnimation() {
		post(new HideRunnable(this));				
	}

	//steps the show/hide state machine, called with a time in milliseconds
	public void advanceState(long timeMillis) {
		switch (animState) {
		case IS_REQUIRED:
			setAnimMS(AnimationState.SHOW);
			break;
		case SHOW:
			showIfHidden();
			break;
		case REFRESH_TIMEOUT:
			// Restarts a 3000 ms window from the given time: at 10000 the layout starts hiding on
			// the first call after 13000.
			timeoutAt = timeMillis + 3000;
			setAnimMS(AnimationState.TIMEOUT);
			break;
		case TIMEOUT:
			if (timeMillis > timeoutAt) {
				setAnimMS(AnimationState.ANIM_HIDING);
			}
			break;
		case ANIM_HIDING:
			postHideAnimation();
			setAnimMS(AnimationState.WAIT_ANIM_START);
			break;
		case WAIT_ANIM_START:
			if (hideAnim.hasStarted()) {
				setAnimMS(AnimationState.PLAY_HIDE_ANIM); 
			}
			break;
		case PLAY_HIDE_ANIM:
			if (hideAnim.hasEnded()) {
				// IS_HIDDEN is immediately replaced by WAITING_CALL in resetState, which also
				// posts the gone change.
				setAnimMS(AnimationState.IS_HIDDEN);
				resetState();
			}
			break;
		}		
	}
	
	public void resetState() {
		setAnimMS(AnimationState.WAITING_CALL);
		post(new GoneRunnable(this));
	}

	/**
	 * Only acts when idle or counting down: a request during TIMEOUT restarts the window, and in
	 * any other state it is ignored.
	 */
	public void requireRefresh() {
		switch (animState) {
			case WAITING_CALL:
				setAnimMS(AnimationState.IS_REQUIRED);
				break;
			case TIMEOUT:
				setAnimMS(AnimationState.REFRESH_TIMEOUT);
				break;
		}
	}
	
	public boolean isBusy(){
		return animState!=AnimationState.WAITING_CALL;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}

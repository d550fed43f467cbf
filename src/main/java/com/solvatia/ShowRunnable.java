package com.solvatia;

import android.view.View;

//Runnables for use with AnimatedLinearLayout
class ShowRunnable implements Runnable {
        ShowRunnable(AnimatedLinearLayout animatedLinearLayout) {
			this.layout = animatedLinearLayout;
		}

		final AnimatedLinearLayout layout;

        @Override
		public void run() {
			// Acting only when not visible keeps repeated posts from restarting the show
			// animation.
			if (layout.getVisibility()!=View.VISIBLE) {
				layout.setVisibility(View.VISIBLE);
				layout.showAnim.reset();
				layout.startAnimation(layout.showAnim);
				// Set the next state in a fixed time, so even if the Animation does not start
				// the block will be refreshed 
				layout.setAnimMS(AnimationState.REFRESH_TIMEOUT);
			}
        }
}

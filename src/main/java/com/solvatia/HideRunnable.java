package com.solvatia;

import android.view.View;

class HideRunnable implements Runnable {
        HideRunnable(AnimatedLinearLayout animatedLinearLayout) {
			this.layout = animatedLinearLayout;
		}

		final AnimatedLinearLayout layout;

        @Override
		public void run() {
			// Acting only when visible keeps a second post from replaying the hide animation.
			if (layout.getVisibility()==View.VISIBLE) {
				layout.hideAnim.reset();
				layout.startAnimation(layout.hideAnim);
				layout.setVisibility(View.INVISIBLE);
				// Set the next state in a fixed time, so even if the Animation does not start
				// the block will be refreshed 
				layout.setAnimMS(AnimationState.PLAY_HIDE_ANIM);
			}
        }
}

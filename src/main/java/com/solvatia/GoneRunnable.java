/*
 * Runnable that, whenever run, sets the given layout to View.GONE without first checking its
 * current visibility.
 */
package com.solvatia;

import android.view.View;

class GoneRunnable implements Runnable {
        GoneRunnable(AnimatedLinearLayout animatedLinearLayout) {
			this.layout = animatedLinearLayout;
		}

		final AnimatedLinearLayout layout;
        
        @Override
		public void run() {
			// Unlike INVISIBLE, GONE also removes the layout's space from its parent.
			layout.setVisibility(View.GONE);
        }
}

package com.solvatia;

/**
 * States of the show and hide animations of an AnimatedLinearLayout.
 * 
 */
enum AnimationState {
	/**Waiting for the actual state to be changed*/
	WAITING_CALL, 
	/** block is required it changes state to SHOWING */
	IS_REQUIRED, 
	/** block is shown State */
	SHOW,
	/**If there is no timeout from the animation, we force it*/
	REFRESH_TIMEOUT,
	/** The block can remain in the requested state before changing it*/
	TIMEOUT,
	/** block is in transition toward IS_HIDDEN */
	ANIM_HIDING,
	/**Is Hidden State*/
	IS_HIDDEN,
	/**Play the hide animation*/
	PLAY_HIDE_ANIM,
	/**Waiting for the animation to start*/
	WAIT_ANIM_START
}

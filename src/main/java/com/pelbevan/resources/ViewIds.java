/*
 * Holds fixed view ids that the list adapters and list activity pass to findViewById to reach
 * icons, check marks, lock indicators and the loading overlay.
 */
package com.pelbevan.resources;

public final class ViewIds {

	  // View IDs
	  public static final int action_settings = 2131427609;

		public static final int imageViewIcon = 2131427489;
	public static final int textViewLockState = 2131427399;
	public static final int checkedTextView = 2131427490;
	public static final int webViewEula = 2131427472;
	public static final int buttonNo = 2131427473;
	public static final int buttonYes = 2131427474;
	public static final int linearLayoutLockState = 2131427491;
	public static final int progressBar1 = 2131427498;
	public static final int frameLayoutLoading = 2131427504;
	
}

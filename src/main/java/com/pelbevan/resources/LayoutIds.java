/*
 * Holds fixed layout resource ids that the list activity and adapters inflate.
 */
package com.pelbevan.resources;

public final class LayoutIds {
	public static final int icon_pref_item = 2130903061;
	public static final int eula_layout = 2130903058;
	public static final int lockeditemlistmain = 2130903070;
	public static final int loading_layout = 2130903069;
	public static final int activity_main = 2130903040;

}

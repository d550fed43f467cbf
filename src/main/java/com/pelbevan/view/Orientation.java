/*
 * Names the two axes along which a view can be laid out.
 */
package com.pelbevan.view;

public enum Orientation {
	HORIZONTAL,

	VERTICAL
}

/*
 * Decodes a sprite-sheet resource and copies out one 32x32 tile at an animation frame's grid
 * position. Index 0 takes the first frame, 1 the last frame, and any other index the first frame.
 * The whole sheet is decoded again on every call.
 */
package com.solvatia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TileCutter {
	// cut a 32x32 tile from the tilemap
	public static Bitmap cutTile(Context context, int id, Animation2 animation, int index) {
		Bitmap bitmap = null;
		Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), id);
		switch (index) {
			case 0:
				// Frame coordinates are in tile units, e.g. (2,5) starts at pixel (64,160);
				// Bitmap.createBitmap throws IllegalArgumentException if the 32x32 area runs past
				// the sheet's edge.
				bitmap = Bitmap.createBitmap(sheet, ((Integer) animation.getFrameXs().get(index)) * 32, ((Integer) animation.getFrameYs().get(index)) * 32, 32, 32);
				break;
			case 1:
				// Takes the last entries of the X and Y frame lists, so both lists must be
				// non-empty.
				bitmap = Bitmap.createBitmap(sheet, ((Integer) animation.getFrameXs().get(animation.getFrameXs().size() - 1)) * 32,
								((Integer) animation.getFrameYs().get(animation.getFrameYs().size() - 1)) * 32, 32, 32);
				break;
			default:
				bitmap = Bitmap.createBitmap(sheet, ((Integer) animation.getFrameXs().get(0)) * 32, ((Integer) animation.getFrameYs().get(0)) * 32, 32, 32);
				break;
		}
		return bitmap;
	}
}

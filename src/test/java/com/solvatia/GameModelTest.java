/*
 * Checks three rules of the game model with objects built directly and no level running. A copied
 * Actor and a copied TileMap must not share changeable state with their source. A mirrored
 * Customer must draw every layer flipped.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Rules of the game model that need no running level: copies of actors and maps, and how a customer is drawn. */
@RunWith(RobolectricTestRunner.class)
public class GameModelTest {

	@Test
	public void aCopiedActorKeepsBoundsOfItsOwn() {
		Actor actor = new Actor("a", new RectF(0, 0, 32, 32), 0, null, 0, 1);
		// The original's left edge must stay at 0 after the copy is moved to 64, so the two actors
		// must not share one bounds rectangle.
		Actor copy = actor.copy();
		copy.setBounds(new RectF(64, 64, 96, 96));
		RectF kept = actor.getBounds();
		copy.getBounds();
		assertEquals(0, kept.left, 0);
	}

	@Test
	public void aCopiedMapChangesItsFlagsAndTilesAlone() {
		TileMap map = new TileMap("t", 2, 2, 32, 32);
		// A flag and a tile are both changed on the copy, and the original must show neither, so
		// the copy needs flag storage and tile rows of its own.
		TileMap copy = map.copy();
		copy.addFlag(1, 1, 8);
		copy.tiles[1][1] = new ShelfItem();
		assertFalse(map.hasFlag(1, 1, 8));
		assertNull(map.tiles[1][1]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMirroredCustomersOverlayIsMirroredAsItsBody() {
		ArrayList<Integer> zero = new ArrayList<>(Arrays.asList(0));
		Animation2 mirrored = new Animation2("m", zero, zero, new ArrayList<>(Arrays.asList(1)), new ArrayList<>(Arrays.asList(100)), 1, 0, 1);
		Customer customer = new Customer("c", new RectF(0, 0, 32, 32), 1, null, 1, 1, 0, 1, 0, 0, 0, 10, 100, 0,
				mirrored, mirrored, mirrored, mirrored, mirrored, mirrored, mirrored, mirrored, 0, new ArrayList());
		ArrayList<Float> drawnScales = new ArrayList<>();
		// The anonymous Canvas records the x scale of its current matrix at each drawBitmap call;
		// index 0 of getValues is Matrix.MSCALE_X, which is -1 under a horizontal flip.
		customer.drawCustomer(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
				float[] values = new float[9];
				getMatrix().getValues(values);
				drawnScales.add(values[0]);
			}
		}, new Paint[] {new Paint(), new Paint(), new Paint()}, null);
		// Exactly two bitmaps are expected, and both must be drawn at x scale -1.
		assertEquals(Arrays.asList(-1f, -1f), drawnScales);
	}
}

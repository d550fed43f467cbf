/*
 * Tests three parts of sprite animation: AnimationLibrary parsing a raw file whose number lists
 * use ", " separators, Animation2 advancing one frame per elapsed duration on the game clock, and
 * TileCutter cutting the tile of a chosen frame index.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The sprites' animations: the library file that lists them, their frame timing and the tiles cut for them. */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

	/**
	 * Builds a one-animation fixture named "a" from the given frame x and y lists, a single 0
	 * entry and a single frame duration. The trailing 1, 0 and 1f are passed unchanged to the
	 * constructor.
	 */
	private static Animation2 animation(Integer[] xs, Integer[] ys, Integer duration) {
		return new Animation2("a", new ArrayList(Arrays.asList(xs)), new ArrayList(Arrays.asList(ys)),
				new ArrayList(Arrays.asList(0)), new ArrayList(Arrays.asList(duration)), 1, 0, 1f);
	}

	@Test
	public void theLibraryReadsFramesWrittenWithASpaceAfterTheComma() {
		// Wraps the application context so that openRawResource returns the text below for any ID.
		// This lets the test supply the file content itself.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				Resources base = super.getResources();
				return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						// Two animations, a and b. The test expects a's first list, "1, 2", to be
						// parsed as frame xs [1, 2].
						return new ByteArrayInputStream("a\n1, 2\n0, 0\n100, 100\n1\n0\n0, 0\nb\n3\n0\n100\n1\n0\n0\n".getBytes());
					}
				};
			}
		};
		// getInstance is called first so the static list exists. The list is cleared before and
		// after, so other tests see no leftovers.
		AnimationLibrary.getInstance();
		AnimationLibrary.getAnimations().clear();
		AnimationLibrary.getInstance().loadAnimations(R.raw.anim, context, 1f);
		assertEquals(2, AnimationLibrary.getAnimations().size());
		assertEquals(Arrays.asList(1, 2), AnimationLibrary.getAnimation(0).getFrameXs());
		AnimationLibrary.getAnimations().clear();
	}

	@Test
	public void eachFrameShowsForItsOwnDuration() throws InterruptedException {
		Animation2 loop = animation(new Integer[] {0, 1, 2}, new Integer[] {0}, 200);
		// Each round starts the clock, waits 300 ms (more than one 200 ms frame, less than two),
		// advances and pauses the clock. So each advance moves exactly one frame: x goes 0→1, then
		// 1→2.
		for (int step = 1; step <= 2; step++) {
			GameClock.beginSetup();
			GameClock.getGameTime();
			Thread.sleep(300);
			loop.advance();
			GameClock.pause();
			assertEquals(step, loop.getCurrentX());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tiles' pixels compared
	public void tileOneIsCutAtTheLastFrame() {
		Context context = RuntimeEnvironment.getApplication();
		// Index 0 of a one-frame animation at (5, 3) must give the same pixels as index 1 of an
		// animation whose second frame is (5, 3). This shows the index picks the frame that is
		// cut.
		assertTrue(TileCutter.cutTile(context, R.raw.sprite, animation(new Integer[] {5}, new Integer[] {3}, 100), 0)
				.sameAs(TileCutter.cutTile(context, R.raw.sprite, animation(new Integer[] {0, 5}, new Integer[] {0, 3}, 100), 1)));
	}
}

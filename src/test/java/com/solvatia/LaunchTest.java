/*
 * Runs a full cold launch and checks what the player first sees. start asserts that the save is
 * loaded and a new game is allowed. It then prints the visible texts of the window and writes a
 * PNG of it. Finally it requires the New Game label among those texts and the EULA screen started
 * for a result.
 */
package com.solvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.pelbevan.lib.android.eula.EulaActivity;
import com.pelbevan.standin.EulaServer;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: with the EULA page served, the launcher activity loads, shows its menu and starts the EULA screen (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class LaunchTest {

	@Test
	public void theLauncherLoadsAndShowsTheMenu() throws Exception {
		EulaServer server = new EulaServer();
		// The server is stopped in finally, so a failed assertion leaves no listener behind for
		// later tests.
		try {
			start();
		} finally {
			server.stop();
		}
	}

	private static void start() throws Exception {
		GameMenu2 menu = Host.launchMenu();
		assertTrue(GameActivity.getInstance().isSaveState(DataState.DATA_LOADED));
		assertTrue(menu.newGameAllowed);
		View root = menu.getWindow().getDecorView();
		StringBuilder screen = new StringBuilder();
		describe(root, screen);
		System.out.println("Screen of " + menu.getClass().getName() + ":\n" + screen);
		// The decor view was laid out at the configured 640x360 dp landscape size; a zero width or
		// height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and its target folder must already exist
		// or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The brackets match the way describe writes a Button, so a plain TextView with the same
		// text would not pass.
		assertTrue(screen.toString().contains("[" + ((Button) menu.findViewById(R.id.ButtonNewGame)).getText() + "]"));
		String eula = Host.startedForResult(menu).intent.getComponent().getClassName();
		System.out.println("Started: " + eula);
		assertEquals(EulaActivity.class.getName(), eula);
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
	}
}

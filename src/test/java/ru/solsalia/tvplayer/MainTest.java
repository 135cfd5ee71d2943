/*
 * Robolectric tests for the launcher screen. Starting it must copy three bundled assets into the
 * app data folder byte for byte. Its menu must show an about dialog and then finish the activity,
 * and each button must start its screen or show a toast. The radio and TV test classes reuse the
 * static helpers launch and openFromMain, so they reach their screens through the main screen's
 * buttons as a user would.
 */
package ru.solsalia.tvplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Запускает активность, которую AndroidManifest.xml объявляет как LAUNCHER. */
	static main launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The class is resolved from the manifest's launch intent, so the tests fail if the
		// manifest stops declaring main or a subclass as launcher; asSubclass throws
		// ClassCastException for any other class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> activity = Class.forName(launch.getComponent().getClassName());
		return (main) Robolectric.buildActivity(activity.asSubclass(main.class), launch).setup().get();
	}

	/** Нажимает кнопку главного экрана и запускает открытый ею экран. */
	static <T extends Activity> T openFromMain(int buttonId, Class<T> screen) throws Exception {
		main home = launch();
		home.findViewById(buttonId).performClick();
		// The click only queues an intent, which getNextStartedActivity pops without starting, so
		// the target screen is built here with that same intent and any extras the button put in
		// it.
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void startShowsMainScreenAndCopiesAssets() throws Exception {
		// Папку данных приложения создаёт установщик
		File dataDir = new File("/data/data/ru.solsalia.tvplayer");
		// Deleting the three files first means the byte comparison below can only pass on copies
		// written by this launch.
		dataDir.mkdirs();
		String[] assets = { "player.swf", "jwplayer.js", "pic1.jpg" };
		for (String name : assets) {
			new File(dataDir, name).delete();
		}
		main activity = launch();
		assertNotNull(activity.findViewById(R.id.TvButton));
		for (String name : assets) {
			try (InputStream asset = activity.getAssets().open(name)) {
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(dataDir, name).toPath()));
			}
		}
	}

	@Test
	public void menuShowsAboutAndQuits() throws Exception {
		main activity = launch();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Online TV Radio Player"));
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog is dismissed through a message posted to the main looper, so the looper must
		// be drained before isShowing turns false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.quit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		main activity = launch();
		assertEquals("ТВ", ((TextView) activity.findViewById(R.id.TvButton)).getText().toString());
		// Each click queues one intent and getNextStartedActivity pops it, so every check must
		// directly follow its own click.
		activity.findViewById(R.id.TvButton).performClick();
		assertEquals(TvActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.RadioButton).performClick();
		assertEquals(RadioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.SettingButton).performClick();
		assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The favourites button starts no screen; only a toast is expected.
		activity.findViewById(R.id.FavoriteButton).performClick();
		assertEquals("Здесь скоро будет список избранных каналов", ShadowToast.getTextOfLatestToast());
	}
}

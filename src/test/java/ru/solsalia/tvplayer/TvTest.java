/*
 * Robolectric tests for the TV screen and the player page it opens, reached through the main
 * screen's TV button. They cover the channel list with titles, descriptions and icons, and genre
 * filtering. They also cover what a channel click starts: either a player screen whose WebView
 * gets an HTML page built from the stored embedding preference, or a browser view intent for a
 * web-page channel. The settings test checks that the preference screen stores the picked method
 * under the key the player screen reads.
 */
package ru.solsalia.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TvTest {

	private static TvActivity openTv() throws Exception {
		return MainTest.openFromMain(R.id.TvButton, TvActivity.class);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ListView chanels(TvActivity tv) {
		return (ListView) tv.findViewById(R.id.listChanelsTv);
	}

	private static Intent clickChanel(TvActivity tv, int position) {
		ListView list = chanels(tv);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns the queued intent without starting it, so callers can inspect it or build the
		// target screen themselves.
		return shadowOf(tv).getNextStartedActivity();
	}

	/** Открывает канал с плеером при выбранном в настройках способе встраивания и отдаёт страницу. */
	private static String playerPage(String typeSwfObject) throws Exception {
		TvActivity tv = openTv();
		if (typeSwfObject != null) {
			// Written before the channel click so the player screen, built afterwards, reads the
			// new value at setup; commit writes synchronously.
			PreferenceManager.getDefaultSharedPreferences(tv).edit()
					.putString(tv.getString(R.string.type_swf_object), typeSwfObject).commit();
		}
		TvChanelFlashActivity flash = Robolectric.buildActivity(TvChanelFlashActivity.class, clickChanel(tv, 0)).setup().get();
		WebView web = (WebView) flash.findViewById(R.id.webViewFlashTvKanal);
		// The page is handed over as data with a base URL, so it is read back from the last such
		// load rather than from a fetched address.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void settingsStoreThePickedChoice() throws Exception {
		Prefs prefs = MainTest.openFromMain(R.id.SettingButton, Prefs.class);
		// Idling the main looper lets posted UI work finish before the list and then the dialog
		// are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = prefs.getListView();
		// Row 0 is the embedding choice; its dialog lists three methods, and item 2 stores the
		// value SWFObject under the type_swf_object key.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(3, choice.getListView().getCount());
		shadowOf(choice).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(choice.isShowing());
		assertEquals("SWFObject", PreferenceManager.getDefaultSharedPreferences(prefs)
				.getString(prefs.getString(R.string.type_swf_object), ""));
	}

	@Test
	public void tvListShowsAllChanelsWithIcons() throws Exception {
		TvActivity tv = openTv();
		assertEquals("Каналов в выбранном жанре: 6", text(tv.getWindow().getDecorView(), R.id.textZagolovokTv));
		ListView list = chanels(tv);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Музыка ТВ", text(row, R.id.text1));
		assertEquals("Музыкальные клипы круглые сутки", text(row, R.id.text2));
		// getCreatedFromResId tells which drawable resource the icon was loaded from.
		assertEquals(R.drawable.fmusic, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		// У "Новый канал" нет своей картинки
		View noIcon = list.getAdapter().getView(3, null, list);
		assertEquals("Новый канал", text(noIcon, R.id.text1));
		// A channel without its own picture falls back to about_ico.
		assertEquals(R.drawable.about_ico, shadowOf(((ImageView) noIcon.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void genrePickShowsOnlyItsChanels() throws Exception {
		TvActivity tv = openTv();
		tv.findViewById(R.id.style_button_tv).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(tv.tv_styles_rus.length, dialog.getListView().getCount());
		// Genre 1 is music, which leaves two channels with the second being the ocean channel;
		// genre 4 leaves none.
		assertEquals("Музыка", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Каналов в выбранном жанре: 2", text(tv.getWindow().getDecorView(), R.id.textZagolovokTv));
		ListView list = chanels(tv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Океан ТВ", text(list.getAdapter().getView(1, null, list), R.id.text1));

		tv.findViewById(R.id.style_button_tv).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(4); // Спорт: каналов нет
		assertEquals("Каналов в выбранном жанре: 0", text(tv.getWindow().getDecorView(), R.id.textZagolovokTv));
		assertEquals(0, chanels(tv).getAdapter().getCount());
	}

	@Test
	public void playerChanelLoadsChosenPageAndBlanksOnPause() throws Exception {
		TvActivity tv = openTv();
		Intent intent = clickChanel(tv, 0);
		assertEquals(TvChanelFlashActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TvChanelFlashActivity> flash = Robolectric.buildActivity(TvChanelFlashActivity.class, intent).setup();
		WebView web = (WebView) flash.get().findViewById(R.id.webViewFlashTvKanal);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The script and player paths point at the file server, while file and streamer are
		// replaced by the channel's stream name and server.
		assertTrue(page.contains("<script type=\"text/javascript\" src=\"http://tvplayer-files.example/flash/jwplayer.js\">"));
		assertTrue(page.contains("flashplayer: \"http://tvplayer-files.example/flash/player.swf\""));
		assertTrue(page.contains("file: \"fmusic\""));
		assertTrue(page.contains("streamer: \"http://tv.tvplayer.example/live\""));
		// No placeholder token may survive the substitution.
		assertFalse(page.contains("_FILE") || page.contains("_STREAMER_"));
		// On pause the WebView must be loaded with a single space, which blanks the embedded
		// player.
		flash.pause();
		assertEquals(" ", shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void settingsChoicePicksThePlayerPage() throws Exception {
		// Each stored choice yields its own markup: an embedder setup call, a plain embed element
		// with file and streamer in flashvars, or a loader script followed by an embedSWF call.
		assertTrue(playerPage("JW Embedder (по умолчанию)").contains("jwplayer(\"player\").setup"));
		String simple = playerPage("Simple embed code");
		assertTrue(simple.contains("<embed src=\"http://tvplayer-files.example/flash/player.swf\""));
		// The ampersand between flashvars entries appears HTML-escaped inside the attribute.
		assertTrue(simple.contains("flashvars=\"file=fmusic&amp;streamer=http://tv.tvplayer.example/live"));
		String swfobject = playerPage("SWFObject");
		assertTrue(swfobject.contains("src=\"http://tvplayer-files.example/flash/swfobject.js\""));
		assertTrue(swfobject.contains("swfobject.embedSWF(\"http://tvplayer-files.example/flash/player.swf\""));
		assertFalse(swfobject.contains("_FILE") || swfobject.contains("_STREAMER_"));
	}

	@Test
	public void urlChanelOpensInBrowser() throws Exception {
		// Position 4 holds a web-page channel, so the click yields an ACTION_VIEW intent with its
		// page address instead of the player screen.
		Intent intent = clickChanel(openTv(), 4);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://tdk.tvplayer.example/online.html", intent.getDataString());
	}
}

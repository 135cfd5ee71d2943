/*
 * Robolectric tests for the radio screen, reached through the main screen's radio button. Every
 * MediaPlayer is made strict about call order. Media info or exceptions registered per address
 * decide how a station behaves: how long preparation takes, whether opening fails, or when a
 * stream error fires. Time advances only by idling the main looper. That is how the tests observe
 * the delay of about five seconds before a picked station gets a player, the buffering dialog, the
 * play/stop toggle, the volume bar and the error toasts.
 */
package ru.solsalia.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * The address behind list position 0, the news station; the media info and exceptions below
	 * are keyed by it.
	 */
	private static final String NEWS_FM = "http://radio.tvplayer.example/news";

	/** Как на устройстве: вызов не в том состоянии плеера роняет приложение. */
	@Before
	public void strictPlayers() {
		// Set before each test so it applies to players the activity creates later; ASSERT turns a
		// call in the wrong state into a test failure instead of a silent no-op.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
	}

	private static RadioActivity openRadio() throws Exception {
		return MainTest.openFromMain(R.id.RadioButton, RadioActivity.class);
	}

	private static String text(RadioActivity radio, int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	/** Что медиасистема устройства знает об адресе станции. */
	private static DataSource station(RadioActivity radio, String address) {
		// Builds the same DataSource key the shadow derives when a Uri is set on a player, so the
		// registered info or exception matches that station.
		return DataSource.toDataSource(radio, Uri.parse(address));
	}

	private static void pick(RadioActivity radio, int position) {
		ListView list = (ListView) radio.findViewById(R.id.listChanelsRadio);
		// performItemClick needs a row view; a fresh one from the adapter serves, and the position
		// doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void wait(int millis) {
		// Advances the main looper's clock, running every posted or delayed task that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Выбирает "Новости FM" и ждёт конца буферизации. */
	private static RadioActivity playNewsFm(MediaInfo info) throws Exception {
		RadioActivity radio = openRadio();
		ShadowMediaPlayer.addMediaInfo(station(radio, NEWS_FM), info);
		pick(radio, 0);
		// Five seconds covers the delay before the player is created; with preparation delay 0 the
		// station is started by then, while -1 leaves the player preparing.
		wait(5000);
		return radio;
	}

	@Test
	public void radioListShowsAllStations() throws Exception {
		RadioActivity radio = openRadio();
		// With no genre chosen, all five stations are listed, nothing plays and the volume starts
		// at 50.
		assertEquals("Станций в выбранном жанре: 5", text(radio, R.id.textZagolovokRadio));
		assertEquals("Сейчас играет: - ", text(radio, R.id.textNowPlaing));
		assertEquals("Громкость: 50", text(radio, R.id.textVolume));
		ListView list = (ListView) radio.findViewById(R.id.listChanelsRadio);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Новости FM", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void genrePickShowsOnlyItsStations() throws Exception {
		RadioActivity radio = openRadio();
		radio.findViewById(R.id.style_button_radio).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog offers every genre name; position 6 is news, which keeps two stations in
		// their original order, the second being the city station.
		assertEquals(radio.radio_styles_rus.length, dialog.getListView().getCount());
		assertEquals("Новости", dialog.getListView().getAdapter().getItem(6));
		shadowOf(dialog).clickOnItem(6);
		assertEquals("Станций в выбранном жанре: 2", text(radio, R.id.textZagolovokRadio));
		ListView list = (ListView) radio.findViewById(R.id.listChanelsRadio);
		assertEquals("Городское радио", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		radio.findViewById(R.id.style_button_radio).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(10); // Спорт: станций нет
		// A genre without stations gives an empty adapter and a count of 0 rather than an error.
		assertEquals("Станций в выбранном жанре: 0", text(radio, R.id.textZagolovokRadio));
		assertEquals(0, ((ListView) radio.findViewById(R.id.listChanelsRadio)).getAdapter().getCount());
	}

	@Test
	public void pickedStationPlaysAfterBuffering() throws Exception {
		RadioActivity radio = openRadio();
		// An hour-long stream whose preparation finishes 100 ms after it begins.
		ShadowMediaPlayer.addMediaInfo(station(radio, NEWS_FM), new MediaInfo(3600000, 100));
		pick(radio, 0);
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(buffering.isShowing());
		assertEquals("Буфферизация...", shadowOf((ProgressDialog) buffering).getMessage().toString());
		// At 4900 ms no player exists yet. The extra 300 ms passes creation at 5000 ms and
		// preparation done at 5100 ms, so the player is started by 5200 ms.
		wait(4900);
		assertNull(radio.mediaPlayer);
		wait(300);
		assertEquals(State.STARTED, shadowOf(radio.mediaPlayer).getState());
		assertEquals(station(radio, NEWS_FM), shadowOf(radio.mediaPlayer).getDataSource());
		// Volume 50 on the 0–100 bar becomes 0.5 on the player's 0–1 scale.
		assertEquals(0.5f, shadowOf(radio.mediaPlayer).getLeftVolume(), 0.001f);
		assertFalse(buffering.isShowing());
		assertEquals("Сейчас играет: Новости FM", text(radio, R.id.textNowPlaing));
	}

	@Test
	public void playStopReleasesAndPlaysAgain() throws Exception {
		RadioActivity radio = playNewsFm(new MediaInfo(3600000, 0));
		MediaPlayer first = radio.mediaPlayer;
		radio.findViewById(R.id.play_stop_button).performClick();
		// Stopping releases the player, state END, while the label marks the station as paused;
		// the next press therefore has to create a fresh player.
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals("Сейчас играет: Новости FM (пауза)", text(radio, R.id.textNowPlaing));

		radio.findViewById(R.id.play_stop_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A restart is expected to be playing within 500 ms, well before the delay that follows a
		// pick from the list.
		wait(500);
		assertEquals(State.STARTED, shadowOf(radio.mediaPlayer).getState());
		assertEquals(station(radio, NEWS_FM), shadowOf(radio.mediaPlayer).getDataSource());
		assertEquals("Сейчас играет: Новости FM", text(radio, R.id.textNowPlaing));
	}

	@Test
	public void playStopAfterGenreChangeKeepsPickedStation() throws Exception {
		RadioActivity radio = playNewsFm(new MediaInfo(3600000, 0));
		radio.findViewById(R.id.style_button_radio).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(8); // Рок
		// The rock genre replaces the list, yet play/stop still refers to the station picked
		// earlier, not to whatever now sits at that position.
		radio.findViewById(R.id.play_stop_button).performClick();
		assertEquals("Сейчас играет: Новости FM (пауза)", text(radio, R.id.textNowPlaing));
		radio.findViewById(R.id.play_stop_button).performClick();
		wait(500);
		assertEquals(station(radio, NEWS_FM), shadowOf(radio.mediaPlayer).getDataSource());
		assertEquals("Сейчас играет: Новости FM", text(radio, R.id.textNowPlaing));
	}

	@Test
	public void closingBeforeDelayStartsNoPlayer() throws Exception {
		// Built directly because only the delayed start matters; destroying the screen before the
		// delay runs out must cancel the pending player creation.
		ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class).setup();
		pick(screen.get(), 0);
		screen.pause().stop().destroy();
		wait(5000);
		assertNull(screen.get().mediaPlayer);
	}

	@Test
	public void seekBarSetsVolume() throws Exception {
		RadioActivity radio = playNewsFm(new MediaInfo(3600000, 0));
		((SeekBar) radio.findViewById(R.id.seekBar)).setProgress(30);
		// Progress 30 gives both channels 0.3, and the label follows.
		assertEquals(0.3f, shadowOf(radio.mediaPlayer).getLeftVolume(), 0.001f);
		assertEquals(0.3f, shadowOf(radio.mediaPlayer).getRightVolume(), 0.001f);
		assertEquals("Громкость: 30", text(radio, R.id.textVolume));
	}

	@Test
	public void unopenableAddressShowsPlaybackError() throws Exception {
		RadioActivity radio = openRadio();
		ShadowMediaPlayer.addException(station(radio, NEWS_FM), new IOException("нет потока"));
		ShadowMediaPlayer.addException(station(radio, "http://radio.tvplayer.example/city"), new IllegalArgumentException("плохой адрес"));
		// A failing stream and a bad address, raised as IOException and IllegalArgumentException,
		// must both end in the same toast, a closed buffering dialog and an unchanged now-playing
		// label.
		for (int position = 0; position <= 1; position++) {
			pick(radio, position);
			Dialog buffering = ShadowDialog.getLatestDialog();
			wait(5000);
			assertEquals("Ошибка воспроизведения", ShadowToast.getTextOfLatestToast());
			assertFalse(buffering.isShowing());
			assertEquals("Сейчас играет: - ", text(radio, R.id.textNowPlaing));
		}
	}

	@Test
	public void streamErrorReleasesPlayer() throws Exception {
		MediaInfo info = new MediaInfo(3600000, 0);
		// One second into playback the shadow fires an unknown error with an IO extra; waiting
		// 1500 ms passes that offset.
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		RadioActivity radio = playNewsFm(info);
		wait(1500);
		assertEquals("Ошибка воспроизведения потока", ShadowToast.getTextOfLatestToast());
		// The error handler must release the player and clear the field.
		assertNull(radio.mediaPlayer);
	}

	@Test
	public void streamFailingWhileBufferingClosesDialog() throws Exception {
		// Preparation delay -1 keeps the player preparing, so the dialog stays open until the
		// error is fired by hand.
		RadioActivity radio = playNewsFm(new MediaInfo(3600000, -1));
		Dialog buffering = ShadowDialog.getLatestDialog();
		assertTrue(buffering.isShowing());
		shadowOf(radio.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals("Ошибка воспроизведения потока", ShadowToast.getTextOfLatestToast());
		assertFalse(buffering.isShowing());
		assertNull(radio.mediaPlayer);
	}

	@Test
	public void stationStillBufferingShowsErrorBuffering() throws Exception {
		// Подготовка не кончается: станция так и не начинает играть
		RadioActivity radio = playNewsFm(new MediaInfo(3600000, -1));
		// The listener is read from the framework field so buffering updates can be delivered
		// directly while the player is still preparing.
		MediaPlayer.OnBufferingUpdateListener listener =
				ReflectionHelpers.getField(radio.mediaPlayer, "mOnBufferingUpdateListener");
		// Up to MAX_BUFFERING_UPDATES_AT_PREPARING_STATE updates while preparing are tolerated
		// without any toast.
		for (int update = 1; update <= radio.MAX_BUFFERING_UPDATES_AT_PREPARING_STATE; update++) {
			listener.onBufferingUpdate(radio.mediaPlayer, update);
		}
		assertNull(ShadowToast.getLatestToast());
		// One update beyond the limit gives up: an error toast, the player reset to IDLE and the
		// dialog closed.
		listener.onBufferingUpdate(radio.mediaPlayer, 16);
		assertEquals("Error buffering", ShadowToast.getTextOfLatestToast());
		assertEquals(State.IDLE, shadowOf(radio.mediaPlayer).getState());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After that give-up, play/stop leaves no player at all.
		radio.findViewById(R.id.play_stop_button).performClick();
		assertNull(radio.mediaPlayer);
	}
}

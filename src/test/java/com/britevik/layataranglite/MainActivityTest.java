/*
 * Robolectric tests that drive MainActivity through StartApp.host, which copies the two tables
 * into the files folder, binds PdService and builds the activity. Each test clicks buttons, picks
 * spinner items or sends matra floats through PdBase, then checks the grid, the counters, the beat
 * image, the toasts and the queue files the activity writes. The helpers read all of these back.
 * @Before resets the static ad counter and then hosts a fresh activity, so every test starts from
 * the sample tables.
 */
package com.britevik.layataranglite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.core.PdBase;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each thing the screen does, through MainActivity as the app wires it: the sample
 * tables in the files folder and the PdService binding, as the start does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so preferencesOutliveARestart can pause, stop and destroy the first activity before it
	 * hosts a second one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws IOException {
		// adCounter is static, so it is zeroed before hosting;
		// thirdCountedActionShowsTheInterstitial expects exactly 1 once start-up is done.
		MainActivity.adCounter = 0;
		// setup runs the activity through create, start and resume, so the grid, spinners and ad
		// load are in place before any test.
		controller = StartApp.host("src/test/resources");
		activity = controller.get();
	}

	/**
	 * Passing a null convertView makes the adapter inflate a fresh cell, so the text comes from
	 * the adapter for that position rather than from an on-screen view.
	 */
	private String cell(int position, int id) {
		GridView grid = activity.findViewById(R.id.gridviewbol);
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id))
				.getText().toString().trim();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Yields the drawable's resource id through its shadow, so a test can compare it with
	 * R.drawable ids such as c1 or w1.
	 */
	private int beatImage() {
		ImageView image = activity.findViewById(R.id.imageView1);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads a file the activity wrote in its files folder, such as qlist.txt, using the default
	 * charset.
	 */
	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	/**
	 * The click is expected to show the settings dialog, which is then the latest dialog
	 * Robolectric recorded.
	 */
	private Dialog openSettings() {
		activity.findViewById(R.id.btnsettings).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Running the pending main-looper tasks lets the spinner's selection callback finish
		// before the test asserts on its effects.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startShowsTaalZero() {
		GridView grid = activity.findViewById(R.id.gridviewbol);
		// With TinTal at the first laya there are 16 cells in 8 columns, which makes two rows.
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals(8, grid.getNumColumns());
		// The grid starts in script 1; settingsStepBpmAndHandBackScriptAndTempo switches it to
		// script 0, where the same bol reads Dha.
		assertEquals("\u0927\u093E", cell(0, R.id.grid_item_label));
		assertEquals("x", cell(0, R.id.grid_item_header));
		assertEquals("1/16", text(R.id.textmatracnt));
		assertEquals("1/1", text(R.id.textavartancnt));
		assertEquals(R.drawable.c1, beatImage());
		assertEquals(7, ((Spinner) activity.findViewById(R.id.spinnerlaya)).getAdapter().getCount());
		assertEquals("TinTal", ((Spinner) activity.findViewById(R.id.spinnertaal)).getSelectedItem());
		assertTrue(text(R.id.litetext).startsWith("Get LayaTarang"));
		assertTrue(StartApp.service.isRunning());
	}

	@Test
	public void taalChoiceRebuildsGridAndStopsPlayback() {
		// Playback starts first so the test can check that changing the taal turns play off.
		activity.findViewById(R.id.btnplay).performClick();
		select(R.id.spinnertaal, 1);
		GridView grid = activity.findViewById(R.id.gridviewbol);
		// Spinner position 1 is Rupak (see preferencesOutliveARestart): 7 cells in 7 columns,
		// header o and image w1.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(7, grid.getNumColumns());
		assertEquals("o", cell(0, R.id.grid_item_header));
		assertEquals("1/7", text(R.id.textmatracnt));
		assertEquals(R.drawable.w1, beatImage());
		assertFalse(((ToggleButton) activity.findViewById(R.id.btnplay)).isChecked());
	}

	@Test
	public void layaChoiceAddsLayakariAndRefusesAboveThree() throws IOException {
		activity.findViewById(R.id.btnplay).performClick();
		// Laya position 1 doubles the grid from 16 to 32 cells and shows two avartans, 1/2.
		select(R.id.spinnerlaya, 1);
		assertEquals(32, ((GridView) activity.findViewById(R.id.gridviewbol)).getAdapter().getCount());
		assertEquals("1/2", text(R.id.textavartancnt));
		assertTrue(activity.findViewById(R.id.btnavrsettings).isEnabled());
		assertTrue(((ToggleButton) activity.findViewById(R.id.btnplay)).isChecked());
		// After bol 16 an sqavar 1 marker follows, and the next bols come 500 ms apart instead of
		// 1000, half the first avartan's spacing.
		assertTrue(read("qlist.txt").contains("1000 playdha 16;0 sqavar 1;500 playdhin 17;"));

		// Position 5 is refused: the selection goes back to 1 and a toast explains.
		select(R.id.spinnerlaya, 5);
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerlaya)).getSelectedItemPosition());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Selected Laya is not available"));
	}

	@Test
	public void playWritesQueuesAndStopResets() throws IOException {
		ToggleButton play = activity.findViewById(R.id.btnplay);
		play.performClick();
		// Each entry reads delay, message, bol index. At 60 bpm the bols are 1000 ms apart, the
		// first is at 0, and a bare trailing 1000; closes the cycle.
		assertTrue(read("qlist.txt").startsWith("0 playdha 0;1000 playdhin 1;1000 playdhin 2;"));
		assertTrue(read("qlist.txt").endsWith("1000 playdha 15;1000;"));
		assertTrue(read("qlistmet.txt").startsWith("0 playghung 1;1000 playghung 1;0 sqlist 1;"));
		// one clap a beat: the blank part after the trailing bar is no beat
		assertEquals(16, read("qlistmet.txt").split("playghung").length - 1);
		// A matra is sent first so that stopping has a moved position to reset back to 1/16, c1
		// and cell 0.
		PdBase.sendFloat("matra", 1);
		play.performClick();
		assertEquals("1/16", text(R.id.textmatracnt));
		assertEquals(R.drawable.c1, beatImage());
		assertEquals(0, ((GridView) activity.findViewById(R.id.gridviewbol)).getSelectedItemPosition());

		// Only TinTal may play, so pressing play on Rupak leaves the button unchecked and shows a
		// toast.
		select(R.id.spinnertaal, 1);
		play.performClick();
		assertFalse(play.isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Only TinTal can be played"));
	}

	@Test
	public void matraMessagesMoveSelectionCountersAndImage() {
		// At laya 1 there are 32 cells, so the selection can run past one avartan of 16.
		select(R.id.spinnerlaya, 1);
		activity.findViewById(R.id.btnplay).performClick();
		PdBase.sendFloat("matra", 1);
		GridView grid = activity.findViewById(R.id.gridviewbol);
		assertEquals(1, grid.getSelectedItemPosition());
		assertEquals("2/16", text(R.id.textmatracnt));
		assertEquals(R.drawable.c2, beatImage());
		// Together with the first matra this makes 16 in all: the selection reaches cell 16, the
		// matra counter wraps to 1/16 and the avartan counter moves to 2/2.
		for (int i = 0; i < 15; i++)
			PdBase.sendFloat("matra", 1);
		assertEquals(16, grid.getSelectedItemPosition());
		assertEquals("1/16", text(R.id.textmatracnt));
		assertEquals("2/2", text(R.id.textavartancnt));
	}

	@Test
	public void settingsStepBpmAndHandBackScriptAndTempo() throws IOException {
		activity.findViewById(R.id.btnplay).performClick();
		Dialog dialog = openSettings();
		TextView bpm = dialog.findViewById(R.id.textbpm);
		assertEquals("\u2669=60", bpm.getText().toString());
		assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinnerbolscript)).getSelectedItemPosition());
		// Each click on btnp5 adds 5 to the tempo, so 60 becomes 65.
		dialog.findViewById(R.id.btnp5).performClick();
		assertEquals("\u2669=65", bpm.getText().toString());
		// Eight clicks of minus 5 from 65 would give 25, but the display stops at 30, so 30 is the
		// floor.
		for (int i = 0; i < 8; i++)
			dialog.findViewById(R.id.btnm5).performClick();
		assertEquals("\u2669=30", bpm.getText().toString());
		// Nineteen clicks of plus 5 from 30 would give 125, but the display stops at 120, so 120
		// is the ceiling.
		for (int i = 0; i < 19; i++)
			dialog.findViewById(R.id.btnp5).performClick();
		assertEquals("\u2669=120", bpm.getText().toString());
		((Spinner) dialog.findViewById(R.id.spinnerbolscript)).setSelection(0);
		dialog.findViewById(R.id.btndlgok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Dha", cell(0, R.id.grid_item_label));
		// Pressing OK hands both values back: script 0 gives Dha, and at 120 bpm the bols are
		// 60000 / 120 = 500 ms apart.
		assertTrue(read("qlist.txt").startsWith("0 playdha 0;500 playdhin 1;"));
	}

	@Test
	public void avartanSettingsAreRefused() {
		activity.findViewById(R.id.btnavrsettings).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Setting of number of avartans"));
	}

	@Test
	public void preferencesOutliveARestart() throws IOException {
		select(R.id.spinnertaal, 1);
		select(R.id.spinnerlaya, 2);
		Dialog dialog = openSettings();
		dialog.findViewById(R.id.btnp5).performClick();
		dialog.findViewById(R.id.btngorc).performClick();
		dialog.findViewById(R.id.btndlgok).performClick();
		// The first activity is torn down completely so that only saved preferences can carry the
		// choices into the next one.
		controller.pause().stop().destroy();

		// start() resets the ad counter again and hosts a new activity from the same tables.
		start();
		assertEquals("Rupak", ((Spinner) activity.findViewById(R.id.spinnertaal)).getSelectedItem());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerlaya)).getSelectedItemPosition());
		dialog = openSettings();
		assertEquals("\u2669=65", ((TextView) dialog.findViewById(R.id.textbpm)).getText().toString());
		// The gorc toggle was clicked before OK, and the new dialog shows it unchecked.
		assertFalse(((ToggleButton) dialog.findViewById(R.id.btngorc)).isChecked());
	}

	@Test
	public void callsStopAudioAndIdleStartsIt() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the shadow's call state notifies the activity's call listener: ringing stops the
		// service's audio and idle starts it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(StartApp.service.isRunning());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(StartApp.service.isRunning());
	}

	@Test
	public void thirdCountedActionShowsTheInterstitial() {
		// the ad loaded in onResume counted once
		assertEquals(1, MainActivity.adCounter);
		// a play counts twice: the third shows the loaded ad, and the one loaded after it closes
		// counts again
		activity.findViewById(R.id.btnplay).performClick();
		assertEquals(4, MainActivity.adCounter);
	}

	@Test
	public void liteSettingsUndoTempoDragAndMetronome() {
		Dialog dialog = openSettings();
		SeekBar bar = dialog.findViewById(R.id.bpmBar);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(30, bar.getProgress());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not available in the lite version."));
		ToggleButton metronome = dialog.findViewById(R.id.btnmetronome);
		// The toast from the seek bar is cleared, so the next assertion sees only the toast raised
		// by the metronome click.
		ShadowToast.reset();
		metronome.performClick();
		assertTrue(metronome.isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not available in the lite version."));
	}

	@Test
	public void queueGivesRemainderToLastBolOfABeatAndSLengthensTheBolBefore() throws IOException {
		// A temporary folder holds the sample bols table and a one-taal teka table whose bars are
		// dha S S, dha dhin S and ta.
		File data = Files.createTempDirectory("tables").toFile();
		Files.copy(new File("src/test/resources/ss_bols.txt").toPath(), new File(data, "ss_bols.txt").toPath());
		Files.write(new File(data, "ss_teka.txt").toPath(),
				"TinTal\ndha S S | dha dhin S | ta\n0 1 2\n0 5 5\n".getBytes("UTF-8"));
		// Rehosting replaces the activity but leaves controller unchanged, which this test does
		// not use.
		activity = StartApp.host(data.getPath()).get();
		activity.findViewById(R.id.btnplay).performClick();
		// First beat: S S extends dha to the full 1000. Second beat has three slots: dha gets 1000
		// / 3 = 333, and dhin, the last bol with the trailing S, gets the remainder 1000 - 333 =
		// 667.
		assertEquals("0 playdha 0;1000 playdha 1;333 playdhin 2;667 playta 3;0 sqavar 1;1000;", read("qlist.txt"));
	}
}

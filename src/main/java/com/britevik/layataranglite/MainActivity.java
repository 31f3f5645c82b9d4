/*
 * Drives a rhythm-cycle practice screen built on Pure Data. onCreate unpacks a raw zip resource
 * into the app's files directory, passes that directory to the native decodeFiles, then loads the
 * bol and theka tables into EntryLoader and TalaLookup. Spinner choices feed buildSequence, which
 * sets the grid text and currentBols; writeQueueFiles turns currentBols into timed qlist.txt and
 * qlistmet.txt files that the patch reloads on a "loadqlist" bang. After PdService binds, each
 * "matra" float from the patch advances the grid highlight, the counters and the beat image.
 * Playback state lives in static fields shared by the listeners, the settings callback and the
 * preferences code.
 */
package com.britevik.layataranglite;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.PdListener;
import org.puredata.core.utils.IoUtils;

public class MainActivity extends Activity {
	private InterstitialAd interstitialAd;
	/**
	 * Shared by the settings dialog callback, writeQueueFiles and the preference load and save;
	 * onCreate resets them before loadPreferences overrides them.
	 */
	private static boolean isMetronome, isGhung, isPlayMode;
	private static int bpm, scriptIndex;
	protected static int layaId;
	/**
	 * Indexed by scriptIndex to choose the EntryLoader column the grid is translated into;
	 * onCreate sets scriptIndex to 1, so textColumn is used until the settings change it.
	 */
	private static int scriptColumns[] = { EntryLoader.bolColumn,
			EntryLoader.textColumn, EntryLoader.symbolColumn };
	/**
	 * matraIndex counts matra ticks since playback started; matrasPerTaal is the number of theka
	 * parts, stepsPerCycle the grid cells in one full pass, and avartanCount the number of cycles
	 * in that pass.
	 */
	protected static int matraIndex = 0, taalId = 0, stepsPerCycle = 0,
			matrasPerTaal = 0, avartanIndex = 0, avartanCount = 0;
	/**
	 * Indexed by the value TalaLookup.getSequenceAt returns for the current matra, so that value
	 * must lie in 0..7.
	 */
	private static int beatImageIds[] = { R.drawable.c1, R.drawable.c2,
			R.drawable.c3, R.drawable.c4, R.drawable.w1, R.drawable.w2,
			R.drawable.w3, R.drawable.w4 };
	/**
	 * Cycles through 0..11; advanceAdCounter shows the interstitial when it reaches 3.
	 */
	static int adCounter = 0;
	private PdUiDispatcher dispatcher;
	static Spinner spinnerTaal, spinnerLaya;
	static GridView gridViewBol;
	static ToggleButton playToggle;
	static TextView matraCountText;
	static TextView avartanCountText;
	static ImageView beatImageView;

	static String currentBols = "";

	static {
		// Must run before any instance calls decodeFiles, which is native and bound from this
		// library.
		System.loadLibrary("sscore");
	}

	public native void decodeFiles(String path);

	private static Typeface fontTypeface = null;

	private PdService pdService = null;
	private PhoneStateListener phoneListener;
	/**
	 * On connect, audio is initialized before the patch is opened; an IOException from initAudio
	 * finishes the activity.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			pdService = ((PdService.PdBinder) service).getService();
			try {
				initAudio();
				loadPatchFiles();
			} catch (IOException e) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Unpacks ss_layakari.zip from the files directory into that same directory, then opens
	 * taal_qlist.pd from it. A missing or unreadable zip is only printed, and the patch is still
	 * opened. The two bangs have the patch load its files and its queue.
	 */
	private void loadPatchFiles() throws IOException {
		File dir = getFilesDir();
		String filesPath = getFilesDir().getPath();

		InputStream in = null;
		try {
			in = new FileInputStream(filesPath + "/ss_layakari.zip");
			IoUtils.extractZipResource(in, dir, true);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File patchFile = new File(dir, "taal_qlist.pd");
		PdBase.openPatch(patchFile.getAbsolutePath());

		PdBase.sendBang("loadfiles");
		PdBase.sendBang("loadqlist");
	}

	private void loadPreferences() {
		SharedPreferences prefs = getSharedPreferences(
				"LayaTarangLitePrefsFile", MODE_PRIVATE);

		// Defaults apply when no value is stored yet: 60 bpm, first taal, first laya.
		bpm = prefs.getInt("bpm", 60);
		taalId = prefs.getInt("taalId", 0);
		layaId = prefs.getInt("layaId", 0);

		// Selecting saved positions lets the spinners' listener rebuild the grid for them.
		spinnerLaya.setSelection(layaId);
		spinnerTaal.setSelection(taalId);

		isMetronome = prefs.getBoolean("isMetronome", true);
		isGhung = prefs.getBoolean("isGhung", true);
		isPlayMode = prefs.getBoolean("playMode", true);

	}

	private void updateSettingsButton() {
		boolean isAvailableAsLayakari = false;
		// Laya positions 0, 4, 5 and 6 disable the avartan settings button; any other position,
		// for example 2, enables it.
		switch (layaId) {
		case 0:
		case 4:
		case 5:
		case 6:
			isAvailableAsLayakari = false;
			break;
		default:
			isAvailableAsLayakari = true;
		}
		Button settingsButton = (Button) findViewById(R.id.btnavrsettings);
		settingsButton.setEnabled(isAvailableAsLayakari);
	}

	private void startBackgroundAudio() {
		// Starts audio only once; the intent reopens this activity from the service's
		// notification.
		if (!pdService.isRunning()) {
			Intent intent = new Intent(this, MainActivity.class);
			pdService.startAudio(intent, R.drawable.ic_launcher, "LayaTarang",
					"Return to LayaTarang.");
		}
	}

	/**
	 * Order matters: writeQueueFiles rewrites both queue files and bangs "loadqlist" before
	 * "startplay", so the patch starts on the new queue. The counters reset so the first "matra"
	 * float highlights index 1.
	 */
	private void startPlayback() {
		advanceAdCounter();
		writeQueueFiles();
		PdBase.sendFloat("islooping", 1.0f);
		PdBase.sendBang("startplay");
		PdBase.sendFloat("isStopped", 1.0f);
		matraIndex = 0;
		avartanIndex = 0;

	}

	/**
	 * Resets every display to its first position; taal 1 starts on the w1 image, any other taal on
	 * c1.
	 */
	private void stopPlayback() {
		PdBase.sendFloat("isStopped", 0.0f);
		PdBase.sendFloat("islooping", 0.0f);
		matraIndex = 0;
		matraCountText.setText("1" + "/" + Integer.toString(matrasPerTaal));
		avartanIndex = 0;
		avartanCountText.setText("1" + "/" + Integer.toString(avartanCount));
		if (taalId == 1)
			beatImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.w1));
		else
			beatImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.c1));
		gridViewBol.requestFocusFromTouch();
		gridViewBol.setSelection(0);
	}

	private void savePreferences() {
		SharedPreferences prefs = getSharedPreferences(
				"LayaTarangLitePrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("bpm", bpm);

		editor.putBoolean("isMetronome", isMetronome);
		editor.putBoolean("isGhung", isGhung);
		editor.putBoolean("playMode", isPlayMode);

		editor.putInt("taalId", taalId);
		// The laya is saved from the spinner position, so a rejected selection that was reverted
		// saves the reverted value.
		editor.putInt("layaId", spinnerLaya.getSelectedItemPosition());

		editor.commit();
	}

	/**
	 * Copies each entry of the raw sscore zip into the files directory under its entry name,
	 * creating directories as listed. Returns false if any IOException stops the copy; entries
	 * written before that remain.
	 */
	private boolean extractSscoreZip() {
		boolean returnValue = true;
		String filesPath = getFilesDir().getPath();
		String targetLocation = filesPath + "/";
		try {
			ZipInputStream zipin = new ZipInputStream(getResources()
					.openRawResource(R.raw.sscore));

			ZipEntry ze = null;
			int size;
			byte[] buffer = new byte[1024];

			while ((ze = zipin.getNextEntry()) != null) {
				String path = ze.getName();

				if (ze.isDirectory()) {
					File unzipFile = new File(targetLocation + path);
					unzipFile.mkdirs();
				} else {

					FileOutputStream unzipStream = new FileOutputStream(
							targetLocation + path);
					while ((size = zipin.read(buffer)) != -1) {
						unzipStream.write(buffer, 0, size);
					}

					unzipStream.close();
					zipin.closeEntry();
				}

			}
			zipin.close();
		} catch (IOException e) {
			e.printStackTrace();
			returnValue = false;
		}
		return returnValue;

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	/**
	 * Builds the two queue files from currentBols. Each bar-separated part is one beat of t =
	 * 60000 / bpm ms; at 60 bpm t is 1000. Each beat's space-separated bols share t evenly, and an
	 * "S" lengthens the previous bol instead of adding one. Integer division leaves a remainder
	 * that goes to the beat's last duration: three bols at 1000 ms get 333, 333 and 334.
	 */
	private void writeQueueFiles() {
		Vector<String> bols = new Vector<String>();
		Vector<Integer> swaras = new Vector<Integer>();
		String clapBol = "ghung";
		if (!isGhung)
			clapBol = "clap";

		int t = (int) (60000.0f / bpm);
		String parts[] = currentBols.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			int localSwars = 0;
			parts[i] = parts[i].trim();
			if (parts[i].length() == 0)
				continue;
			String beatBols[] = parts[i].split(" ");
			int bolCount = beatBols.length;
			int s = t / bolCount;
			for (int j = 0; j < bolCount; j++) {
				beatBols[j] = beatBols[j].trim();
				if (beatBols[j].equals("S")) {
					int n = swaras.lastElement();
					swaras.setElementAt((n + s), (swaras.size() - 1));
				} else {
					swaras.add(s);
					bols.add(EntryLoader.translateOne(beatBols[j].trim(),
							EntryLoader.nameColumn));
				}
				localSwars += s;
			}
			if (localSwars != t) {
				int n = swaras.lastElement();
				swaras.setElementAt((n + (t - localSwars)),
						(swaras.size() - 1));
			}
		}

		// The leading 0 shifts the delays by one, so each queue line waits for the previous bol's
		// length, the first plays at once, and the last duration is written afterwards as a
		// trailing wait.
		swaras.insertElementAt(0, 0);
		try {
			FileOutputStream fos = openFileOutput("qlist.txt", MODE_PRIVATE);
			for (int i = 0; i < bols.size(); i++) {
				String token = swaras.get(i) + " play";
				// Without the metronome, or with metronome and play mode, the line plays the bol;
				// with the metronome but not play mode it plays clapBol. "play" is joined to the
				// name without a space, as in "0 play<name> 0;".
				if (!isMetronome)
					token += bols.get(i);
				else if (isPlayMode)
					token += bols.get(i);
				else
					token += clapBol;

				token += (" " + Integer.toString(i) + ";");
				fos.write(token.getBytes());
				if (i != 0) {
					if (i % matrasPerTaal == 0)
						fos.write("0 sqavar 1;".getBytes());
				}

			}
			fos.write((swaras.lastElement() + ";").getBytes());
			fos.close();
		} catch (IOException ex) {
		}
		// With metronome and play mode, qlistmet.txt holds a clap at 0 and then one clap per
		// further non-empty part, t apart. With metronome only, it holds the first matrasPerTaal
		// bols, t apart. Without the metronome it holds only the closing wait. Every branch ends
		// with a wait of t and "0 sqlist 1;".
		try {
			FileOutputStream fos = openFileOutput("qlistmet.txt",
					MODE_PRIVATE);
			if (isMetronome && isPlayMode) {
				fos.write(("0 play" + clapBol + " 1;").getBytes());
				for (int i = 1; i < parts.length; i++) {
					if (parts[i].length() == 0)
						continue;
					fos.write((t + " play" + clapBol + " "
							+ Integer.toString(i) + ";").getBytes());
					fos.write("0 sqlist 1;".getBytes());
				}
			} else if (isMetronome && !isPlayMode) {
				fos.write(("0 play" + bols.get(0) + " "
						+ Integer.toString(0) + ";").getBytes());
				for (int i = 1; i < matrasPerTaal; i++) {
					String token = t + " play";
					token += bols.get(i);
					token += (" " + Integer.toString(i) + ";");
					fos.write(token.getBytes());
					fos.write("0 sqlist 1;".getBytes());
				}

			}
			fos.write((t + ";").getBytes());
			fos.write("0 sqlist 1;".getBytes());
			fos.close();
		} catch (IOException ex) {
		}
		PdBase.sendBang("loadqlist");
	}

	/**
	 * Reads the selected taal's theka from TalaLookup and splits it on bars; each part is one
	 * matra. The grid uses half as many columns when there are more than 8 parts: 16 parts give 8
	 * columns, 7 give 7.
	 */
	private String buildSequence() {
		int columns;
		String layakariPass = "";
		String taalName;
		int laganPos;
		taalName = spinnerTaal.getSelectedItem().toString();
		laganPos = spinnerLaya.getSelectedItemPosition();
		System.err.println(taalName);
		String theka = TalaLookup.getDescription(taalName);
		String parts[] = theka.split("\\|");
		int count = parts.length;
		matrasPerTaal = count;
		columns = count > 8 ? count / 2 : count;
		gridViewBol.setNumColumns(columns);

		currentBols = "";
		// Laya 0 shows the theka once. For laya 1 to 3 the theka is repeated laganPos + 1 times
		// with a bar after every laganPos + 1 bols, so each beat holds that many bols. With 16
		// parts and laya 2 that is 48 bols in 16 beats, giving stepsPerCycle 32 and avartanCount
		// 2. For laya 4 to 6 the list stays empty, so there is one pass; above 6 stepsPerCycle and
		// avartanCount keep their previous values.
		if (laganPos == 0) {
			stepsPerCycle = parts.length;
			avartanCount = 1;

		} else if (laganPos <= 6) {
			Vector<Integer> laganList = new Vector<Integer>();
			if (laganPos <= 3)
				laganList.add(laganPos);
			for (int i = 0; i < laganList.size(); i++) {
				int j = 0;
				for (int k = 0; k <= laganList.get(i); k++) {
					for (int l = 0; l < parts.length; l++) {
						layakariPass += parts[l].trim() + " ";
						j++;
						if (j % (laganList.get(i) + 1) == 0)
							layakariPass += "| ";
					}
				}
			}
			stepsPerCycle = parts.length * (laganList.size() + 1);
			avartanCount = laganList.size() + 1;

		}
		// currentBols keeps the raw bols for writeQueueFiles; only the returned copy is translated
		// for display.
		currentBols = theka + "| " + layakariPass;
		return EntryLoader.translate(currentBols, scriptColumns[scriptIndex]);
	}

	/**
	 * Called on playback start, on opening settings, on toggle clicks and when an interstitial
	 * finishes loading. The ad shows on the third of every twelve calls, and only if one is
	 * loaded.
	 */
	private void advanceAdCounter() {
		adCounter++;
		adCounter %= 12;
		if (adCounter == 3)
			if (interstitialAd.isLoaded())
				interstitialAd.show();
	}

	public class SettingsListener implements SettingsDialog.SettingsCallback {

		@Override
		public void onSettingsChanged(boolean[] boolOptions, int[] intOptions) {
			// Audio options force a queue rebuild only while playing. A script change alone just
			// rebuilds the grid, because the script affects only the displayed translation.
			boolean restart = false;
			if (isMetronome != boolOptions[0])
				restart = true;
			isMetronome = boolOptions[0];
			if (isGhung != boolOptions[1])
				restart = true;
			isGhung = boolOptions[1];
			if (isPlayMode != boolOptions[2])
				restart = true;
			isPlayMode = boolOptions[2];
			if (bpm != intOptions[0])
				restart = true;
			bpm = intOptions[0];
			if (scriptIndex != intOptions[1]) {
				scriptIndex = intOptions[1];
				String gridText = buildSequence();
				String taalName = spinnerTaal.getSelectedItem().toString();
				gridViewBol.setAdapter(new BolGridAdapter(getApplicationContext(),
						gridText, TalaLookup.getSequence(taalName),
						TalaLookup.getAltSequence(taalName)));

			}
			// Stopping and starting again rewrites the queue files with the new values.
			if (restart) {
				if (playToggle.isChecked()) {

					stopPlayback();
					startPlayback();

				}
			}

		}

	}

	/**
	 * Conditions 0 to 3 choose the first sentence; any other value shows only the upgrade
	 * sentence.
	 */
	public void showUpgradeMessage(int condition) {
		String message = "";
		switch (condition) {
		case 0:
			message += "Not available in the lite version.";
			break;
		case 1:
			message += "Only TinTal can be played in the lite version.";
			break;
		case 2:
			message += "Selected Laya is not available in the lite version.";
			break;
		case 3:
			message += "Setting of number of avartans to play is not available in the lite version.";
			break;
		}

		message += " Please upgrade to the full version which includes this and many more features.";
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog receives the current values in a fixed order: metronome, ghung and play mode as
	 * booleans, then bpm and script index. SettingsListener reads them back in that order.
	 */
	public void onButtonClicked(View view) {
		switch (view.getId()) {
		case R.id.btnsettings:
			advanceAdCounter();
			final boolean boolOptions[] = new boolean[3];
			final int intOptions[] = new int[2];
			boolOptions[0] = isMetronome;
			boolOptions[1] = isGhung;
			boolOptions[2] = isPlayMode;
			intOptions[0] = bpm;
			intOptions[1] = scriptIndex;
			Dialog dialog = new SettingsDialog(this, boolOptions, intOptions,
					new SettingsListener());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

			break;
		case R.id.btnavrsettings:
			showUpgradeMessage(3);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults are set before loadPreferences overrides them; scriptIndex is never saved, so
		// it starts at 1 on every launch.
		isMetronome = isGhung = isPlayMode = true;
		bpm = 60;
		scriptIndex = 1;
		setContentView(R.layout.activity_main);
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest =
				new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Extraction and decodeFiles run first because the two tables below are read from the same
		// files directory. A table that fails to load is only printed.
		extractSscoreZip();
		String filesPath = getFilesDir().getPath();
		decodeFiles(filesPath);
		try {
			InputStream in;
			in = new FileInputStream(filesPath + "/ss_bols.txt");
			EntryLoader.load(in);
			in.close();
		} catch (Exception ex) {
			System.err.println("Error: " + ex.getMessage());
		}

		try {
			InputStream in;
			in = new FileInputStream(filesPath + "/ss_teka.txt");
			TalaLookup.load(in);
			in.close();
		} catch (Exception ex) {
			System.err.println("Error: " + ex.getMessage());
		}

		fontTypeface = TypefaceCache.loadTypeface("fonts/fa.ttf", this);
		((Button) findViewById(R.id.btnsettings)).setTypeface(fontTypeface);
		((Button) findViewById(R.id.btnavrsettings))
				.setTypeface(fontTypeface);
		((Button) findViewById(R.id.btnplay)).setTypeface(fontTypeface);
		TextView litetextview = (TextView) findViewById(R.id.litetext);
		litetextview.setMovementMethod(LinkMovementMethod.getInstance());
		litetextview
				.setText(Html
						.fromHtml("Get <a href='market://details?id=com.example.layatarang'>LayaTarang</a>, the full version which includes a variety of both <i>sidhi</i> and <i>tehri layakari</i> in different <i>tal</i>s."));
		beatImageView = (ImageView) findViewById(R.id.imageView1);
		beatImageView.setImageDrawable(getResources().getDrawable(
				R.drawable.c1));

		gridViewBol = (GridView) findViewById(R.id.gridviewbol);
		gridViewBol.setClickable(false);
		gridViewBol.setFocusable(true);
		gridViewBol.setFocusableInTouchMode(false);
		// A tap only restores the highlight to the playing position, so touches never move it.
		gridViewBol.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				parent.requestFocusFromTouch();
				parent.setSelection(matraIndex % stepsPerCycle);
				parent.invalidate();
			}

		});
		gridViewBol.requestFocusFromTouch();
		gridViewBol.setSelection(0);
		playToggle = (ToggleButton) findViewById(R.id.btnplay);
		spinnerTaal = (Spinner) findViewById(R.id.spinnertaal);

		String[] taalNames = getResources().getStringArray(R.array.taalnames);
		ArrayAdapter<String> taalAdapter = new ArrayAdapter<String>(this,
				R.layout.row, R.id.rowtext, taalNames);
		taalAdapter.setDropDownViewResource(R.layout.row_dropdown);
		spinnerTaal.setAdapter(taalAdapter);

		spinnerLaya = (Spinner) findViewById(R.id.spinnerlaya);

		String[] layaNames = getResources().getStringArray(R.array.layanames);

		ArrayAdapter<String> layaAdapter = new ArrayAdapter<String>(this,
				R.layout.row, R.id.rowtext, layaNames);
		layaAdapter.setDropDownViewResource(R.layout.row_dropdown);
		spinnerLaya.setAdapter(layaAdapter);
		SpinnerListener spinnerListener = new SpinnerListener(this);
		spinnerLaya.setOnItemSelectedListener(spinnerListener);
		spinnerTaal.setOnItemSelectedListener(spinnerListener);

		matraCountText = (TextView) findViewById(R.id.textmatracnt);
		avartanCountText = (TextView) findViewById(R.id.textavartancnt);
		// Must follow the spinner and text view lookups, since it sets the spinner selections.
		loadPreferences();
		// Binding starts the chain that opens the patch; the service is null until it connects.
		bindService(new Intent(this, PdService.class), serviceConnection,
				BIND_AUTO_CREATE);
		registerPhoneListener();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// A finished load also advances the counter, and a closed ad triggers loading the next
		// one.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				advanceAdCounter();
			}

			@Override
			public void onAdClosed() {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});

	}

	private void initAudio() throws IOException {
		// 22050 Hz, no input channels, two output channels and a 10 ms buffer.
		int sr = 22050;
		pdService.initAudio(sr, 0, 2, 10.0f);
		dispatcher = new PdUiDispatcher() {
			@Override
			public void print(String s) {
			}
		};

		// Each "matra" float advances the highlight while the play toggle is on. With 16 matras,
		// matraIndex 17 gives matra 2 and, with stepsPerCycle 32, grid cell 17. When matra returns
		// to 1 the avartan counter advances modulo avartanCount and is shown 1-based.
		dispatcher.addListener("matra", new PdListener.Adapter() {
			@Override
			public void receiveFloat(String source, float x) {

				if (!playToggle.isChecked()) {
					return;
				}
				matraIndex++;
				int matra = matraIndex;
				matra %= matrasPerTaal;
				matra++;
				gridViewBol.requestFocusFromTouch();
				gridViewBol.setSelection(matraIndex % stepsPerCycle);
				matraCountText.setText(Integer.toString(matra) + "/"
						+ Integer.toString(matrasPerTaal));
				int index = TalaLookup.getSequenceAt(spinnerTaal
						.getSelectedItem().toString(), matra - 1);
				beatImageView.setImageResource(beatImageIds[index]);
				if (matra == 1) {
					avartanIndex++;
					avartanIndex %= avartanCount;
					avartanCountText.setText((avartanIndex + 1) + "/"
							+ Integer.toString(avartanCount));
				}
			}
		});
		PdBase.setReceiver(dispatcher);
		startBackgroundAudio();
	}

	private void registerPhoneListener() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ignores call events until the service has connected.
				if (pdService == null)
					return;
				switch (state) {
					// An idle line restarts audio; any other call state stops it.
					case TelephonyManager.CALL_STATE_IDLE:
						startBackgroundAudio();
						break;
					default:
						pdService.stopAudio();
						break;
				}
			}
		};
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		System.out.println("Calling onDestroy()");
		super.onDestroy();
		// Unbinds, stops listening to call state, then saves preferences.
		unbindService(this.serviceConnection);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		savePreferences();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Requests a fresh interstitial each time the screen returns to the foreground.
		interstitialAd.loadAd(new AdRequest.Builder().build());

	}

	public class SpinnerListener implements
			AdapterView.OnItemSelectedListener {
		Activity activity;

		public SpinnerListener(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Playback is stopped before the grid is rebuilt. A taal change leaves it stopped; a laya
		 * change restarts it if it was playing. Laya positions above 3 are rejected with a message
		 * and reverted to the previous layaId. The counters and beat image are then reset for the
		 * new grid.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {
			boolean needsRestart = false;

			if (playToggle.isChecked()) {
				playToggle.setChecked(false);
				stopPlayback();
				needsRestart = true;
			}

			if (parent.getId() == R.id.spinnertaal) {
				taalId = position;
				// a taal change leaves playback stopped
				needsRestart = false;
			}

			if (parent.getId() == R.id.spinnerlaya) {
				if (position > 3) {
					showUpgradeMessage(2);
					parent.setSelection(layaId);
					position = layaId;
				}
				layaId = position;
				updateSettingsButton();

			}

			String gridText = buildSequence();
			String taalName = spinnerTaal.getSelectedItem().toString();
			gridViewBol.setAdapter(new BolGridAdapter(activity,
					gridText, TalaLookup.getSequence(taalName), TalaLookup
					.getAltSequence(taalName)));

			matraIndex = 0;
			matraCountText.setText("1" + "/" + Integer.toString(matrasPerTaal));
			avartanIndex = 0;
			avartanCountText.setText("1" + "/" + Integer.toString(avartanCount));
			if (taalId == 1)
				beatImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.w1));
			else
				beatImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.c1));

			if (needsRestart) {
				startPlayback();
				playToggle.setChecked(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public void onToggleClicked(View view) {
		advanceAdCounter();

		// Only taal 0 can start playback; any other taal shows the upgrade message and unchecks
		// the toggle.
		if (playToggle.isChecked()) {
			if (taalId == 0)
				startPlayback();
			else {
				showUpgradeMessage(1);
				playToggle.setChecked(false);
			}

		} else {
			stopPlayback();

		}
	}
}

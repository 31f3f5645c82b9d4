package com.britevik.layataranglite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts MainActivity as Android would. The host's part is the tables from
 * the folder given by -Ddata (the sample input by default) in the app's files folder, and the
 * PdService binding; the screen is saved as target/screen.png. Run by the README's start command
 * only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp {
	static PdService service;

	static ActivityController<MainActivity> host(String data) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The app reads both tables from its files folder. Replacing them lets a later host call
		// use other tables.
		for (String table : new String[] { "ss_bols.txt", "ss_teka.txt" })
			Files.copy(new File(data, table).toPath(), new File(app.getFilesDir(), table).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		// A real service instance, so that the activity's bindService gets this binder and tests
		// can read isRunning.
		service = Robolectric.setupService(PdService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PdService.class), service.onBind(null));
		// setup takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void start() throws IOException {
		// The decor view has a size only because setup made it visible at the 400x720dp
		// qualifiers. The NATIVE graphics mode makes draw produce real pixels.
		MainActivity activity = host(System.getProperty("data", "src/test/resources")).get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file.getAbsolutePath());
	}
}

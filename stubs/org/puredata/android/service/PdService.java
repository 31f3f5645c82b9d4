/*
 * Stand-in for libpd's PdService, the Android service that runs Pure Data's audio. It plays no
 * sound; it keeps whether audio runs.
 */
package org.puredata.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class PdService extends Service {
	private final PdBinder binder = new PdBinder();
	private boolean running = false;

	public class PdBinder extends Binder {
		public PdService getService() {
			return PdService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void initAudio(int sampleRate, int inChannels, int outChannels, float millis) {
		running = false;
	}

	public void startAudio() {
		running = true;
	}

	/**
	 * No foreground notification here, unlike libpd.
	 */
	public void startAudio(Intent intent, int icon, String title, String description) {
		running = true;
	}

	public void stopAudio() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}

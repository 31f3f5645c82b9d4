/*
 * Stand-in for libpd's PdUiDispatcher: a float that reaches a name is handed to the listener added
 * under that name; a name that nobody listens to reaches nobody.
 */
package org.puredata.android.utils;

import java.util.HashMap;

import org.puredata.core.PdListener;

public abstract class PdUiDispatcher implements PdListener {
	private final HashMap<String, PdListener> listeners = new HashMap<String, PdListener>();

	public abstract void print(String s);

	public void addListener(String source, PdListener listener) {
		listeners.put(source, listener);
	}

	/**
	 * Runs at once here; libpd posts to the UI thread.
	 */
	@Override
	public void receiveFloat(String source, float x) {
		PdListener listener = listeners.get(source);
		if (listener != null)
			listener.receiveFloat(source, x);
	}
}

/*
 * Stand-in for libpd's PdBase. No Pure Data runs here: no patch is read and no sound plays. As in
 * Pd, a float sent to a name reaches the receiver, which hands it to whoever listens to that name.
 */
package org.puredata.core;

public class PdBase {
	private static PdListener receiver = null;

	public static void setReceiver(PdListener receiver) {
		PdBase.receiver = receiver;
	}

	public static void openPatch(String path) {
	}

	/**
	 * Drops the bang here; libpd delivers it.
	 */
	public static void sendBang(String receiverName) {
	}

	public static void sendFloat(String receiverName, float value) {
		if (receiver != null)
			receiver.receiveFloat(receiverName, value);
	}
}

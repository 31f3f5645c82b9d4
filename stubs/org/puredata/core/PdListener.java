/*
 * Stand-in for libpd's PdListener: what receives the floats sent to a name.
 */
package org.puredata.core;

public interface PdListener {
	void receiveFloat(String source, float x);

	public static class Adapter implements PdListener {
		@Override
		public void receiveFloat(String source, float x) {
		}
	}
}

package org.syrovan.live;

/**
 * One raw frame waiting for the encoder, with its capture time
 */
public class LiveEncoderBuffer {

	private byte[] buffer;
	private long millis;

	public LiveEncoderBuffer(byte[] buffer) {
		this.buffer = buffer;
		this.millis = System.currentTimeMillis();
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public long getMillis() {
		return millis;
	}
}

/*
 * Holds one decoded picture from OpenH264Thread as either YUV bytes or int pixels, depending on
 * which constructor built it; the other buffer stays null unless set.
 */
package org.syrovan.live;

public class OpenH264Picture {

	private byte[] byteBuffer = null;
	private int[] intBuffer = null;

	public OpenH264Picture(byte[] buffer) {
		this.byteBuffer = buffer;
	}
	
	public OpenH264Picture(int[] intBuffer) {
		this.intBuffer = intBuffer;
	}

	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	public void setByteBuffer(byte[] buffer) {
		this.byteBuffer = buffer;
	}

	public int[] getIntBuffer() {
		return intBuffer;
	}

	public void setIntBuffer(int[] intBuffer) {
		this.intBuffer = intBuffer;
	}

}

/*
 * Holds one frame's bytes with its size, a truncated-byte count, the tv_sec and tv_usec values and
 * two flags, header and fullFrame, all of which can be changed after construction. No logic runs
 * here. The array is stored as passed, so the caller and the frame share it.
 */
package org.syrovan.live;

public class LiveFrame {

	private static final String TAG = LiveFrame.class.getSimpleName();

	private boolean header;
	private boolean fullFrame;

	private byte[] bytes;
	/**
	 * frameSize is kept apart from bytes and is never checked against bytes.length.
	 */
	private long frameSize;
	private long numTruncatedBytes;
	private long tv_sec;
	private long tv_usec;

	public LiveFrame(byte[] bytes, long frameSize, long numTruncatedBytes,
			long tv_sec, long tv_usec, boolean header, boolean fullFrame) {
		this.header = header;
		this.fullFrame = fullFrame;
		this.bytes = bytes;
		this.frameSize = frameSize;
		this.numTruncatedBytes = numTruncatedBytes;
		this.tv_sec = tv_sec;
		this.tv_usec = tv_usec;
	}


	/**
	 * This constructor is for ordinary frames: header and fullFrame both start false.
	 */
	public LiveFrame(byte[] bytes, long frameSize, long numTruncatedBytes,
			long tv_sec, long tv_usec) {
		this.header = false;
		this.fullFrame = false;
		this.bytes = bytes;
		this.frameSize = frameSize;
		this.numTruncatedBytes = numTruncatedBytes;
		this.tv_sec = tv_sec;
		this.tv_usec = tv_usec;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public long getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(long frameSize) {
		this.frameSize = frameSize;
	}

	public long getNumTruncatedBytes() {
		return numTruncatedBytes;
	}

	public void setNumTruncatedBytes(long numTruncatedBytes) {
		this.numTruncatedBytes = numTruncatedBytes;
	}

	public long getTv_sec() {
		return tv_sec;
	}

	public void setTv_sec(long tv_sec) {
		this.tv_sec = tv_sec;
	}

	public long getTv_usec() {
		return tv_usec;
	}

	public void setTv_usec(long tv_usec) {
		this.tv_usec = tv_usec;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isFullFrame() {
		return fullFrame;
	}

	public void setFullFrame(boolean fullFrame) {
		this.fullFrame = fullFrame;
	}
}

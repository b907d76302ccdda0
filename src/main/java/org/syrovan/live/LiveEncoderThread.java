/*
 * Runs a consumer thread that takes raw video frames from a bounded queue, encodes each through
 * the x264 wrapper, and sends the encoded bytes to the libav writer or, when the config turns
 * libav off, straight to the recorder stream. Producers call putVideoFrame from another thread.
 * run polls with a timeout of one frame interval, so it rechecks the shutdown flag regularly. Once
 * shutdown is set, by setShutdown or by an output failure, run drains what the encoder still holds
 * and then logs counters and rates measured from construction.
 */
package org.syrovan.live;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.syrovan.config.Config;
import org.syrovan.utils.DumpUtils;
import org.syrovan.utils.Logger;

/*
 * Encode Thread
 */
public class LiveEncoderThread extends Thread implements ILiveDiscarded {

	private final static String TAG = "LiveEncoderThread";
	private final static boolean EXTRA_DEBUG = false;  // enable extra logging

	/**
	 * Both dump settings are public static, so they apply to every instance; DUMP_SIZE is passed
	 * to DumpUtils.dump with each encoded buffer.
	 */
	public static int DUMP_SIZE = 1024/2;
	public static Boolean DUMP_X264 = false;

	// Milliseconds to wait for a frame to be added to the buffer.
	// None are in the queue?  Wait for this long and try again.
	private static final int MILLIS_TO_WAIT_ON_READ = 10;

	// Milliseconds to wait for room in the buffer.
	// Buffer full?  Wait for this long before giving up.
	private static final int MILLIS_TO_WAIT_ON_WRITE = 1;

	// Buffer Capacity to allocate
	private static final int BUFFER_CAPACITY = 5;

	private LiveUtilsX264           liveX264Object;
	private LiveUtilsLibAV          liveLibAVObject;

	private FileOutputStream        recorderStream;

	private int width;
	private int height;
	private int framerate;

	private int videoFramesDiscarded;
	private int audioFramesDiscarded;

	/**
	 * run checks shutdown after every loop pass. run sets active to true on entry and back to
	 * false only after draining the encoder.
	 */
	private Boolean				    shutdown;
	private Boolean                 active;

	/**
	 * These counters are for statistics only: tries count every poll, reads count only polls that
	 * returned a frame, written counts frames queued on the first offer, and encoded counts only
	 * buffers written to recorderStream.
	 */
	private int		frameCountTryRead;
	private int		frameCountRead;
	private int		frameCountWritten;
	private int		frameCountSkipped;
	private int		frameCountEncoded;
	private int		waitOnRead;
	private int		waitOnWrite;

	// Video
	private LinkedBlockingQueue<LiveEncoderBuffer>     videoFrames;

	private long       startTime;

	public LiveEncoderThread (LiveUtilsX264 liveX264Object, LiveUtilsLibAV liveLibAVObject, FileOutputStream recorderStream, int width, int height, int framerate) {
		this.liveX264Object     = liveX264Object;
		this.liveLibAVObject    = liveLibAVObject;

		this.recorderStream     = recorderStream;

		this.width              = width;
		this.height             = height;
		this.framerate          = framerate;

		this.shutdown		    = Boolean.FALSE;
		this.active             = Boolean.FALSE;

		this.frameCountTryRead  = 0;
		this.frameCountRead     = 0;
		this.frameCountWritten  = 0;
		this.frameCountSkipped  = 0;
		this.frameCountEncoded  = 0;

		this.waitOnRead         = MILLIS_TO_WAIT_ON_READ;
		this.waitOnWrite        = MILLIS_TO_WAIT_ON_WRITE;

		// The read wait becomes one frame interval and replaces the default above; for example, 25
		// fps gives 1000/25 = 40 ms.
		this.waitOnRead         = computeWaitOnFrameRate();

		// A configured buffer count above zero sets the queue capacity; zero or a negative count
		// falls back to BUFFER_CAPACITY, which is 5.
		int recordingBuffers = Config.getInstanceRecordingBuffers();
		if (recordingBuffers <= 0) {
			this.videoFrames    = new LinkedBlockingQueue<LiveEncoderBuffer>(BUFFER_CAPACITY);
		} else {
			this.videoFrames    = new LinkedBlockingQueue<LiveEncoderBuffer>(recordingBuffers);
		}

		this.startTime          = System.currentTimeMillis();
	}

	/**
	 * Returns null on timeout or interrupt, and run treats that as nothing to encode and loops
	 * again. The interrupt is logged and swallowed, so it does not stop run.
	 */
	public LiveEncoderBuffer getVideoFrame () {
		LiveEncoderBuffer result = null;
		try {
			this.frameCountTryRead++;
			result = this.videoFrames.poll(this.waitOnRead, TimeUnit.MILLISECONDS);
			if (result != null) {
				this.frameCountRead++;
			}
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Frame not read :" + e);
		}
		return result;
	}

	/**
	 * Returns true only when the frame got into the queue on the first offer, after waiting at
	 * most waitOnWrite ms for room.
	 */
	public boolean putVideoFrame (byte [] data) {
		boolean result = false;

		try {
			LiveEncoderBuffer videoBuffer = new LiveEncoderBuffer(data);
			if (!this.videoFrames.offer(videoBuffer, this.waitOnWrite, TimeUnit.MILLISECONDS)) {
				// With discarding on, the oldest queued frame is removed and the new one is
				// offered again, which keeps the stream current. The call still returns false and
				// counts a skip even if that retry succeeds. With discarding off, the new frame is
				// dropped.
				if (Config.getInstanceDiscardVideoFrames()) {
					this.videoFrames.poll(this.waitOnWrite, TimeUnit.MILLISECONDS);
					Logger.debug(TAG, "Video Frame Discarded");
					setVideoFramesDiscarded(getVideoFramesDiscarded() + 1);
					this.videoFrames.offer(videoBuffer, this.waitOnWrite, TimeUnit.MILLISECONDS);
				}
				this.frameCountSkipped++;
			} else {
				this.frameCountWritten++;
				result = true;
			}
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Video Frame not written :" + e);
			this.frameCountSkipped++;
		}
		return result;
	}

	/**
	 * Uses the same queue and discard rules as the byte[] overload, but takes a buffer the caller
	 * has already built.
	 */
	public boolean putVideoFrame (LiveEncoderBuffer liveEncoderBuffer) {
		boolean result = false;
		try {
			if (!this.videoFrames.offer(liveEncoderBuffer, this.waitOnWrite, TimeUnit.MILLISECONDS)) {
				if (Config.getInstanceDiscardVideoFrames()) {
					this.videoFrames.poll(this.waitOnWrite, TimeUnit.MILLISECONDS);
					Logger.debug(TAG, "Video Frame Discarded");
					setVideoFramesDiscarded(getVideoFramesDiscarded() + 1);
					this.videoFrames.offer(liveEncoderBuffer, this.waitOnWrite, TimeUnit.MILLISECONDS);
				}
				this.frameCountSkipped++;
			} else {
				this.frameCountWritten++;
				result = true;
			}
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Video Frame not written :" + e);
			this.frameCountSkipped++;
		}
		return result;
	}

	/**
	 * Uses integer division, so 30 fps gives 33 ms. A framerate of 0 throws ArithmeticException
	 * from the constructor, and a rate above 1000 gives 0, which makes poll return at once when
	 * the queue is empty.
	 */
	private int computeWaitOnFrameRate () {
		return (1000 / this.framerate);
	}

	private long deltaTime () {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * deltaTime is in milliseconds, hence the factor of 1000: 300 frames over 10000 ms gives
	 * 300*1000/10000 = 30/s. Returns -1 before a full millisecond has passed, to avoid dividing by
	 * zero.
	 */
	private long encodedRate() {
		long seconds = deltaTime();

		if (seconds > 0) {
			return (this.frameCountEncoded * 1000 / seconds);
		} else {
			return -1;
		}
	}

	private long readRate() {
		long seconds = deltaTime();

		if (seconds > 0) {
			return (this.frameCountRead * 1000 / seconds);
		} else {
			return -1;
		}
	}

	private long tryReadRate() {
		long seconds = deltaTime();

		if (seconds > 0) {
			return (this.frameCountTryRead * 1000 / seconds);
		} else {
			return -1;
		}
	}

	private long writtenRate() {
		long seconds = deltaTime();

		if (seconds > 0) {
			return (this.frameCountWritten * 1000 / seconds);
		} else {
			return -1;
		}
	}

	@Override
	public void run () {

		byte []                 x264Buffer;

		this.active = true;

		Logger.debug(TAG, "Start");
		do {
			LiveEncoderBuffer liveEncoderBuffer = getVideoFrame();

			if (liveEncoderBuffer != null) {
				// Null or empty frame data is skipped without encoding or counting.
				if ((liveEncoderBuffer.getBuffer() != null) && (liveEncoderBuffer.getBuffer().length > 0)) {
					Logger.trace(TAG, "X264 Call Encode : " + liveEncoderBuffer.getBuffer().length + " (" + this.width + "," + this.height + ")");
					x264Buffer = this.liveX264Object.liveX264Encode (liveEncoderBuffer.getBuffer(), this.width, this.height, liveEncoderBuffer.getMillis());
					Logger.trace(TAG, "X264 Buffer Length : " + x264Buffer.length);
					if (DUMP_X264 & (x264Buffer.length > 0)) {
						DumpUtils.dump (x264Buffer, DUMP_SIZE);
					}
					// On the libav path the timestamp is wall-clock milliseconds times 1000, the
					// custom time is always 0, and frameCountEncoded does not change. A missing
					// libav object stops the thread.
					if (Config.getInstanceUseLibAV()) {
						if (this.liveLibAVObject != null) {
							long currentTimeMicro  = (new Date()).getTime() * 1000L;
							long customTimeMicro   = 0;
							this.liveLibAVObject.liveWriteLibAVVideoDirect(x264Buffer, x264Buffer.length, currentTimeMicro, customTimeMicro);
						} else {
							Logger.debug(TAG, "liveLibAVObject is null");
							this.shutdown = true;
						}
					} else {
						// The encoded bytes are appended raw to recorderStream. An IOException or
						// a null stream ends the loop, and the drain below still runs.
						if (this.recorderStream != null) {
							try {
								this.recorderStream.write(x264Buffer);
								this.frameCountEncoded++;
							} catch (IOException e) {
								Logger.debug(TAG, "IOException :" + e);
								this.shutdown = true;
							}
						} else {
							Logger.debug(TAG, "recorderStream is null");
							this.shutdown = true;
						}
					}
				}
			}
		} while (!this.shutdown);

		Logger.debug(TAG, "Finish");
		// Drain the frames still buffered in the encoder
		do {
			// liveX264EncodeFinish is called until it returns null or an empty array, and each
			// result goes to the same output as in the main loop.
			x264Buffer = this.liveX264Object.liveX264EncodeFinish();
			Logger.debug(TAG, "X264 Buffer Length : " + x264Buffer.length);
			if (DUMP_X264 & ((x264Buffer != null) && (x264Buffer.length > 0))) {
				DumpUtils.dump (x264Buffer, DUMP_SIZE);
			}
			if (Config.getInstanceUseLibAV()) {
				if (this.liveLibAVObject != null) {
					long currentTimeMicro  = (new Date()).getTime() * 1000L;
					long customTimeMicro   = 0;
					this.liveLibAVObject.liveWriteLibAVVideoDirect(x264Buffer, x264Buffer.length, currentTimeMicro, customTimeMicro);
				}
			} else {
				if (this.recorderStream != null) {
					try {
						this.recorderStream.write(x264Buffer);
						this.frameCountEncoded++;
					} catch (IOException e) {
						Logger.debug(TAG, "IOException :", e);
						// Nulling the buffer ends the drain after a write failure.
						x264Buffer = null;
					}
				} else {
					Logger.debug(TAG, "recorderStream is null");
				}
			}
		} while ((x264Buffer != null) && (x264Buffer.length > 0));

		// active stays true until all encoder output has been handed on.
		this.active = false;

		Logger.debug(TAG, "Frames and Rate Try Read : " + this.frameCountTryRead + " " + tryReadRate()  + "/s");
		Logger.debug(TAG, "Frames and Rate Read     : " + this.frameCountRead    + " " + readRate()     + "/s");
		Logger.debug(TAG, "Frames and Rate Written  : " + this.frameCountWritten + " " + writtenRate()  + "/s");
		Logger.debug(TAG, "Frames and Rate Encoded  : " + this.frameCountEncoded + " " + encodedRate()  + "/s");

		Logger.debug(TAG, "Frames Skipped           : " + this.frameCountSkipped);
		Logger.debug(TAG, "Frames Discarded Video   : " + getVideoFramesDiscarded());
		Logger.debug(TAG, "Frames Discarded Audio   : " + getAudioFramesDiscarded());

		Logger.debug(TAG, "End");
	}

	public Boolean getShutdown() {
		return shutdown;
	}

	/**
	 * Setting true stops run after its current pass, whose poll waits at most waitOnRead ms.
	 */
	public void setShutdown(Boolean shutdown) {
		this.shutdown = shutdown;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public int getVideoFramesDiscarded() {
		return videoFramesDiscarded;
	}

	public void setVideoFramesDiscarded(int videoFramesDiscarded) {
		this.videoFramesDiscarded = videoFramesDiscarded;
	}

	public int getAudioFramesDiscarded() {
		return audioFramesDiscarded;
	}

	public void setAudioFramesDiscarded(int audioFramesDiscarded) {
		this.audioFramesDiscarded = audioFramesDiscarded;
	}
}

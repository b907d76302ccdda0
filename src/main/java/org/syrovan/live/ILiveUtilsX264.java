package org.syrovan.live;

public interface ILiveUtilsX264 extends ILiveUtilsBase
{

	public abstract int liveX264EncInit(int width, int height, int framerate, int bitrate, long millis);

	public abstract int liveX264EncInit(int width, int height, int framerate, int bitrate);

	public abstract byte[] liveX264Encode(byte[] frame, int width, int height, long millis);

	public abstract byte[] liveX264EncodeFinish();

	public abstract int liveX264GetRecordingFrameRate();

	public abstract void liveX264EncClose();

}

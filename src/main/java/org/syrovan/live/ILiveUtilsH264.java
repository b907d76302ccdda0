/*
 * Extends the RTSP utilities with an H.264 decoder and encoder. The decoder is opened, then
 * decodes frames to bytes or to an int RGB array (which can throw CPPObjectNullException), then is
 * closed. The encoder is set up from width, height, frame rate and bit rate. A store and retrieve
 * pair handles OpenH264Picture objects.
 */
package org.syrovan.live;

import org.syrovan.camera.exceptions.CPPObjectNullException;

public interface ILiveUtilsH264 extends ILiveUtilsRtsp
{

	public abstract int liveOpenH264DecInit();

	public abstract void liveOpenH264DecClose();

	public abstract byte[] liveOpenH264Decode(byte[] frameArray);

	public abstract int[] liveOpenH264DecodeToRgb(byte[] frameArray) throws CPPObjectNullException;

	public abstract int liveOpenH264EncInit(int wFrame, int hFrame, int frameRate, int bitRate);

	@Deprecated
	public abstract byte[] liveOpenH264Encode(byte[] frameArray, int wFrame, int hFrame);

	public abstract void liveOpenH264EncClose();

	public abstract OpenH264Picture retrievePicture();

	public abstract int storePicture(OpenH264Picture inOpenH264Picture);

}

/*
 * Video codec contract: besides stopPlay it takes a Camera and a recording mode, reports the
 * recorder file name, accepts separate view and video dimensions (width then height) and a
 * snapshot flag.
 */
package org.syrovan.live;

import org.syrovan.config.Camera;

public interface ILiveCodecVideo extends ILiveCodec
{

	public abstract void setCamera(Camera camera);
	public abstract String getRecorderFilename();
	public abstract void setRecordingMode(boolean recorder);
	public abstract void setViewDimension(int wViewDimension, int hViewDimension);
	public abstract void setVideoDimension(int wVideoDimension, int hVideoDimension);
	public abstract boolean setSnapshot( boolean inSnapshot );

}

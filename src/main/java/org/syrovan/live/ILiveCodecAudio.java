/*
 * Audio codec contract adding a Camera, a recording-mode switch and the recorder file name.
 */
package org.syrovan.live;

import org.syrovan.config.Camera;

public interface ILiveCodecAudio extends ILiveCodec
{

	public abstract void setCamera(Camera camera);
	public abstract String getRecorderFilename();
	public abstract void setRecordingMode(boolean recorder);

}

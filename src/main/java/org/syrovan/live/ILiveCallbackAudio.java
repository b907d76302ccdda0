/*
 * Callback contract through which an audio consumer receives its Camera.
 */
package org.syrovan.live;

import org.syrovan.config.Camera;

public interface ILiveCallbackAudio 
{
	public abstract void setCamera(Camera camera);

}

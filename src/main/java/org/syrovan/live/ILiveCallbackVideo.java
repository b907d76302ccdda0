/*
 * Video callback contract: takes a Camera and a snapshot flag, returning a boolean.
 */
package org.syrovan.live;

import org.syrovan.config.Camera;

public interface ILiveCallbackVideo
{
	public abstract void setCamera(Camera camera);
	public abstract boolean setSnapshot( boolean inSnapshot );

}

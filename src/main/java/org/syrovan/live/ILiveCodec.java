/*
 * Base codec contract whose one method stops playback and returns an int.
 */
package org.syrovan.live;

public interface ILiveCodec
{

	public abstract int stopPlay();

}

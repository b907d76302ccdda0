/*
 * Holds separate audio and video counts of discarded frames, each with its own setter and getter.
 */
package org.syrovan.live;

public interface ILiveDiscarded
{

	public abstract void setAudioFramesDiscarded(int audioFramesDiscarded);

	public abstract void setVideoFramesDiscarded(int videoFramesDiscarded);

	public abstract int getAudioFramesDiscarded();

	public abstract int getVideoFramesDiscarded();

}

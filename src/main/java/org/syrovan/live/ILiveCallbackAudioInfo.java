package org.syrovan.live;

public interface ILiveCallbackAudioInfo
{

	public abstract void audioInfo(String codecName, int payload, int numChannel, int frequency, String config);

}

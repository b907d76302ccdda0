package org.syrovan.live;

public interface ILiveCallbackVideoInfo
{

	public abstract void videoInfo(String codecName, int payload, int width, int height, int frequency, int profileLevelId, String spropParameterSets);

}

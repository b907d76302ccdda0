package org.syrovan.live;

public interface ILiveUtilsBase extends ILiveUtils
{

	public abstract void setCallbackVideoInfo(ILiveCallbackVideoInfo callbackVideoInfo);

	public abstract void setCallbackAudioInfo(ILiveCallbackAudioInfo callbackAudioInfo);

	public abstract void setCallbackHttpHeader(ILiveCallbackHttpHeader callbackHttpHeader);

	public abstract void setCallbackHttpContent(ILiveCallbackHttpContent callbackHttpContent);

}

package org.syrovan.live;

public interface ILiveCallbackHttpContent
{

	public abstract void setHttpContent(byte[] httpContent);

}

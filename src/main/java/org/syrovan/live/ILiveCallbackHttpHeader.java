package org.syrovan.live;

public interface ILiveCallbackHttpHeader
{

	public abstract void setHttpHeader(String httpHeader);

	public abstract void setHttpStatus(String httpStatus);

	public abstract void setHttpContentType(String httpContentType);

	public abstract void setHttpContentLength(int httpContentLength);

}

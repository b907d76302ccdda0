/*
 * Open, start, stop and close steps, each returning an int result.
 */
package org.syrovan.live;

public interface ILiveUtilsCurl extends ILiveUtilsBase
{

	public abstract int liveCurlOpen();

	public abstract int liveCurlStart();

	public abstract int liveCurlStop();

	public abstract int liveCurlClose();

}

/*
 * A separate checked exception type that can be caught on its own. Its constructors only forward
 * message and cause to Exception.
 */
package org.syrovan.exception;

public class MCHttpException extends Exception
{
	public MCHttpException() 
	{
		super();
	}
	
	public MCHttpException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MCHttpException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}
	
	public MCHttpException(Throwable throwable) 
	{
		super(throwable);
	}

}

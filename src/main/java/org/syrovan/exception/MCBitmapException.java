/*
 * A checked exception that callers must catch or declare. All four constructors hand the message
 * and cause to Exception unchanged.
 */
package org.syrovan.exception;

public class MCBitmapException extends Exception
{
	public MCBitmapException() 
	{
		super();
	}
	
	public MCBitmapException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MCBitmapException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}
	
	public MCBitmapException(Throwable throwable) 
	{
		super(throwable);
	}

}

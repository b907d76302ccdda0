/*
 * A checked exception type of its own; each constructor passes its message and cause straight to
 * Exception.
 */
package org.syrovan.exception;

public class MCException extends Exception
{
	public MCException() 
	{
		super();
	}
	
	public MCException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MCException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}
	
	public MCException(Throwable throwable) 
	{
		super(throwable);
	}

}

/*
 * An unchecked exception, so methods need not declare it. All four constructors forward message
 * and cause to RuntimeException unchanged.
 */
package org.syrovan.exception;

public class MCRuntimeException extends RuntimeException
{
	public MCRuntimeException() 
	{
		super();
	}
	
	public MCRuntimeException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MCRuntimeException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}
	
	public MCRuntimeException(Throwable throwable) 
	{
		super(throwable);
	}

}

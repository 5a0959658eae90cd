/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.ixlera.sdk.tracking;

public class IxleraTrackerException extends RuntimeException {

	private static final long serialVersionUID = 1053914207197400979L;

	public IxleraTrackerException(String msg)
    {
		super(msg);
    }
}

/*
 * Checked exception with an optional detail message; neither constructor adds any state of its
 * own.
 */
package com.garralia.cooplist.WS;

public class APIException extends Exception {

	private static final long serialVersionUID = 2308735853071615303L;

	public APIException()
	{
		super();
	}
	
    public APIException(String detailMessage) {
    	super(detailMessage);
    }
}

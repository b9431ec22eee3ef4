/*
 * Checked exception carrying a JSON-RPC response's error code and message, joined into one message
 * text.
 */
package com.garralia.json_rpc_client;

/**
 * Exception of JSON-RPC response 'error' member
 */
public class APIException extends Exception {
	private static final long serialVersionUID = 2308735853071615303L;

	public APIException() {
		super();
	}

	public APIException(int code, String message) {
		// Code 5 with message "bad" yields the message "5: bad".
		super(code + ": " + message);
	}
}

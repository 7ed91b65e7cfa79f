/*
 * A code and a message set once in the constructor. The class is Serializable, so it can be sent
 * in remote calls.
 */
package swa.persistency.exceptions;

import java.io.Serializable;

public class ErrorCode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

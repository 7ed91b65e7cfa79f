/*
 * GenericException subtype that carries only a message and marks a duplicate entry.
 */
package swa.persistency.exceptions;

public class DuplicateEntryException extends GenericException {

	public DuplicateEntryException(String message) {
		super(message);
	}

}

/*
 * Six event moments: before or after an insert, delete or update.
 */
package swa.persistency.event;

public enum EventType {
	BEFORE_INSERT,
	BEFORE_DELETE,
	BEFORE_UPDATE,
	AFTER_INSERT,
	AFTER_DELETE,
	AFTER_UPDATE;

}

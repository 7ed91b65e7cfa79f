/*
 * Plain enumeration of five history kinds; it carries no fields or behaviour.
 */
package swa.persistency.historico;

public enum HistType {
	TUDO,
	INSERT,
	DELETE,
	UPDATE,
	OUTROS;
}

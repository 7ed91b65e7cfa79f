/*
 * Five match modes; Field and Lookup both default to START.
 */
package swa.persistency.annotation;

public enum MatchMode {
	ANYWHERE,START,END,EXACT,EXACT_V2;
}

/*
 * Nested-only annotation, used inside others such as ValidateInsert, that pairs a required query
 * with a message.
 */
package swa.persistency.annotation.validate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateItem {
	public String query();
	public String message();
}

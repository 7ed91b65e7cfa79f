/*
 * Lists required ValidateItem entries on a type, each a query and message pair, visible at run
 * time.
 */
package swa.persistency.annotation.validate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidateDelete {
	public ValidateItem[] itens();
}

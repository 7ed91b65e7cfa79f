/*
 * Marker with no attributes for fields or methods, kept at run time so reflection can detect it.
 */
package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD,ElementType.METHOD })
public @interface IgnoreMe {

}

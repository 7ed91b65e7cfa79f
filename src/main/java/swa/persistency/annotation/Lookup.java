/*
 * Describes, on a method, a required column and alias, plus an optional column alias, MatchMode,
 * text-cast flag and integration-hiding flag, all readable through reflection at run time.
 */
package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface Lookup {
	public String column();
	public String columnAlias() default "";
	public String alias();
	public MatchMode matchMode() default MatchMode.START;
	public boolean castAsText() default false;
	/** 
	 * true  = o campo não é enviado na API de integração
	 *  */
	public boolean hideApiIntegracao() default false;
}

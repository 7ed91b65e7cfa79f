package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Type-level. alias, from and where are required; groupBy defaults to empty and
 * allowToFindWithoutUserWhere to true.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface QueryDefault {
	
	String alias();
	
	String from();
	
	String where();
	
	String groupBy() default "";

	/** indica se é permitido usar o find() sem nenhum parâmetro, caso a flag esteja desativada e não seja passado um parâmetro devera lançar uma exceção */
	boolean allowToFindWithoutUserWhere() default true;
}

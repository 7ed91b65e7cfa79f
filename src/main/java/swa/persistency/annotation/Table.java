package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import swa.persistency.annotation.history.DataHistoryType;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
public @interface Table {
	public String value();

	public String generator() default "";

	// By default id_org is excluded. Giving excludeFields replaces this list, so id_org must be
	// listed again if it should stay excluded.
	public String[] excludeFields() default { "id_org" };

	public String queryClass() default "";

	boolean isSequence() default false;

	/**
	 * Indica que o registro deve ser copiado para uma tabela de log antes de um
	 * update ou delete
	 */
	DataHistoryType[] historyModes() default {};
}

package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Facilita a criação de uma URL externa, ao acessar este método ao invés de retornar um valor, irá retornar um URL configurada a partir do retorno de getHttpContext
 */
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface HttpUri {
	/**
	 * Reference em UIDefinition (ex. "swa.persistency.dto.singleton.SWProperties#BASE_PATH"));
	 */
	String value();
}

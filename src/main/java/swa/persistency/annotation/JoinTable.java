package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed only on annotation types, so it appears as an entry of Join.tables rather than on
 * classes or methods. All four members are required.
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JoinTable {
			
	/** Nome da tabela */
	String table();
	/** Apelido da tabela */
	String alias();
	/** Atributo da tabela principal que terá o join */
	String atributo();
	/** Atributo ligação do dado tanto do join quanto no atributo da tabela principal */
	String atributoReference();

}

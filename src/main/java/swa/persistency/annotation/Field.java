package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets reflection read these settings. It may only be placed on methods, so
 * despite its name it cannot annotate a Java field.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface Field {

	String value() default "";
	
	/** Indica se o campo é chave primária no banco de dados */
	boolean isPrimaryKey() default false;

	
	/** indica se o campo deve preencher um valor default caso esteja null ou não  */
	ValorDefault typeValorDefault() default ValorDefault.NONE;

	/** Valor Default a ser preenchido na coluna caso o valor esteja nulo ou não, dependendo da configuração de typeValorDefault  */
	String valorDefault() default "";
	
	/** Indica que o campo faz parte de um index, ao insert será verificado se já existe registro com este valor para este campo */
	boolean isIndex() default false;
	
	/** Forma de pesquisa do index */
	MatchMode matchMode() default MatchMode.START;
	
	boolean updatable() default true;

	/**Utiliza cast ::text na execução da query*/
	boolean castAsText() default false;
	
	/**Usado para indicar que o campo é um auto increment, ou seja, o banco de dados será responsável por criar o valor da coluna e este campo não será usado.
	 * Para retornar o valor do id gerado a coluna deverá ser indicada como chave primária // isPrimaryKey*/
	boolean isAutoIncrement() default false;
	
	boolean ignoreForChangeInspection() default false;
}

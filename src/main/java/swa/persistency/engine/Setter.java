/*
 * Copies one column of the current ResultSet row, looked up by its alias, into an object through a
 * reflected setter. All three fields must be set before execute is called.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Preenche um atributo do objeto a partir da coluna (alias) do ResultSet
 */
public class Setter {

	private Method classSetter;
	private String sqlAlias;
	private Class<?> returnType;

	public void execute(Object instance, ResultSet result) {
		Object value;
		try {
			// getObject by label throws SQLException when the query did not select that alias, and
			// then the attribute is left as it was.
			value = result.getObject(sqlAlias);
		} catch (SQLException e) {
			// coluna nao retornada pela consulta
			return;
		}
		// Only a non-null value of a different type goes through Select.converter, for example a
		// decimal column read for a Double setter. A null is passed unchanged, so the setter
		// clears the field.
		if (value != null && !returnType.isInstance(value)) {
			value = Select.converter(value, returnType, classSetter);
		}
		try {
			classSetter.invoke(instance, value);
		} catch (Exception e) {
			// Reflection and setter failures are wrapped in an unchecked exception that names the
			// setter.
			throw new RuntimeException("Erro ao executar " + classSetter.getName() + ": " + e.getMessage(), e);
		}
	}

	public void setClassSetter(Method classSetter) {
		this.classSetter = classSetter;
	}

	public void setSqlAlias(String sqlAlias) {
		this.sqlAlias = sqlAlias;
	}

	public void setReturnType(Class<?> returnType) {
		this.returnType = returnType;
	}
}

/*
 * Builds SQL update text from an object's getters annotated with Field. It assigns every
 * updatable, non-primary-key column that is not excluded for the table, using a configured default
 * when a getter returns null. It finishes with the primary-key where clause from Util.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.ValorDefault;

public class Update {

	public static String getUpdate(final Object obj) {

		final StringBuilder sb = new StringBuilder("update " + Util.getTableName(obj.getClass()) + " set ");

		final String[] excludeField = Util.getTableExcludeField(obj.getClass());

		Field f;

		// Columns appear in the order getMethods returns them.
		final Method[] mets = obj.getClass().getMethods();
		boolean isFirst = true;

		for (int i = 0; i < mets.length; i++) {
			/* ignora métodos sem a anotação Field */
			if (!mets[i].isAnnotationPresent(Field.class))
				continue;

			String field = Util.getField(mets[i]);
			f = mets[i].getAnnotation(Field.class);

			/* ignora campos marcados como nao atualizáveis ou marcados como primary key */
			if ((f.updatable() == false) || (f.isPrimaryKey() == true))
				continue;

			/** ignora campos ignorados pela tabela **/
			if (Util.exists(excludeField, field))
				continue;

			Object ret = null;

			try {
				ret = mets[i].invoke(obj);
			} catch (final Exception e) {
				// Unlike Select, a getter that throws aborts the whole update instead of skipping
				// the column.
				throw new IllegalStateException("Erro ao ler o campo " + field + " de " + obj.getClass().getName(), e);
			}

			// A comma goes before every assignment but the first, so skipped methods never leave
			// stray commas.
			if (isFirst)
				isFirst = false;
			else
				sb.append(",");

			// A default replaces only a null value, and only when typeValorDefault is not NONE; if
			// Util still yields null, the column is set to null.
			if ((ValorDefault.NONE.equals(f.typeValorDefault()) == false) && (ret == null)) {
				ret = Util.getValorDefault(f.typeValorDefault(), f, ret);

			}

			// Util.getFieldValue formats each value; Booleans are written without spaces around
			// "=", and other values are written as "field = value".
			if (ret == null)
				sb.append(field + "=null");
			else if (ret instanceof Boolean)
				sb.append(field + "=" + Util.getFieldValue(ret));
			else {
				String fieldValue = Util.getFieldValue(ret);
				sb.append(field + " = " + fieldValue);
			}

		}

		return sb.toString() + " " + Util.getWherePrimaryKey(obj);
	}

}

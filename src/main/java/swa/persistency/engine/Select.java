/*
 * Builds SQL select text from an annotated object used as a query by example, and converts JDBC
 * values into Java property types. getSelect gets the column list from getSelectFields and takes
 * FROM, WHERE and GROUP BY from the class's QueryDefault annotation, or else from its table name.
 * It then adds an "and" condition for each non-null value returned by a getter annotated with
 * Field or Lookup. getSelectFields caches its output through Util, keyed by class, alias, prefix
 * and duplicate flag. populaObject applies setters that Util derives for a result set, and
 * converter adapts values between type pairs it knows.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.OrderByColumn;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.beans.Base;
import swa.persistency.log.LogController;

public class Select {

	/**
	 * Builds the query with no extra filter or ordering, so only the class's own order-by from
	 * Util and the values set on obj shape the result.
	 */
	public static String getSelect(final Object obj) {
		return getSelect(obj, null, 0, null, null);
	}

	/**
	 * where is a condition without a leading "and"; orderBy is a column list without "order by",
	 * and it is appended after the class's default ordering, joined by a comma.
	 */
	public static String getSelect(final Object obj, String where, final String orderBy) {
		return getSelect(obj, null, 0, where, orderBy);
	}

	/**
	 * A non-null prefix skips the order clause entirely and names columns as prefix$field; both
	 * public overloads pass null.
	 */
	private static String getSelect(final Object obj, final String prefix, long numAlias, String userDefWhere,
			final String userDefOrderBy) {
		final StringBuilder from = new StringBuilder();
		final StringBuilder select = new StringBuilder();
		final StringBuilder where = new StringBuilder();
		final StringBuilder groupBy = new StringBuilder();

		final ArrayList<Object[]> orderBy = new ArrayList<Object[]>();

		final QueryDefault queryDefault = Util.getQueryDefault(obj.getClass());
		final String tableName = Util.getTableName(obj.getClass());
		String f;

		// Without QueryDefault the table name doubles as its alias, giving a FROM such as "person
		// person".
		final String alias = (queryDefault != null) ? queryDefault.alias() : tableName;

		final String[] excludeField = Util.getTableExcludeField(obj.getClass());
		String order = "";

		// Example: a class ordering "p.name" and a user ordering "p.id desc" give " order by
		// p.name,p.id desc".
		if (prefix == null) {
			order = Util.getOrderBy(obj.getClass(), alias);

			if (userDefOrderBy != null && !userDefOrderBy.trim().equals("")) {

				if (order != null && !order.trim().equals("")) {
					order = order + "," + userDefOrderBy;
				} else {
					order = userDefOrderBy;
				}

			}

			if (order != null && !order.trim().equals(""))
				order = " order by " + order;
		}

		// The QueryDefault from and where texts are used verbatim, and the column list suppresses
		// repeated alias.column entries.
		if (queryDefault != null) {

			from.append(queryDefault.from());

			select.append(getSelectFields(obj.getClass(), alias, prefix, true));

			where.append(queryDefault.where());

			if (userDefWhere != null && !userDefWhere.trim().equals(""))
			{
				// The user condition goes in front, joined with "and": a default "p.active=1" and
				// a user "p.id=5" give "p.id=5 and p.active=1".
				if (where.toString().trim().equals(""))
					where.append(userDefWhere);
				else
					where.insert(0, userDefWhere + " and ");
			}

			if (queryDefault.groupBy() != null && !queryDefault.groupBy().equals(""))
				groupBy.append(" group by " + queryDefault.groupBy());

		} else {
			// The " 1=1 " placeholder gives each later " and ..." fragment something to attach to
			// when the caller passes no condition.
			from.append(tableName + " " + alias);
			select.append(getSelectFields(obj.getClass(), alias, prefix));
			if (userDefWhere != null && !userDefWhere.trim().equals(""))
				where.append(userDefWhere);
			else
				where.append(" 1=1 ");
		}

		Method[] met = Util.getMethodsArray(obj.getClass());

		// Each getter annotated with Field or Lookup may add one condition; a null return, or an
		// exception from invoke, skips it, so unset properties do not filter.
		for (int i = 0; i < met.length; i++) {
			if (met[i].isAnnotationPresent(Field.class)) {

				final Field annotation = met[i].getAnnotation(Field.class);

				f = Util.getField(met[i]);

				if (met[i].isAnnotationPresent(OrderByColumn.class)) {
					LogController.getInstance().print("orderByColum");
					orderBy.add(new Object[] { met[i].getAnnotation(Field.class),
							met[i].getAnnotation(OrderByColumn.class), f });
				}

				Object ret = null;

				if (Util.exists(excludeField, f)) {
					continue;
				}

				try {
					ret = met[i].invoke(obj);
					if (ret == null)
						continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				// String values pick their comparison by matchMode. EXACT and EXACT_V2 compare the
				// raw column with "=", and the other modes compare upper(column) against a like
				// pattern. For example, ANYWHERE with "ab'c" gives " and upper(p.name) like
				// upper('%ab''c%')". Non-String values are trimmed, their single quotes become
				// spaces, and they are compared as a quoted literal, so an Integer 42 gives " and
				// p.id='42'". Such a value adds nothing if that leaves it blank.
				if (met[i].getReturnType().equals(String.class)) {
					if (annotation.matchMode().equals(MatchMode.EXACT_V2)
							|| annotation.matchMode().equals(MatchMode.EXACT)) {
						where.append(" and (" + alias + "." + f + ")");
						if (annotation.castAsText())
							where.append("::text");

					} else {
						if (!annotation.castAsText()) {
							where.append(" and upper(" + alias + "." + f + ")");
						} else {
							where.append(" and upper(" + alias + "." + f + "::text)");
						}
					}

					// A String value is not checked for blankness here, so an empty value under
					// ANYWHERE yields like upper('%%').
					String arg = getSanitizedStringForSqlParamater(ret.toString());

					if (annotation.matchMode().equals(MatchMode.ANYWHERE))
						where.append(" like upper('%" + arg + "%')");

					 else if (annotation.matchMode().equals(MatchMode.START))
						where.append(" like upper('" + arg + "%')");

					 else if (annotation.matchMode().equals(MatchMode.END))
						where.append(" like upper('%" + arg + "')");

					 else if (annotation.matchMode().equals(MatchMode.EXACT)
							|| annotation.matchMode().equals(MatchMode.EXACT_V2)) {

						where.append(" = ('" + arg + "')");
					}

				} else if (!ret.toString().trim().replace('\'', ' ').trim().equals("")) {
					where.append(" and " + alias + "." + f);
					where.append("='" + ret.toString().trim().replace('\'', ' ') + "'");
				}
			}

			else if (met[i].isAnnotationPresent(Lookup.class)) {
				if (met[i].isAnnotationPresent(OrderByColumn.class)) {
					LogController.getInstance().print("orderByColum");
					orderBy.add(new Object[] { met[i].getAnnotation(Lookup.class),
							met[i].getAnnotation(OrderByColumn.class) });
				}

				// Lookup conditions use the annotation's own columnAlias and column instead of the
				// main alias.
				final Lookup lookup = met[i].getAnnotation(Lookup.class);
				Object ret = null;

				try {
					ret = met[i].invoke(obj);
					if (ret == null)
						continue;
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				// The exclusion list is matched against lookup.column(), and only after the getter
				// has already been invoked.
				if (Util.exists(excludeField, lookup.column()))
					continue;

				if (met[i].getReturnType().equals(String.class)) {
					String arg = getSanitizedStringForSqlParamater(ret.toString());

					// Unlike the Field branch, a String that is blank after trimming and replacing
					// quotes adds no condition here.
					if (!ret.toString().trim().replace('\'', ' ').trim().equals("")) {

						if (!lookup.matchMode().equals(MatchMode.EXACT_V2)
								&& !lookup.matchMode().equals(MatchMode.EXACT)) {
							if (!lookup.castAsText()) {
								where.append(" and upper(" + lookup.columnAlias() + "." + lookup.column() + ")");

							} else {
								where.append(" and upper(" + lookup.columnAlias() + "." + lookup.column() + "::text" + ")");
							}
						} else {
							where.append(" and (" + lookup.columnAlias() + "." + lookup.column() + ")");
							if (lookup.castAsText())
								where.append("::text");
						}

						// Spaces inside the value also become wildcards, so "red car" becomes like
						// upper('%red%car%'), which matches the words with anything between them.
						if (lookup.matchMode().equals(MatchMode.ANYWHERE))
							where.append(" like upper('%" + arg.replaceAll(" ", "%") + "%')");

						else if (lookup.matchMode().equals(MatchMode.START))
							where.append(" like upper('" + arg + "%')");

						else if (lookup.matchMode().equals(MatchMode.END))
							where.append(" like upper('%" + arg + "')");

						else if (lookup.matchMode().equals(MatchMode.EXACT_V2) || lookup.matchMode().equals(MatchMode.EXACT)) {

							where.append(" = ('" + arg + "')");
						}

					}

				} else if (!ret.toString().trim().replace('\'', ' ').trim().equals("")) {
					where.append(" and " + lookup.columnAlias() + "." + lookup.column());
					where.append("='" + ret.toString().trim().replace('\'', ' ') + "'");
				}
			}
		}

		// The clauses are joined with single spaces; an empty groupBy or order only leaves extra
		// blanks.
		return "select " + select.toString() + " from " + from.toString() + " where " + where.toString() + " "
				+ groupBy.toString() + " " + order;
	}

	// escapes characters that would otherwise break a quoted SQL literal
	public static String getSanitizedStringForSqlParamater(String parameter) {
		// null in gives null out.
		if (parameter == null) {
			return null;
		}

		final StringBuffer buf = new StringBuffer();

		// Each character is copied or replaced by a two-character sequence. A single quote is
		// doubled and the other listed characters get a backslash, so "it's" becomes "it''s" and
		// "a\b" becomes "a\\b".
		for (int i = 0; i < parameter.length(); i++) {
			final char c = parameter.charAt(i);

			switch (c) {
			case 0:
				buf.append('\\');
				buf.append('0');
				break;
			case '\n':
				buf.append('\\');
				buf.append('n');
				break;
			case '\r':
				buf.append('\\');
				buf.append('r');
				break;
			case '\\':
				buf.append('\\');
				buf.append('\\');
				break;
			case '\'':
				buf.append('\'');
				buf.append('\'');
				break;
			case '"':
				buf.append('\\');
				buf.append('"');
				break;
			case '\032':
				buf.append('\\');
				buf.append('Z');
				break;
			case '\u00a5':
			case '\u20a9':
				// replaced by a backslash
				buf.append('\\');
				buf.append('\\');
				break;

			default:
				buf.append(c);
			}
		}

		return buf.toString();
	}

	/**
	 * The returned text equals getSelectFields(obj.getClass(), alias, null), where alias is the
	 * QueryDefault alias or the table name. The getters are still invoked, and any failure is only
	 * printed as a stack trace.
	 */
	public static String getSelectColumns(final Object obj) {

		final StringBuilder select = new StringBuilder();

		String prefix = null;
		String f;

		final ArrayList<Object[]> orderBy = new ArrayList<Object[]>();

		final QueryDefault queryDefault = Util.getQueryDefault(obj.getClass());
		final String tableName = Util.getTableName(obj.getClass());

		final String alias = (queryDefault != null) ? queryDefault.alias() : tableName;

		final String[] excludeField = Util.getTableExcludeField(obj.getClass());
		String order = "";

		if (prefix == null) {
			order = Util.getOrderBy(obj.getClass(), alias);

			if (order != null && !order.trim().equals(""))
				order = " order by " + order;
		}

		if (queryDefault != null) {

			select.append(getSelectFields(obj.getClass(), alias, prefix));

		} else {
			select.append(getSelectFields(obj.getClass(), alias, prefix));
		}

		Method[] met = Util.getMethodsArray(obj.getClass());

		for (int i = 0; i < met.length; i++) {
			if (met[i].isAnnotationPresent(Field.class)) {

				f = Util.getField(met[i]);

				if (met[i].isAnnotationPresent(OrderByColumn.class)) {
					LogController.getInstance().print("orderByColum");
					orderBy.add(new Object[] { met[i].getAnnotation(Field.class),
							met[i].getAnnotation(OrderByColumn.class), f });
				}

				Object ret = null;

				if (Util.exists(excludeField, f)) {
					continue;
				}

				try {
					ret = met[i].invoke(obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (met[i].isAnnotationPresent(Lookup.class)) {

				if (met[i].isAnnotationPresent(OrderByColumn.class)) {
					LogController.getInstance().print("orderByColum");
					orderBy.add(new Object[] { met[i].getAnnotation(Lookup.class),
							met[i].getAnnotation(OrderByColumn.class) });
				}

				Object ret = null;

				try {
					ret = met[i].invoke(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return select.toString();
	}

	/**
	 * Delegates with duplicate suppression off, so a column mapped by several getters is listed
	 * each time.
	 */
	public static String getSelectFields(final Class clazz, final String aliasTablePrincipal,
			final String prefix) {
		return getSelectFields(clazz,aliasTablePrincipal,prefix,false);
	}

	public static String getSelectFields(final Class clazz, final String aliasTablePrincipal,
			final String prefix, boolean suppressDuplicatedFields) {
		// Every parameter is part of the key, so a different alias, prefix or flag builds and
		// caches a separate string; a null prefix appears as "null" in the key.
		final String cacheKey = clazz.getName() + "|" + aliasTablePrincipal + "|" + prefix + "|" + suppressDuplicatedFields;
		final String cachedSelect = Util.getMappedSelectFields(cacheKey);
		if (cachedSelect != null && cachedSelect != "")
			return cachedSelect;

		final List<String> fieldsAdded = new ArrayList<String>();
		final StringBuilder sb = new StringBuilder();

		final Method[] met = Util.getMethodsArray(clazz);
		boolean first = true;
		// Columns follow the order of Util.getMethodsArray. A Field getter adds "alias.field
		// field", or "alias.field prefix$field" when a prefix is given; for example, alias "p",
		// field "name" and prefix "c" give "p.name c$name". The first flag keeps commas between
		// entries only.
		for (int i = 0; i < met.length; i++) {
			if (met[i].isAnnotationPresent(Field.class)) {
				final String field = Util.getField(met[i]);
				final String finalFieldName = aliasTablePrincipal + "." + field;
				// Duplicates are detected by the full alias.column text; the first getter in
				// method order wins, and later ones are reported on stdout and dropped.
				if (suppressDuplicatedFields){
					if (fieldsAdded.contains(finalFieldName)) {
						System.out.println("Select.getSelectFields() -> duplicated mapped field suppressed: [" + finalFieldName + "]");
						continue;
					}
					fieldsAdded.add(finalFieldName);
				}
				sb.append((first ? "" : ",") + finalFieldName + " "
						+ ((prefix == null) ? field : prefix + "$" + field));
				first = false;
			} else if (met[i].isAnnotationPresent(Lookup.class)) {
				// A Lookup getter adds "columnAlias.column AS alias", leaving out a blank part and
				// its dot. A column alone gives "column AS alias", and both blank give "NULL AS
				// alias". The prefix does not apply to lookup columns.
				final Lookup lookup = met[i].getAnnotation(Lookup.class);
				String ret = "";

				final String columnAlias = (lookup.columnAlias() == null) ? "" : lookup.columnAlias().trim();
				final String column = (lookup.column() == null) ? "" : lookup.column().trim();
				final String alias = lookup.alias();

				if ("".equals(column) && "".equals(columnAlias)) {
					if (!first) {
						ret += ",";
					}
					ret += "NULL AS " + alias;
				} else {
					if (!first) {
						ret += ",";
					}
					if (!"".equals(columnAlias)) {
						ret += columnAlias;
					}
					if (!"".equals(column)) {
						if (!"".equals(columnAlias)) {
							ret += ".";
						}
						ret += column;
					}

					if ("".equals(columnAlias) && "".equals(column))
						ret += " NULL " + " AS " + alias;
					else
						ret += " AS " + alias;

				}
				sb.append(ret);

				first = false;
			}
		}

		// The built string is stored under the key, so later calls with the same key return the
		// cached text.
		Util.addMappedSelectFields(cacheKey, sb.toString());

		return sb.toString();
	}

	/**
	 * Util derives the setters from the instance's class and the result set; each setter then
	 * reads from result and writes into instance, in list order.
	 */
	public static void populaObject(final Object instance, ResultSet result) {

		final ArrayList<Setter> setters = Util.getObjectSetters((Class<? extends Base>) instance.getClass(), result);

		for (final Setter setter : setters) {
			setter.execute(instance, result);
		}

	}

	/**
	 * Takes a prebuilt setter list instead of asking Util, so one list can be applied to every row
	 * of the same result set.
	 */
	public static void populaObject2(final Object instance, ResultSet result, ArrayList<Setter> setters) {

		for (final Setter setter : setters) {
			setter.execute(instance, result);
		}

	}

	public static Object converter(final Object value, final Class<?> to) {
		return converter(value, to, null);
	}

	/**
	 * The checks run in order and the first match returns; null gives null. Only the listed type
	 * pairs convert. Any other pair, including a value that already has the target type, such as a
	 * String for a String target, ends in a RuntimeException naming both types and the setter if
	 * there is one.
	 */
	public static Object converter(final Object value, final Class<?> to, final Method setterInstance) {
		if (value == null)
			return null;

		// Takes the first character, so "abc" gives 'a', and an empty string gives null.
		if (to.isAssignableFrom(Character.class) && (value instanceof String)) {
			if ((value != null) && (!((String) value).isEmpty()))
				return new Character((((String) value).charAt(0)));
			else
				return null;
		}

		if (to.isAssignableFrom(String.class)) {
			if ((value instanceof BigDecimal) && (value != null))
				return new String(value.toString());
		}

		// intValue keeps only the low 32 bits, so a Long 4294967297 becomes 1.
		if (to.isAssignableFrom(Integer.class)) {
			if ((value instanceof Long) && (value != null)) {
				return new Integer(((Long) value).intValue());
			} else if ((value instanceof BigDecimal) && (value != null)) {
				return new Integer(((BigDecimal) value).intValue());
			} else if ((value instanceof BigInteger) && (value != null)) {
				return new Integer(((BigInteger) value).intValue());
			}
		}

		if ((value instanceof Date) && to.isAssignableFrom(Timestamp.class)) {
			return new Timestamp(((Date) value).getTime());
		}

		if ((value instanceof LocalDateTime) && to.isAssignableFrom(Timestamp.class)) {
			return ((value != null)) ? Timestamp.valueOf((LocalDateTime) value) : null;
		}

		if ((value instanceof LocalDateTime) && to.isAssignableFrom(Date.class)) {
			return ((value != null)) ? Date.valueOf(((LocalDateTime) value).toLocalDate()) : null;
		}

		// This check comes before the java.sql.Date one, but a java.sql.Date target does not
		// accept java.util.Date, so it still reaches the next block; time below the millisecond is
		// dropped.
		if (to.isAssignableFrom(java.util.Date.class) && (value instanceof Timestamp) && (value != null)) {
			return new java.util.Date(((Timestamp) value).getTime());
		}

		if (to.isAssignableFrom(Date.class) && (value instanceof Timestamp) && (value != null)) {
			return new Date(((Timestamp) value).getTime());
		}

		if (to.isAssignableFrom(Double.class)) {
			if ((value instanceof BigDecimal) && (value != null))
				return new Double(((BigDecimal) value).doubleValue());
			else if ((value instanceof Long) && (value != null)) {
				return new Double(((Long) value).doubleValue());
			}
		}

		// Only an Integer converts: 0 gives FALSE and any other number gives TRUE. The value's
		// class is printed to stdout each time.
		if (to.isAssignableFrom(Boolean.class) && (value != null)) {
			System.out.println(value.getClass());
			if (value instanceof Integer) {
				if (((Integer) value).intValue() == 0)
					return (Boolean.FALSE);
				else
					return (Boolean.TRUE);
			}
		}

		if (to.isAssignableFrom(Long.class) && (value instanceof Integer) && (value != null)) {
			return new Long(((Integer) value).intValue());
		}

		// BigDecimal.valueOf goes through the Double's string form, so 0.1 becomes 0.1 and not its
		// long binary expansion.
		if (to.isAssignableFrom(BigDecimal.class) && (value != null) && (value instanceof Double)) {
			return BigDecimal.valueOf(((Double) value).doubleValue());
		}

		// enums are mapped by constant name, using the setter's parameter type (the target type without a setter)
		if (to.isEnum() && value != null) {
			// With a setter, the enum class is taken from its first parameter's type.
			final Class<?> parameterType = (setterInstance == null) ? to : setterInstance.getParameters()[0].getType();
			return mapEnum(value.toString(), (Class) parameterType);
		}

		if (setterInstance != null)
			throw new RuntimeException(
					"Erro de conversão do tipo " + value.getClass() + " para " + to + " no método " + setterInstance.getName());
		else
			throw new RuntimeException("Erro de conversão do tipo " + value.getClass() + " para " + to);
	}

	/**
	 * The name must match a constant exactly, case included; a failure is rethrown as a
	 * RuntimeException carrying only the original message.
	 */
	private static <T extends Enum<T>> T mapEnum(final String enumValue, final Class<T> enumClass) {
		try {
			return Enum.valueOf(enumClass, enumValue);
		} catch (final Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}

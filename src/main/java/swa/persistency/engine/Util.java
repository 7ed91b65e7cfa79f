/*
 * Caches reflection metadata for annotated entity classes and builds SQL fragments from it. Mapped
 * columns come from getters carrying Field or Lookup, found by getMethodsList. Setters, primary
 * keys, order-by clauses, table annotations and query defaults are derived from that and kept in
 * static maps behind synchronized methods. criarDyna turns a ResultSet into bean instances through
 * the cached Setter list. getFieldValue, getWherePrimaryKey and the replaceStringValuesForValidate
 * overloads render values as escaped SQL text. Most caches are keyed by the package name plus the
 * canonical class name, so class a.b.C is stored under "a.b.a.b.C".
 */
package swa.persistency.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import swa.persistency.Entity;
import swa.persistency.IDyna;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.OrderByColumn;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.ValorDefault;
import swa.persistency.beans.Base;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

public class Util {
	/**
	 * Weak maps keyed by freshly built strings can lose an entry once its key string is collected,
	 * so every lookup below treats a miss as normal and rebuilds the value.
	 */
	private static Map<String, ArrayList<Method>> mapFields = new WeakHashMap<String, ArrayList<Method>>();
	private static Map<String, Method[]> mapPrimaryKey = new WeakHashMap<String, Method[]>();
	private static Map<String, Table> mapTables = new WeakHashMap<String, Table>();
	private static Map<String, QueryDefault> mapQueryDefault = new WeakHashMap<String, QueryDefault>();
	private static Map<String, String> mapOrderBy = new WeakHashMap<String, String>();
	private static Map<String, String> mapPrimaryNames = new WeakHashMap<String, String>(0);
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd") {
		// instancia compartilhada entre threads: o SimpleDateFormat nao e' thread-safe
		@Override
		public synchronized StringBuffer format(java.util.Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	};
	
	/**
	 * Keyed by the Class object itself, unlike the string-keyed caches above; getObjectSetters
	 * fills one entry per class.
	 */
	private static Map<Class<? extends Base>, ArrayList<Setter>> setters = new WeakHashMap<Class<? extends Base>, ArrayList<Setter>>(0);
	/**
	 * Plain HashMap: writes go through the synchronized adder, but reads in getMappedSelectFields
	 * are not synchronized.
	 */
	private static Map<String, String> mappedSelects = new HashMap<String, String>(0);
	
	public static synchronized void addMappedSelectFields(String key, String select) {
		mappedSelects.put(key, select);
	}
	
	/**
	 * Returns null for an unknown key, and also for a key stored with a null select.
	 */
	public static String getMappedSelectFields(String key) {
		if (mappedSelects.containsKey(key)) {
			return mappedSelects.get(key);
		}
		return null;
	}
	
	/**
	 * Pairs each mapped getter with the setter named "set" plus the getter's suffix that takes the
	 * getter's return type, so getNome returning String needs setNome(String). The alias is the
	 * Field column or the Lookup alias. A getter without such a setter prints its stack trace and
	 * is left out. The list is cached per class even when empty, and the ResultSet argument is not
	 * read.
	 */
	public static synchronized ArrayList<Setter> getObjectSetters(Class<? extends Base> clazz, ResultSet result) {
		if (setters.containsKey(clazz)) {
			return setters.get(clazz);
		}
		LogController.getInstance().debug("Mapeando os metodos da classe [" + clazz.getName() + "]");
		ArrayList<Setter> metodos = new ArrayList<Setter>(0);
		Method[] methods = Util.getMethodsArray(clazz);
		for (Method method : methods) {
			if (method.isAnnotationPresent(Field.class) || method.isAnnotationPresent(Lookup.class)) {
				String sqlAlias = method.isAnnotationPresent(Field.class) ? getField(method) : method.getAnnotation(Lookup.class).alias();
				String s = "set" + method.getName().substring(3);
				try {
					Method setMethod = clazz.getMethod(s, method.getReturnType());
					Setter setter = new Setter();
					setter.setClassSetter(setMethod);
					setter.setSqlAlias(sqlAlias);
					setter.setReturnType(method.getReturnType());
					metodos.add(setter);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		setters.put(clazz, metodos);
		return metodos;
	}
	
	/**
	 * retorna todos os campos mapeados na classe
	 * 
	 * @param clazz
	 * @return {@link Method}[]
	 */
	public static synchronized Method[] getMethodsArray(Class clazz) {
		// Copies the cached list into a new array on each call.
		Object[] objs = getMethodsList(clazz).toArray();
		Method[] met = new Method[objs.length];
		for (int i = 0; i < objs.length; i++) {
			met[i] = (Method) objs[i];
		}
		return met;
	}

	/**
	 * retorna todos os campos mapeados na classe
	 * 
	 * @param clazz
	 * @return {@link ArrayList} de {@link Method}
	 */
	public static synchronized ArrayList<Method> getMethodsList(Class clazz) {
		// Walks from the class up to but excluding Object. Since getMethods already includes
		// inherited public methods, contain drops repeats by name and compatible return type. The
		// class must carry Table, because its excludeFields are read directly, and a getter whose
		// column is listed there is skipped. Only a non-empty list is cached, so a class with no
		// mapped getters is rescanned each time.
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		ArrayList<Method> al = mapFields.get(chave);
		if (al != null) {
			return al;
		}
		al = new ArrayList<Method>();
		Table t = (Table) clazz.getAnnotation(Table.class);
		String[] ex = t.excludeFields();
		Class cc = clazz;
		while (!cc.getName().equals(Object.class.getName())) {
			Method[] methods = cc.getMethods();
			cc = cc.getSuperclass();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().startsWith("get") &&
						(methods[i].isAnnotationPresent(Field.class) || methods[i].isAnnotationPresent(Lookup.class)) && 
						!Util.exists(ex, Util.getField(methods[i])) && 
						!contain(al, methods[i])) {
					al.add(methods[i]);
				}
			}
		}
		if (al.size() > 0) {
			mapFields.put(chave, al);
		}
		return al;
	}

	private static boolean contain(ArrayList<Method> al, Method method) {
		Iterator<Method> iter = al.iterator();
		while (iter.hasNext()) {
			Method met = iter.next();
			// An already kept getter matches when its return type is the same as, or a supertype
			// of, the new one's, so a covariant override returning a subtype counts as a
			// duplicate.
			if (met.getName().equals(method.getName()) && met.getReturnType().isAssignableFrom(method.getReturnType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shares the Table cache with getTableName. A class without Table gets an empty array here and
	 * null there, and nothing is cached for it.
	 */
	public static synchronized String[] getTableExcludeField(Class clazz) {
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		Table t = mapTables.get(chave);
		if (t == null) {
			t = (Table) clazz.getAnnotation(Table.class);
			if (t != null) {
				mapTables.put(chave, t);
			}
			return t == null ? new String[0] : t.excludeFields();
		} else {
			return t.excludeFields();
		}
	}
	
	public static synchronized String getTableName(Class clazz) {
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		Table t = mapTables.get(chave);
		if (t == null) {
			t = (Table) clazz.getAnnotation(Table.class);
			if (t != null) {
				mapTables.put(chave, t);
			}
			return t == null ? null : t.value();
		} else {
			return t.value();
		}
	}

	/**
	 * Renders a value as a quoted SQL literal: a Map becomes "key=value" lines, a Boolean becomes
	 * the unquoted 1 or 0, and anything else uses its toString. Backslashes and quotes are escaped
	 * first, so O'Neil yields 'O''Neil'.
	 */
	public static String getFieldValue(Object ret) {
		StringBuilder sb = new StringBuilder();
		if (ret instanceof Map) {
			Map map = (Map) ret;
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				sb.append(key + "=" + map.get(key) + "\n");
			}
		} else {
			if (ret instanceof Boolean) {
				Boolean b = (Boolean) ret;
				if (b) {
					return "1";
				} else {
					return "0";
				}
			}
			sb.append(ret.toString());
		}
		String value = escapeSqlLiteral(sb.toString());
		return "'" + value + "'";
	}

	/**
	 * metodo que recupera o valor do default para o campo
	 * 
	 * @param vd
	 * @param field
	 * @param valorAtual
	 * @return
	 */
	public static Object getValorDefault(ValorDefault vd, Field field, Object valorAtual) {
		// TIMESTAMP always overwrites with the current time, while the SE_NULL variants only fill
		// a null. INTEGER_SE_NULL parses the Field's valorDefault text, so non-numeric text throws
		// NumberFormatException.
		if (ValorDefault.NONE.equals(vd)) {
			return null;
		} else if (ValorDefault.TIMESTAMP.equals(vd)) {
			return new Timestamp(System.currentTimeMillis());
		} else if (ValorDefault.TIMESTAMP_SE_NULL.equals(vd)) {
			return valorAtual == null ? new Timestamp(System.currentTimeMillis()) : valorAtual;
		} else if (ValorDefault.INTEGER_SE_NULL.equals(vd)) {
			return valorAtual == null ? Integer.parseInt(field.valorDefault()) : valorAtual;
		}
		return null;
	}

	/**
	 * metodo utilizado para recuperar a where com o id especificado
	 * util para ser usado em um update, já que todos os campos serao atualizados
	 * 
	 * @param obj
	 * @return
	 */
	public static String getWherePrimaryKey(Object obj) {
		// Only primary key getters returning non-null values produce "col='value'" terms, joined
		// by AND; a getter that fails to invoke is printed and skipped. With keys id=5 and tipo=A'
		// the result is " where id='5' AND tipo='A'''", and with no values set it is just " where
		// ".
		StringBuilder sb = new StringBuilder(" where ");
		Method[] met = Util.getPrimaryKey(obj.getClass());
		boolean isFirst = true;
		for (int i = 0; i < met.length; i++) {
			if (met[i].isAnnotationPresent(Field.class)) {
				Field f = met[i].getAnnotation(Field.class);
				if (f.isPrimaryKey()) {
					Object ret = null;
					try {
						ret = met[i].invoke(obj);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						continue;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						continue;
					}
					if (ret != null) {
						if (isFirst) {
							isFirst = false;
						} else {
							sb.append(" AND ");
						}
						sb.append(Util.getField(met[i]) + "='" + escapeSqlLiteral(ret.toString()) + "'");
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * metodo utilizado para recuperar o nome da coluna da chave primaria
	 * (o primeiro campo marcado como chave primaria), guardado em cache
	 * @param clazz
	 * @return
	 */
	public static synchronized String getPrimaryKeyName(Class<? extends Entity> clazz) {
		// Only a found name is cached, so a class without a primary key returns null and is
		// rescanned on the next call. "First" follows the order of getPrimaryKey's array, which
		// comes from Class.getMethods, whose order the JVM does not specify.
		String name = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		String pk = mapPrimaryNames.get(name);
		if (pk != null && !pk.isEmpty()) {
			return pk;
		} else {
			Method[] keys = Util.getPrimaryKey(clazz);
			for (Method method : keys) {
				if (method.isAnnotationPresent(Field.class)) {
					Field field = method.getAnnotation(Field.class);
					if (field.isPrimaryKey()) {
						mapPrimaryNames.put(name, getField(method));
						return getField(method);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Unlike getMethodsList, this looks only at the public getters of clazz via getMethods and
	 * applies no Table exclusions. An empty result is stored, but the length check treats it as a
	 * miss, so keyless classes are rescanned.
	 */
	public static synchronized Method[] getPrimaryKey(Class<? extends Object> clazz) {
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		Method[] met = mapPrimaryKey.get(chave);
		if (met != null && met.length > 0) {
			return met;
		}
		ArrayList<Method> al = new ArrayList<Method>();
		Method[] all = clazz.getMethods();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().startsWith("get") && all[i].isAnnotationPresent(Field.class)) {
				Field field = all[i].getAnnotation(Field.class);
				if (field.isPrimaryKey()) {
					al.add(all[i]);
				}
			}
		}
		Method[] m = new Method[al.size()];
		for (int i = 0; i < al.size(); i++) {
			m[i] = al.get(i);
		}
		mapPrimaryKey.put(chave, m);
		return m;
	}

	/**
	 * metodo utilizado para recuperar o valor do id da chave primaria
	 * de acordo com a entidade informada
	 * @param entidade
	 * @return
	 */
	public static Integer getPrimaryKeyValue(Entity entidade) {
		// Uses only the first primary key getter. An Integer is returned as is, a Long is narrowed
		// with intValue (so 4294967297 becomes 1), and any other type gives null. Reflection
		// failures print the stack trace and fall through to null.
		Method[] m = Util.getPrimaryKey(entidade.getClass());
		if (m.length > 0) {
			Method method = m[0];
			try {
				if (method.getReturnType().equals(Integer.class)) {
					return (Integer) method.invoke(entidade);
				} else if (method.getReturnType().equals(Long.class)) {
					Long value =  (Long) method.invoke(entidade);
					return value.intValue();
				} else {
					return null;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * metodo utilizado para recuperar o valor da coluna associada ao metodo
	 * 
	 * @param met
	 * @return
	 */
	public static String getField(Method met) {
		Field annotation = met.getAnnotation(Field.class);
		if (annotation == null) {
			return null;
		}
		if (annotation.value().equals("")) {
			// With no explicit column name, the column is the getter name minus "get" with its
			// first letter lowered, so getNomeCliente maps to nomeCliente.
			return met.getName().substring(3, 4).toLowerCase() + met.getName().substring(4);
		} else {
			return annotation.value();
		}
	}

	/**
	 * metodo utilizado para criar as instancias das classes de acordo com a {@link ResultSet}
	 * 
	 * @param list - {@link ArrayList} para o retorno dos objetos
	 * @param resultSet - {@link ResultSet} resultado a ser utilizado para preenchimento dos objetos	
	 * @param clazz - classe a qual pertence os objetos a ser retornados
	 * @param iDyna
	 * @param query - query executada, registrada no log quando o resultado for grande
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 */
	public static void criarDyna(ArrayList<Object> list, ResultSet resultSet, Class<? extends Base> clazz, IDyna iDyna, String query) throws SQLException, IllegalAccessException, InvocationTargetException, InstantiationException {
		try {
			long startTime = System.currentTimeMillis();
			// Setters are resolved once before the loop, so each row only creates an instance with
			// the no-arg constructor and copies columns into it through Select.populaObject2.
			ArrayList<Setter> setters = getObjectSetters(clazz, null);
			while (resultSet.next()) {
				Object instance = clazz.newInstance();
				Select.populaObject2(instance, resultSet, setters);
				list.add(instance);
			}
			long endTime = System.currentTimeMillis();
			// Rows for this one report class are neither logged nor checked for size.
			if (!(clazz.getName().equals("base.persistencia.tables.reports.ReportsUsuario"))) {
				LogController.getInstance().debug("Bean: " + clazz.getName() + " rows: " + list.size() + " proc. time: " + (endTime - startTime) + " milliseconds");
				
				// Above 5000 rows, and only when the query text is known, the query is printed,
				// and a GenericException is created and caught just to print a stack trace of the
				// calling path.
				if (list.size() > 5000 && query != null) {
					LogController.getInstance().print("Query executada: " + query);
					try {
						throw new GenericException("QUERY_LENTA +");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} finally {
			// The ResultSet is closed even when mapping throws, so callers must not read it
			// afterwards.
			resultSet.close();
		}
	}
	
	public static void criarDyna(ArrayList<Object> result, ResultSet rs, Class clazz, String query) throws SQLException, IllegalAccessException, InvocationTargetException, InstantiationException {
		criarDyna(result, rs, clazz, null, query);
	}
	
	public static void criarDyna(ArrayList<Object> result, ResultSet rs, Class clazz) throws SQLException, IllegalAccessException, InvocationTargetException, InstantiationException {
		criarDyna(result, rs, clazz, null, null);
	}

	/**
	 * Linear search with equals. Null elements and a null value never match, so exists(arr, null)
	 * is always false.
	 */
	public static boolean exists(Object[] obj, Object value) {
		boolean ex = false;
		for (int i = 0; i < obj.length && !ex; i++) {
			if (obj[i] != null && value != null && obj[i].equals(value)) {
				ex = true;
			}
		}
		return ex;
	}

	/**
	 * Cached only when present, like the Table lookups, so a class without QueryDefault is checked
	 * again on each call.
	 */
	public static synchronized QueryDefault getQueryDefault(Class<? extends Object> clazz) {
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName();
		QueryDefault qd = mapQueryDefault.get(chave);
		if (qd != null) {
			return qd;
		}
		qd = clazz.getAnnotation(QueryDefault.class);
		if (qd != null) {
			mapQueryDefault.put(chave, qd);
		}
		return qd;
	}

	public static synchronized  String getOrderBy(Class clazz, String alias) {
		// The alias is part of the key because the same class yields different text for each table
		// alias.
		String chave = clazz.getPackage().getName() + "." + clazz.getCanonicalName() + " " + alias;
		String order = mapOrderBy.get(chave);
		if (order != null) {
			return order;
		}
		// Each entry holds the Lookup or Field annotation (Lookup wins when both exist), the
		// OrderByColumn, and, for Field only, the column name from getField.
		ArrayList<Object[]> orderBy = new ArrayList<Object[]>();
		Method[] mets = getMethodsArray(clazz);
		for (int i = 0; i < mets.length; i++) {
			if (mets[i].isAnnotationPresent(OrderByColumn.class)) {
				Object p1 = null;
				Object p2 = mets[i].getAnnotation(OrderByColumn.class);
				Object p3 = null;
				if (mets[i].isAnnotationPresent(Lookup.class)) {
					p1 = mets[i].getAnnotation(Lookup.class);
				} else if (mets[i].isAnnotationPresent(Field.class)) {
					p1 = mets[i].getAnnotation(Field.class);
					p3 = Util.getField(mets[i]);
				}
				orderBy.add(new Object[] {p1, p2, p3});
			}
		}
		// Returned without caching, so classes with no OrderByColumn are rescanned on each call.
		if (orderBy.size() <= 0) {
			return "";
		}
		Object[] orderByArray = orderBy.toArray();
		// Sorts ascending by ordem. Arrays.sort on objects is stable, so equal ordem values keep
		// the getter order from getMethodsArray.
		Arrays.sort(orderByArray, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object[] oa1 = (Object[]) o1;
				Object[] oa2 = (Object[]) o2;
				OrderByColumn obc1 = (OrderByColumn) oa1[1];
				OrderByColumn obc2 = (OrderByColumn) oa2[1];
				if (obc1.ordem() == obc2.ordem()) {
					return 0;
				} else if (obc1.ordem() < obc2.ordem()) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		StringBuilder sb = new StringBuilder();
		boolean addComma = false;
		// Field entries render as alias.column and Lookup entries as columnAlias.column, each
		// followed by type(). With alias t, ordem 1 on id and ordem 2 on nome, the text starts
		// with "t.id" and the nome term follows after a comma.
		for (int i = 0; i < orderByArray.length; i++) {
			Object[] objl = (Object[]) orderByArray[i];
			if (addComma) {
				sb.append(",");
			}
			if (objl[0] instanceof Field) {
				sb.append(alias + "." + objl[2] + " " + ((OrderByColumn) objl[1]).type());
				addComma = true;
			}
			if (objl[0] instanceof Lookup) {
				Lookup lo = (Lookup) objl[0];
				sb.append(lo.columnAlias() + "." + lo.column() + " " + ((OrderByColumn) objl[1]).type());
				addComma = true;
			}
		}
		mapOrderBy.put(chave, sb.toString());
		return sb.toString();
	}
	
	public static String escapeSql(String str) {
		if (str == null) {
			return null;
		}
		// Doubles single quotes, so it's becomes it''s; backslashes are left untouched here.
		return StringUtils.replace(str, "'", "''");
	}
	
	private static String escapeSqlLiteral(String str) {
		if (str == null) {
			return null;
		}
		// Doubles backslashes before doubling quotes, so a\'b becomes a\\''b.
		return escapeSql(StringUtils.replace(str, "\\", "\\\\"));
	}
	
	/**
	 * Replaces each ":name" placeholder with the value of the field of that name. Fields come from
	 * the class and its direct superclass, private ones included. The \b boundary keeps ":id" from
	 * matching inside ":idade". Values go in unquoted, null becomes the word null, and
	 * Matcher.quoteReplacement keeps $ and \ in values from being read as group references. A
	 * reflection failure returns null.
	 */
	public static String replaceStringValuesForValidate(Entity entity, String sql) {
		java.lang.reflect.Field[] fields = ArrayUtils.addAll(entity.getClass().getDeclaredFields(), entity.getClass().getSuperclass().getDeclaredFields());
		for (int i = 0; i < fields.length; i++) {
			java.lang.reflect.Field field = fields[i];
			try {
				field.setAccessible(true);
				Object value = field.get(entity);
				if (value != null) {
					//se o valor for uma data, deve utilizar o formato especificado
					if (value instanceof Date) {
						Date data = (Date) value;
						sql = sql.replaceAll(":" + field.getName() + "\\b", dateFormat.format(data));
					}
					// A Timestamp is formatted with the shared yyyy-MM-dd pattern, so its time
					// part is dropped.
					if (value instanceof Timestamp) {
						Timestamp data = (Timestamp) value;
						sql = sql.replaceAll(":" + field.getName() + "\\b", dateFormat.format(data));
					} else {
						sql = sql.replaceAll(":" + field.getName() + "\\b", Matcher.quoteReplacement(escapeSqlLiteral(value.toString())));
					}	
				} else {
					sql = sql.replaceAll(":" + field.getName() + "\\b", "null");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}
		return sql;
	}
	
	/**
	 * Does the same substitution, keyed by the column names of the row the ResultSet currently
	 * points at, so the caller must already have moved it onto a row. Returns null on
	 * SQLException.
	 */
	public static String replaceStringValuesForValidate(ResultSet rs, String sql) {
		try {
			for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
				Object value = rs.getObject(i + 1);
				if (value != null) {
					//se o valor for uma data, deve utilizar o formato especificado
					if (value instanceof Date) {
						Date data = (Date) value;
						sql = sql.replaceAll(":" + rs.getMetaData().getColumnName(i + 1) + "\\b", dateFormat.format(data));
					} else {
						sql = sql.replaceAll(":" + rs.getMetaData().getColumnName(i + 1) + "\\b", Matcher.quoteReplacement(escapeSqlLiteral(value.toString())));
					}	
				} else {
					sql = sql.replaceAll(":" + rs.getMetaData().getColumnName(i + 1) + "\\b", "null");
				}
			}
			return sql;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only null and the empty string fail; a string of spaces passes.
	 */
	public static boolean validaParam(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof String) {
			String str = (String) obj;
			if (str.equals("")) {
				return false;
			}
		}
		return true;
	}

}

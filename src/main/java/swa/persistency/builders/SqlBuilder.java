/*
 * Builds an SQL condition fragment by appending to one mutable string, with each fluent method
 * returning the same builder for chaining. Most value helpers skip null or empty input entirely,
 * so optional filters can be chained without checks by the caller, and string values go through
 * QueryUtil.sanitizeParameter. and() and or() avoid a leading or doubled connector, and
 * getSqlFinal trims and strips any leftover connector at either end. Sub-builders nest through
 * and(sub), which wraps the sub-builder's final text in parentheses.
 */
package swa.persistency.builders;

import java.sql.Date;
import java.util.List;

import swa.persistency.annotation.MatchMode;
import swa.persistency.query.QueryUtil;

public class SqlBuilder {

    /**
     * The accumulated fragment; every method appends to it in place, and getSqlFinal rewrites it.
     */
    private String sql;

    public SqlBuilder(String sql) {
        super();
        this.sql = sql;
    }

    /**
     * Starts from an empty string, which and() and or() treat as having no condition yet, so
     * neither adds a connector.
     */
    public static SqlBuilder builder() {
        return new SqlBuilder("");
    }

    /**
     * Deve ser utilizado quando não se tiver mais ninguém com o acesso deste build
     * pois já ocorre a sanitização do select.
     * 
     * @return o SQL sem conectores soltos no início e no fim.
     */
    public String getSqlFinal() {
        if (sql == null) {
            return null;
        }
        // Strips one leading "and " or "or " and one trailing " and" or " or", case-sensitively,
        // after trimming. Example: " and a = 1 and" becomes "a = 1 ", keeping the space before the
        // cut connector. The result is stored back, so and(sub) also rewrites the sub-builder.
        sql = sql.trim();
        if (sql.startsWith("and ")) {
            sql = sql.replaceFirst("and ", "");
        }
        if (sql.startsWith("or ")) {
            sql = sql.replaceFirst("or ", "");
        }
        if (sql.endsWith(" and")) {
            sql = sql.substring(0, sql.length() - 3);
        }
        if (sql.endsWith(" or")) {
            sql = sql.substring(0, sql.length() - 2);
        }
        return sql;
    }

    public SqlBuilder and() {
        // Trims and lowercases before checking, so a fragment ending in "x AND " already counts as
        // ending in and and gets no second connector.
        if (sql.trim().isEmpty()) {
            return this;
        }
        if (sql.trim().toLowerCase().endsWith(" and")) {
            return this;
        }
        sql += " and ";
        return this;
    }

    public SqlBuilder and(SqlBuilder sub) {
        if (sub == null) {
            return this;
        }
        // getSqlFinal trims and strips connectors on sub itself; an empty sub adds nothing.
        if (sub.getSqlFinal() == null || sub.getSqlFinal().isEmpty()) {
            return this;
        }
        // After an empty fragment or a dangling and, the group is added without another connector.
        // Example: "a = 1" with sub "b = 2 or" gives "a = 1 and (b = 2 )".
        if (sql.trim().isEmpty()) {
            sql += " (" + sub.getSqlFinal() + ")";
            return this;
        }
        if (sql.trim().toLowerCase().endsWith(" and")) {
            sql += " (" + sub.getSqlFinal() + ")";
            return this;
        }
        sql += (" and (" + sub.getSqlFinal() + ")");
        return this;
    }

    /**
     * Mirrors and(): no connector at the start and none doubled.
     */
    public SqlBuilder or() {
        if (sql.trim().isEmpty()) {
            return this;
        }
        if (sql.trim().toLowerCase().endsWith(" or")) {
            return this;
        }
        sql += " or ";
        return this;
    }

    public SqlBuilder append(String append, Object value) {
        if (value == null) {
            return this;
        }
        // Every ":VALUE" placeholder is replaced by the escaped toString of the value; a null
        // value drops the whole fragment.
        append = append.replace(":VALUE", escapeSql(value.toString()));
        return append(append);
    }

    public SqlBuilder append(String append) {
        // Added as given with no spacing, so the fragment must carry its own spaces; isNull and
        // isNotNull likewise add no leading space.
        sql += append;
        return this;
    }

    public SqlBuilder isNull(String sqlParam) {
        sql += (sqlParam + " is null");
        return this;
    }

    public SqlBuilder isNotNull(String sqlParam) {
        sql += (sqlParam + " is not null");
        return this;
    }

    public SqlBuilder equal(String sqlParam, Object value) {
        return equalProcessor(sqlParam, value, true);
    }

    public SqlBuilder like(String sqlParam, String value) {
        return likeProcessor(sqlParam, value, MatchMode.ANYWHERE);
    }

    public SqlBuilder like(String sqlParam, String value, MatchMode matchMode) {
        return likeProcessor(sqlParam, value, matchMode);
    }

    public SqlBuilder like(String[] fields, String value) {
        if (value == null || value.isEmpty()) {
            return this;
        }
        // The whole multi-field condition comes from QueryUtil.getFieldsToWhereSearch.
        sql += QueryUtil.getFieldsToWhereSearch(fields, value, true);
        return this;
    }

    private SqlBuilder likeProcessor(String sqlParam, String value, MatchMode matchMode) {
        if (value == null || value.isEmpty()) {
            return this;
        }
        value = escapeSql(value);
        if (matchMode == null) {
            matchMode = MatchMode.ANYWHERE;
        }
        // The three partial modes wrap the escaped value in % wildcards inside upper(); EXACT and
        // EXACT_V2 compare with = and no upper(). Any other mode appends nothing.
        if (matchMode.equals(MatchMode.ANYWHERE)) {
            sql += (" " + sqlParam + " like upper('%" + value + "%')");
        } else if (matchMode.equals(MatchMode.START)) {
            sql += (" " + sqlParam + " like upper('" + value + "%')");
        } else if (matchMode.equals(MatchMode.END)) {
            sql += (" " + sqlParam + " like upper('%" + value + "')");
        } else if (matchMode.equals(MatchMode.EXACT) || matchMode.equals(MatchMode.EXACT_V2)) {
            sql += (" " + sqlParam + " = ('" + value + "')");
        }
        return this;
    }

    private SqlBuilder equalProcessor(String sqlParam, Object value, boolean ignoreEmpty) {
        if (value == null) {
            return this;
        }
        String sqlValue = null;
        // Integers go in bare; any other value uses toString and is escaped and quoted, and an
        // empty string adds nothing because equal passes ignoreEmpty as true. Example: equal("id",
        // 7) appends " id = 7 ".
        if (value instanceof Integer) {
            sqlValue = String.valueOf(value);
        } else {
            String str = value.toString();
            if (!str.isEmpty() || !ignoreEmpty) {
                sqlValue = (" '" + escapeSql(str) + "' ");
            }
        }
        if (sqlValue != null) {
            sql += (" " + sqlParam + " = " + sqlValue + " ");
        }
        return this;
    }

    /**
     * Null passes through as null; any other string goes to QueryUtil.sanitizeParameter.
     */
    public static String escapeSql(String str) {
        if (str == null) {
            return null;
        }
        return QueryUtil.sanitizeParameter(str);
    }

    public SqlBuilder appendWhen(String append, boolean when, Object value) {

        // Works like append(String, Object) but also requires the when flag.
        if (value == null || !when) {
            return this;
        }
        append = append.replace(":VALUE", escapeSql(value.toString()));
        return append(append);
    }

    public SqlBuilder appendWhen(String append, boolean when) {
        if (!when) {
            return this;
        }
        return append(append);
    }

    private static String commafyIntegers(List<Integer> inteiros) {
        // The fixed first entry keeps the list non-empty, and the ",||" marker removes the last
        // comma. Example: [3, 4] gives "-999999999,3,4".
        String ids = "-999999999,";
        for (Integer i : inteiros) {
            ids += (i + ",");
        }
        ids += "||";
        return ids.replace(",||", "");
    }

    public SqlBuilder in(String sqlParam, List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " IN (" + commafyIntegers(ids) + ") ");
        return this;
    }

    public SqlBuilder notIn(String sqlParam, List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " NOT IN (" + commafyIntegers(ids) + ") ");
        return this;
    }

    public SqlBuilder notInString(String sqlParam, List<String> strs) {
        if (strs == null || strs.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " NOT IN (" + commafyStrings(strs) + ") ");
        return this;
    }

    public SqlBuilder inString(String sqlParam, List<String> strs) {
        if (strs == null || strs.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " IN (" + commafyStrings(strs) + ") ");
        return this;
    }

    private static String commafyStrings(List<String> strings) {
        // Opens with a quote, closes each item with "','", then cuts the final ",'" through the
        // "||" marker. Example: ["a","b"] becomes "'a','b'" when sanitizing leaves the items
        // unchanged.
        String strs = "'";
        for (String s : strings) {
            strs += (QueryUtil.sanitizeParameter(s) + "','");
        }
        strs += "||";
        return strs.replace(",'||", "");
    }

    public <E extends Enum<E>> SqlBuilder notInEnum(String sqlParam, List<E> enums) {
        if (enums == null || enums.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " NOT IN (" + commafyEnums(enums) + ") ");
        return this;
    }

    public <E extends Enum<E>> SqlBuilder inEnum(String sqlParam, List<E> enums) {
        if (enums == null || enums.isEmpty()) {
            return this;
        }
        sql += (" " + sqlParam + " IN (" + commafyEnums(enums) + ") ");
        return this;
    }

    private static <E extends java.lang.Enum<E>> String commafyEnums(List<E> enums) {
        StringBuilder builder = new StringBuilder();
        // Uses each constant's name(), skips null entries and drops the last comma, so an all-null
        // list yields an empty string.
        for (E e : enums) {
            if (e != null) {
                builder.append("'").append(QueryUtil.sanitizeParameter(e.name())).append("',");
            }
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    public SqlBuilder between(String sqlParam, Object value1, Object value2) {
        return betweenProcessor(sqlParam, value1, value2);
    }

    private SqlBuilder betweenProcessor(String sqlParam, Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return this;
        }
        String sqlValue1 = null;
        // Numbers go in bare, and dates become date('yyyy-mm-dd') through java.sql.Date. Any other
        // value is cast to String, so other types throw ClassCastException. An empty string leaves
        // its bound null, and then no clause is added.
        if (value1 instanceof Number) {
            sqlValue1 = String.valueOf(value1);
        } else if (value1 instanceof java.util.Date) {
            String str = new Date(((java.util.Date) value1).getTime()).toString();
            sqlValue1 = ("date('" + str + "')");
        } else {
            String str = (String) value1;
            if (!str.isEmpty()) {
                sqlValue1 = ("'" + escapeSql(str) + "'");
            }
        }
        String sqlValue2 = null;
        if (value2 instanceof Number) {
            sqlValue2 = String.valueOf(value2);
        } else if (value2 instanceof java.util.Date) {
            String str = new Date(((java.util.Date) value2).getTime()).toString();
            sqlValue2 = ("date('" + str + "')");
        } else {
            String str = (String) value2;
            if (!str.isEmpty()) {
                sqlValue2 = ("'" + escapeSql(str) + "'");
            }
        }
        if (sqlValue1 != null && sqlValue2 != null) {
            // Example: between("v", 1, 10) appends " v between 1 and 10 ".
            sql += (" " + sqlParam + " between " + sqlValue1 + " and " + sqlValue2 + " ");
        }
        return this;
    }

}

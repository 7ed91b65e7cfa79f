/*
 * Builds the and-joined LIKE conditions of a free-text search: each word of the term must appear,
 * ignoring case, somewhere in the joined values of the given columns. Each word passes through
 * Select's sanitizer before it is embedded. Every public search overload ends in
 * getFieldsToWhereSearchV2.
 */
package swa.persistency.query;

import java.util.List;

import swa.persistency.engine.Select;

public class QueryUtil {

	private static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static String getFieldsToWhereSearch(String[] fields, String searchTerm) {
		return getFieldsToWhereSearchV2(fields, searchTerm, "char", true);
	}
	
	public static String getFieldsToWhereSearch(String[] fields, String searchTerm, boolean isAppendAnd) {
		return getFieldsToWhereSearchV2(fields, searchTerm, "char", isAppendAnd);
	}
	
	public static String getFieldsToWhereSearch(List<String> fields, String searchTerm, String castAs) {
		String[] tmp = new String[ fields.size() ];
		for(int i = 0; i < fields.size(); i++) {
			tmp[i] = fields.get(i);
		}
		return getFieldsToWhereSearch(tmp, searchTerm, castAs);
	}
	
	public static String getFieldsToWhereSearch(String[] fields, String searchTerm, String castAs) {
		return getFieldsToWhereSearchV2(fields, searchTerm, castAs, true);
	}

	private static String removeInjectCaracteres(String value) {
		return Select.getSanitizedStringForSqlParamater(value);
	}

	public static String sanitizeParameter(String value) {
		return Select.getSanitizedStringForSqlParamater(value);
	}

	/**
	 * Example: fields {nome, email}, term "ana  silva", castAs empty and isAppendAnd true give two
	 * clauses. Each one casts concat(coalesce(nome,''), coalesce(email,'')) to char, upper-cases
	 * it and tests like upper('%ana%'), then the same for silva. The double space makes an empty
	 * word, which is skipped. With isAppendAnd false only the first clause drops the leading and.
	 * An empty term or no fields returns an empty string.
	 */
	public static String getFieldsToWhereSearchV2(String[] fields, String searchTerm, String castAs, boolean isAppendAnd) {
		String where = "";
		if (isNullOrEmpty(castAs)) {
			castAs = "char";
		}

		if (!isNullOrEmpty(searchTerm) && fields != null && fields.length > 0) {
			String concatFields = " concat( ";
			
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				// Coalesce keeps one null column from making the whole concat null, which would
				// hide matches in the other columns.
				concatFields += "coalesce(" + field + ", '') ";
				if (i + 1 != fields.length) {
					concatFields += ", ";
				}
			}

			concatFields += ") ";

			String[] values = searchTerm.split(" ");
			for (int i = 0; i < values.length; i++) {
				String value = removeInjectCaracteres(values[i].trim());

				if (!"".equals(value)) {					
					where += (isAppendAnd || !where.isEmpty() ? " and " : " ") + " upper(cast(" + concatFields + " as " + castAs + ")) like (upper('%" + value + "%')) ";
				}
			}

		}		
		return where;
	}
}

/*
 * Builds SQL date fragments by formatting java.sql.Date values with Util.dateFormat into quoted
 * literals; the field text is put in as given.
 */
package swa.persistency.engine;

import java.sql.Date;

public class SQLUtil {
	
	
	public static String toWhereBetweenDates(String field,Date dataInicio,Date dataFim) {
		String where = " "+field+" >= '"+ Util.dateFormat.format(dataInicio) +"' and "+field+" <= '"+Util.dateFormat.format( dataFim) +"' ";
		
		return where;
	}
	
	public static String toWhereDate(String field,Date data) {
		String where = " "+field+" = '" + Util.dateFormat.format( data) +"' ";
		
		return where;
	}
	
	
	/**
	 * Wrapping both sides in date() compares calendar days only, so a datetime column matches
	 * anywhere on the boundary day.
	 */
	public static String toWhereDateMenor(String field,Date data) {
		
		String where = " date("+field+") <= date('"+ Util.dateFormat.format( data) +"') ";
		
		return where;
	}


	public static String toWhereDateMaior(String field,Date data) {
		
		String where = " date("+field+") >= date('"+ Util.dateFormat.format( data) +"') ";
		
		return where;
	}
	
	
	public static String toSql(Date data) {
		
		String sql = " '" + Util.dateFormat.format( data) +"' ";
		
		return sql;
	}
	
}

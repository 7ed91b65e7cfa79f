/*
 * Builds a DELETE on the object's table, limited to its row by Util.getWherePrimaryKey.
 */
package swa.persistency.engine;

public class Delete {

	public static String getDelete(Object obj) {
		
		StringBuilder sb = new StringBuilder("delete from "+ Util.getTableName(obj.getClass()));
	
		sb.append(Util.getWherePrimaryKey(obj));		
		
		return sb.toString();
		
	}
	
	
	
	
	
	
}

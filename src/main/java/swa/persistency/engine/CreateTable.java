/*
 * Builds a CREATE TABLE statement from an object's class. Each @Field getter becomes one column:
 * Util.getField gives its name and getFieldType gives its type from the getter's return type.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;

import swa.persistency.annotation.Field;

public class CreateTable {


	public static String getCreateTable(Object obj) {
		
		StringBuilder sb = new StringBuilder("create table "+ Util.getTableName(obj.getClass())+"(");		
		
		String[] excludeField = Util.getTableExcludeField(obj.getClass());
		HashMap jaIncluidos = new HashMap();
		
		Method[] mets = Util.getMethodsArray(obj.getClass());
		
		boolean isFirst = true; 
				
		for(int i = 0; i<mets.length;i++){
		
			if(mets[i].isAnnotationPresent(Field.class)){
				
				String field = Util.getField(mets[i]);
				String type=null;
				// Excluded fields and names already written are skipped, so for a repeated column
				// name the first getter in array order wins.
				if(Util.exists(excludeField,field) || jaIncluidos.containsKey(field)){
					continue;
				}
								
				jaIncluidos.put(field, field);
			
				type = getFieldType(mets[i]);
				// A getter whose type has no mapping is left out of the table, and no comma is
				// written for it.
				if (type == null)
					continue;
				
				if (isFirst) 			
					isFirst = false;
				else 
					sb.append(",");
				
				sb.append(field +" "+type);
			}
		}
		
		return sb.toString()+")";
	}

	/**
	 * Maps boxed return types to column definitions; a primitive return such as int is not
	 * assignable to Integer.class, so it falls through and yields null.
	 */
	public static String getFieldType(Method m){

		if(Integer.class.isAssignableFrom(m.getReturnType()))
			return "int(11) default null";
		else
		if(String.class.isAssignableFrom(m.getReturnType()) ||
			Character.class.isAssignableFrom(m.getReturnType())){
			return "varchar(500) default null";
		}
		else
		if(Timestamp.class.isAssignableFrom(m.getReturnType())){
			return "timestamp";		
		}
		else
		if(Date.class.isAssignableFrom(m.getReturnType()))
			return "date default null";
		else
		if(Date.class.isAssignableFrom(m.getReturnType()))
			return "time default null";
		else
		if(Double.class.isAssignableFrom(m.getReturnType())){
			return "double ";	
		}
		else
		if(Time.class.isAssignableFrom(m.getReturnType())){
			return "time default null";
		}
		return null;
	
	}
	
}

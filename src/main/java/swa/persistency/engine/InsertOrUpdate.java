/*
 * Builds MySQL-style INSERT ... ON DUPLICATE KEY UPDATE statements. Each object is inserted as a
 * row, and on a key clash every column is overwritten with the incoming value. Columns come from
 * the @Field getters of the first object's class, minus excluded fields. Unlike Insert, primary
 * key and auto-increment fields are kept, so each row carries its key. The overload splits a large
 * list into several such statements.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.ValorDefault;

public class InsertOrUpdate {

	/*
		INSERT INTO email_solicitantes(emails, chamados)
		VALUES  ('usuario1@mail.example,usuario2@mail.example', '77494'), 
		        ('usuario3@mail.example', '65698')
		ON DUPLICATE KEY UPDATE emails = VALUES(emails) , chamados = VALUES(chamados)
	*/
	
	public static String getInsertOrUpdate(ArrayList objects) {

	
		StringBuilder queryInsertOrUpdate = new StringBuilder();
		// A null or empty list returns an empty string rather than a statement.
		if(objects !=null && objects.size()>0){			
			
				Object obj = objects.get(0);
				queryInsertOrUpdate.append("insert into "+ Util.getTableName(obj.getClass())+"(");
				
				StringBuilder sbUpdate = new StringBuilder();
				StringBuilder sbValues = new StringBuilder();
				
		        String[] excludeField = Util.getTableExcludeField(obj.getClass());

		        Method[] mets = Util.getMethodsArray(obj.getClass());
				    
				    
				  HashMap jaIncluidos = new HashMap();
				    
				    // nomes das colunas
				    StringBuilder sbFields = new StringBuilder("");
		
				    boolean isFirst = true;
				    
					// The first pass writes, once and in getter order, the column list and the
					// matching "col = values(col)" update clause.
					for(int i = 0; i<mets.length;i++){
					
						if(mets[i].isAnnotationPresent(Field.class)){
							
							String field = Util.getField(mets[i]);
							
							if(Util.exists(excludeField,field) ){
								continue;
							}
							
							if(!jaIncluidos.containsKey(field) ){
								
								jaIncluidos.put( field, field );	
								
		    					if (isFirst) 			
		    						isFirst = false;
		    					else{
		    						sbFields.append(",");
		    						sbUpdate.append(",");
		    					}
		    					sbFields.append(field);
		    	    			sbUpdate.append( field + " = values(" + field + ") ");
		    	    		}
							
						}
					}
					sbFields.append(") ");
					
					
					for ( int x = 0; x < objects.size(); x++) {
						
						Object objeto = objects.get(x);
						
						// Reset for each object so that every row again takes each column once, in
						// the same order as the column list.
						jaIncluidos = new HashMap();
				    					    	
			    	sbValues.append(" (");
			    	
			    	StringBuilder sbRow = new StringBuilder();
			    	
				    isFirst = true;
		
					for(int i = 0; i<mets.length;i++){
					
						if(mets[i].isAnnotationPresent(Field.class)){
							
							String field = Util.getField(mets[i]);
							Field f = mets[i].getAnnotation(Field.class);
							
							if(Util.exists(excludeField,field) ){
								continue;
							}
							
							Object ret = null;
							
							try {
								ret = mets[i].invoke(objeto);
							}catch(Exception e){
								e.printStackTrace();
								continue;
							}
																	
							if(!jaIncluidos.containsKey(field) ){
								
								jaIncluidos.put(field, field);
								
		    					if (isFirst) 			
		    						isFirst = false;
		    					else{
		    						sbValues.append(",");
		    					}
	
								// So substitui pelo valor default quando o tipo de valor default nao for none mas o retorno do 
								// metodo for nulo
								
								if(!ValorDefault.NONE.equals(f.typeValorDefault())){
									if(ret==null){
										ret = Util.getValorDefault( f.typeValorDefault(),f,ret);
									}
								}
								
								if(ret==null){
									sbValues.append("null");
								}					
								else
								if(ret instanceof Boolean){
									sbValues.append(Util.getFieldValue(ret));
								}
								else{
									String fieldValue = Util.getFieldValue(ret);
									sbValues.append(fieldValue);						
								}												
								
								
							}//fim ja incluidos
						}//fim if
						
					}//fim for Campos da entidade
			    	sbValues.append(sbRow);
			    	sbValues.append(") ");
			    	
			    	// Rows are separated by ", " except after the last one.
			    	if (x+1 != objects.size() )
						sbValues.append(", ");
				
				} // fim for objetos
				
		    	queryInsertOrUpdate.append(sbFields);				
		    	queryInsertOrUpdate.append(" values ");
		    	queryInsertOrUpdate.append(sbValues);
		    	// Example: two objects with columns a and b give "insert into t(a,b)  values
		    	// (v1,v2) ,  (v3,v4)  on duplicate key update a = values(a) ,b = values(b) ",
		    	// where v1 to v4 are Util.getFieldValue output.
		    	queryInsertOrUpdate.append(" on duplicate key update ");
		    	queryInsertOrUpdate.append(sbUpdate);		    	
				
		}
		
		return queryInsertOrUpdate.toString();

	}
	
	
	/**
	 * Example: with 5 objects and limitRegByInsert 2, count reaches 2 at i=1 and i=3, and i=4 is
	 * the last index, so the result is 3 statements of 2, 2 and 1 rows. A limit of zero or less
	 * never equals count, so all objects go into one statement. An empty list yields an empty
	 * list.
	 */
	public static ArrayList<String> getInsertOrUpdate(ArrayList objects, int limitRegByInsert){
		
		int count = 0;
		
		ArrayList<String> queries = new ArrayList<String>();
		
		ArrayList<Object> objsLimit = new ArrayList<Object>();
		
		for (int i =0;i<objects.size();i++){
		
			Object object = objects.get(i);
			
			objsLimit.add(object);	
			
			count++;
			
			if(count == limitRegByInsert ||(i == objects.size()-1) ){
				
				queries.add(getInsertOrUpdate(objsLimit));
				
				count = 0;		
				
				objsLimit = new ArrayList<Object>();
				
			}
				
		}
		
		return queries;
	}
		
}

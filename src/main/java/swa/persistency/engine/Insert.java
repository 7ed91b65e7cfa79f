/*
 * Builds INSERT statements from objects by reflection: each @Field getter gives a column name
 * through Util.getField and a value by invoking it. Excluded fields and auto-increment primary
 * keys are left out. getInsert writes one row. getMultipleInsert writes several rows under a
 * column list taken from the first object.
 */
package swa.persistency.engine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.ValorDefault;

public class Insert {

	public static String getInsert(Object obj) {
	
		StringBuilder sbValues = new StringBuilder();
		
		StringBuilder sb = new StringBuilder("insert into "+ Util.getTableName(obj.getClass())+"(");		
		
		String[] excludeField = Util.getTableExcludeField(obj.getClass());
				
		HashMap jaIncluidos = new HashMap();
		
		Method[] mets = Util.getMethodsArray(obj.getClass());
		
		boolean isFirst = true; 
		
		for(int i = 0; i<mets.length;i++){
		
			if(mets[i].isAnnotationPresent(Field.class)){
				
				String field = Util.getField(mets[i]);
				Field f = mets[i].getAnnotation(Field.class);
				
				if(Util.exists(excludeField,field) ){
					continue;
				}
				
				// Skipping here comes before the comma logic, so no empty slot appears in either
				// list.
				if(f.isPrimaryKey() && f.isAutoIncrement()) {				
					continue;
				}
				
				Object ret = null;
				
				try {
					
					ret = mets[i].invoke(obj);
					
				}catch(Exception e){
					// A getter that throws aborts the whole statement with an
					// IllegalStateException naming the field and the class.
					throw new IllegalStateException("Erro ao ler o campo " + field + " de " + obj.getClass().getName(), e);
				}
				
								
				// A column name repeated by a later getter is ignored after the first one, though
				// that getter has already been invoked above.
				if(!jaIncluidos.containsKey(field) ){
				
					jaIncluidos.put(field, field);
					
					if (isFirst) 			
						isFirst = false;
					else{
						sbValues.append(",");
						// Commas go into both builders together, which keeps the column list and
						// the value list aligned position by position.
						sb.append(",");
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

					sb.append(field);					
					
				}
			}
		}
		
		// Example: for a class mapped to table t with fields id (auto-increment key), nome and
		// ativo, where ativo is null and has no default, the result is "insert into
		// t(nome,ativo)values(V,null)", V being Util.getFieldValue's text for nome.
		return sb.toString()+")"+"values("+sbValues.toString()+")";
	
	}

	
	/**
	 * INSERT INTO TABELA ( COLUNA1, COLUNA2,.........) 
	 * VALUES (VALOR1,VALOR2,...),
	 *        (VALOR1,VALOR2,...)
	 * 
	 * */
	public static String getMultipleInsert(ArrayList objetos) {
	
		if(objetos == null || objetos.isEmpty()){
			return null;
		}
		
		// Table, excluded fields and getters come from the first object's class and are invoked on
		// every object; an object of another class makes invoke fail, and the method throws
		// IllegalStateException.
		Object objRef = objetos.get(0);
			
		StringBuilder sbFields = new StringBuilder("insert into "+ Util.getTableName(objRef.getClass())+"(");		
		
		String[] excludeField = Util.getTableExcludeField(objRef.getClass());		
		
		HashMap jaIncluidos = new HashMap();
		
		Method[] mets = Util.getMethodsArray(objRef.getClass());
		
		StringBuilder sbAllValues = new StringBuilder();
		
		boolean isFieldsCreated = false;
		
		for (Object obj : objetos ) {					
			
			boolean isFirst = true; 
			
			StringBuilder sbValues = new StringBuilder();
			
			jaIncluidos.clear();
			
			for(int i = 0; i<mets.length;i++){
				
				if(mets[i].isAnnotationPresent(Field.class)){
					
					String field = Util.getField(mets[i]);
					Field f = mets[i].getAnnotation(Field.class);
					
					if(Util.exists(excludeField,field) ){
						continue;
					}
					
					if(f.isPrimaryKey() && f.isAutoIncrement()) {				
						continue;
					}
					
					Object ret = null;
					
					try {
						ret = mets[i].invoke(obj);
					}catch(Exception e){
						throw new IllegalStateException("Erro ao ler o campo " + field + " de " + obj.getClass().getName(), e);
					}
					
					if(!jaIncluidos.containsKey(field) ){
					
						jaIncluidos.put(field, field);
						
						if (isFirst) 			
							isFirst = false;
						else{
							sbValues.append(",");
							
							// The column list is written only while the first object is read;
							// later objects add values only.
							if(!isFieldsCreated)
								sbFields.append(",");
							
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
	
						
						if(!isFieldsCreated)
							sbFields.append(field);
					}		
				}//fim annotation
			}// fim for
			
			isFieldsCreated = true;
			
			// Each row is prefixed with " ,(", so rows (1,2) and (3,4) give " ,(1,2)  ,(3,4) ",
			// and replaceFirst below removes only that leading comma.
			sbAllValues.append(" ,("+sbValues.toString()+") ");
			
		}// fim outer for 
				
		//retirando a primeira virgula do sbAllValues
		String values = sbAllValues.toString().replaceFirst(",", "");
		
		String query = sbFields.toString()+") values "+values+" ";
		
		return query;
	
	}
	

	
	
	
	
}

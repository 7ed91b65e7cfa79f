/*
 * Fills objects from DynaBean rows by calling the setters that match @Lookup getters. The
 * constructor maps each @Lookup on the class's own declared methods to its setter once. trata then
 * copies the named row value into the object for every mapped entry.
 */
package swa.persistency;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.beanutils.DynaBean;

import swa.persistency.annotation.Lookup;
import swa.persistency.log.LogController;

/***
 * Hidratar objetos através da anotation @Lookup
 * 
 * 
 *
 */
public class LookupDyna implements IDyna{

	private HashMap<Lookup, Method> map = new HashMap<Lookup, Method>();

	public LookupDyna(Class clazz) {
		configura(clazz);
	}

	private void configura(Class clazz){
		Method[] met = clazz.getDeclaredMethods();
		for(int i = 0; i < met.length ; i++){
			if(met[i].isAnnotationPresent(Lookup.class)){
				Lookup lookup = met[i].getAnnotation(Lookup.class);
				Class ret = met[i].getReturnType();
				Method set = null;
				try{
					// The setter name swaps the getter's first letter for s, so getCliente becomes
					// setCliente, and the setter must take the getter's return type. If none is
					// found, the getter is logged and skipped.
					set = clazz.getDeclaredMethod("s"+met[i].getName().substring(1), ret );
				}catch(Exception e){
					LogController.getInstance().print("Erro procurando method set"+e.getMessage());
				}
				if(set == null || lookup == null || met[i] == null)
					continue;
				map.put(lookup, set);
				
			}
		}

		return;
	}

	
	public void trata(Object obj, DynaBean row){

		
		Iterator iter = map.keySet().iterator();
		while(iter.hasNext()){//loop fields
			Lookup key = (Lookup)iter.next();
			Method set = map.get(key);
			Object x = null;
			try{
				// An empty columnAlias makes column the row key; a row lookup that throws skips
				// only that entry.
				x = row.get(((key.columnAlias().equals(""))?key.column():key.columnAlias()));
			}catch(Exception e){
				continue;
			}
			try{
			set.invoke(obj, x);
			}catch(Exception e){
				throw new RuntimeException("Erro ao executar " + set.getName() + ": " + e.getMessage(), e);
			}
		}
	}

}

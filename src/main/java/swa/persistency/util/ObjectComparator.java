/*
 * Reports whether two entities differ by comparing the values returned by their @Field-annotated
 * methods, skipping those marked ignoreForChangeInspection. The filtered method list is reflected
 * once per class name and stored in a shared dynamic cache that is created on first use, so later
 * comparisons of the same class reuse it. A null argument or a class mismatch counts as changed
 * without any reflection.
 */
package swa.persistency.util;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import net.vidageek.mirror.dsl.Mirror;
import net.vidageek.mirror.list.dsl.Matcher;
import net.vidageek.mirror.list.dsl.MirrorList;

import swa.persistency.Entity;
import swa.persistency.annotation.Field;
import swa.persistency.cache.dynamic.DynamicCacheController;
import swa.persistency.exceptions.GenericException;

public class ObjectComparator {
	
	private static final String OBJECT_COMPARATOR_CACHE_IDENTIFIER = "OBJECT_COMPARATOR_CACHE_IDENTIFIER";
	
	/**
	 * Determina se houve mudança no objeto em memoria com o objeto persistido
	 * */
	public boolean objectContainsChanges(Entity o1,	Entity o2) throws GenericException{
		if (o1 == null	|| o2 == null) {
			return true;
		} else if (!o1.getClass().equals(o2.getClass())) {
			return true;
		}

		String classIdentifier = o1.getClass().getName();

		try {
			// Creates the shared cache on demand so that the lookups below always find it.
			if(!DynamicCacheController.getInstance().exists(OBJECT_COMPARATOR_CACHE_IDENTIFIER )){
				DynamicCacheController.getInstance().createCache(OBJECT_COMPARATOR_CACHE_IDENTIFIER, 1000, TimeUnit.MINUTES, 5);
			}
			boolean isChanged = false;
			
			Mirror m = new Mirror();

			//Recupera a lista de metodos mapeados como campos, podendo ser obtida pelo cache.
			MirrorList<Method> methods=null;
			// The key is o1's class name; the earlier check guarantees o2 has the same class, so
			// one method list serves both.
			if(DynamicCacheController.getInstance().isCached(OBJECT_COMPARATOR_CACHE_IDENTIFIER,classIdentifier)){
				methods = (MirrorList<Method>)DynamicCacheController.getInstance().getFromCache(OBJECT_COMPARATOR_CACHE_IDENTIFIER,classIdentifier);
			}else{
				methods = m.on(o1.getClass()).reflectAll().methods().matching( new Matcher<Method>() {
					public boolean accepts(Method m) {
						if (!m.isAnnotationPresent(Field.class)) {
							return false;
						}else{
							Field ff = m.getAnnotation(Field.class);
							return !ff.ignoreForChangeInspection();
						}
					}
				});
				DynamicCacheController.getInstance().putToCache(OBJECT_COMPARATOR_CACHE_IDENTIFIER,classIdentifier,methods);
			}
			
			//compara os valores de cada campo ate encontrar uma diferenca
			for (Method f : methods) {
				Object v1 =	m.on(o1).invoke().method(f).withoutArgs();
				Object v2 =	m.on(o2).invoke().method(f).withoutArgs();

				// For example, v1=null and v2="a" counts as changed, while both null counts as
				// unchanged; the first differing method ends the loop.
				if ((v1 == null && v2 != null) || (v1 != null && v2 ==null) || (v1 != null && !v1.equals(v2))) {
					isChanged =	true;
					break;
				}
			}
			return isChanged;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	
	
}

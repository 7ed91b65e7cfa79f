/*
 * Hands out one shared Query per entity class, caching instances by package plus simple class
 * name. The Query class comes from the entity's @Table queryClass when one is given and loadable;
 * otherwise a plain Query bound to the entity class is used. Also holds the single Generator that
 * Query.insert asks to update after a duplicate-key error.
 */
package swa.persistency.query;

import java.util.HashMap;

import swa.persistency.Generator;
import swa.persistency.GeneratorImpl;
import swa.persistency.annotation.Table;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

public class QueryFactory {
	
	private static QueryFactory singleton;
	private static Generator generator = new GeneratorImpl();
	
	private QueryFactory(){}
	
	private HashMap<String,Query> pool = new HashMap<String,Query>();
	
	public static synchronized QueryFactory getInstance(){
		if(singleton==null){
			create();
		}
		
		return singleton;
	}
	
	private static synchronized void create(){
		if(singleton==null){
			singleton = new QueryFactory();
		}
	}
	
	private Query findInPool(final Class clazz) {
		// The key joins Package.toString with the simple name, so for a.b.C it is "package a.b.C".
		final String c = clazz.getPackage() + "." + clazz.getSimpleName();
		return pool.get(c);
	}
	
	private void putInPool(final Class clazz, final Query obj) {
		pool.put(clazz.getPackage() + "." +clazz.getSimpleName(), obj);
	}	
	
	private synchronized void createInstance(final Class clazz) throws GenericException {
	    
		if (findInPool(clazz) == null) {
			try {

				// uses the Query subclass named in @Table, falling back to a plain Query
				String cl = "";
				Table t;
				if (clazz.isAnnotationPresent(Table.class)) {
					t = (Table) clazz.getAnnotation(Table.class);
					if (t.queryClass() != null && !t.queryClass().equals("")) {
						cl = t.queryClass();
					}
				}

				Query q = null;
				try {
					// With no queryClass, cl stays empty and Class.forName throws
					// ClassNotFoundException, which lands in the plain-Query fallback. A custom
					// class is built with its no-argument constructor, so its clazz stays unset
					// unless that constructor sets it.
					Class c = Class.forName(cl);
					q = (Query) c.newInstance();
				} catch (ClassNotFoundException cnfe) {
					q = new Query(clazz);
				} catch (InstantiationException e) {
					q = new Query(clazz);
				}
				if (q != null) {
					putInPool(clazz, q);
				}
			} catch (Exception e) {
			    LogController.getInstance().print(e);
				throw new GenericException("Erro criando instancia QueryFactory: "+e.getMessage());
			}
		}
	}
	
	/**
	 * Synchronized together with createInstance, so two threads cannot both build a Query for the
	 * same class. The pool is read again after creation to return the cached instance.
	 */
	public synchronized Query newInstance(final Class clazz) throws GenericException {
		Query obj = findInPool(clazz);
		if(obj == null) {
			createInstance(clazz);
		}

		return findInPool(clazz);
	}

	public static Generator getGenerator() {
		return generator;
	}
}

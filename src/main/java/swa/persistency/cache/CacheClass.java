/*
 * Holds the cached objects of one entity class, keyed by each object's getIdCacheObject value;
 * CacheController keeps one instance per class and finds it through equals, which compares only
 * the held Class.
 */
package swa.persistency.cache;

import java.util.Map;
import java.util.HashMap;

public class CacheClass {

	/**
	 * 
	 * Guarda em cache já com valor pra todas as entidades
	 */
	
	private Class classe;
	
	/**
	 * One entry per id: a put with an id already present replaces the earlier object.
	 */
	private Map<Integer,ICacheObject> objects = new HashMap<Integer,ICacheObject>();
	
	public CacheClass( Class classe ) {
		this.classe = classe;
	}

	public Class getClasse() {
		return classe;
	}

	public void setClasse( Class classe ) {
		this.classe = classe;
	}

	@Override
	public boolean equals( Object obj ) {

		if ( obj instanceof CacheClass ) {
			
			CacheClass classeOf = (CacheClass)obj;
			
			if ( classe.equals( classeOf.getClasse() ) ) 
				return true;
			
			return false;
		} 
		else {
			return super.equals(obj);
		}
	}
	
	public Map<Integer, ICacheObject> getObjects() {
		return objects;
	}
	
	public ICacheObject  getObjectCached(ICacheObject obj) {
		return objects.get( obj.getIdCacheObject() );
	}
	
	public void removeObjectCached(ICacheObject obj) {
		objects.remove( obj.getIdCacheObject() );
	}
	
	public void put(ICacheObject obj ) {
		this.objects.put( obj.getIdCacheObject() , obj );
	}
	
}

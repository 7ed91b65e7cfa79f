/*
 * Per-class cache of entities loaded by primary key. findInCache gets the object's CacheClass
 * through getCacheClass and returns the cached object on a hit; on a miss it loads the object
 * through ObjectManager and stores it. setNewObjectInCache tells the caller which of the two
 * happened. findInCache, removeFromCache and getCacheClass synchronize on the singleton, so
 * lookups, loads and class registrations never interleave.
 */
package swa.persistency.cache;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import swa.persistency.Entity;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class CacheController {

	private static CacheController instance;
	
	private ArrayList<CacheClass> cachedClasses = new ArrayList<CacheClass>();
	
	private CacheController() {
		
	}
	
	public synchronized static CacheController getInstance() {
		
		if (instance == null ) {
			instance = new CacheController();
		}
		
		return instance;
	}
	
	public synchronized <T extends ICacheObject> T findInCache( T object,IUsuario usuario) throws GenericException {
		
		// The key is the runtime class, so an instance of a subclass gets its own CacheClass,
		// separate from its parent's.
		CacheClass cc = getCacheClass( object.getClass() );
		
		ICacheObject cachedObject = cc.getObjectCached( object);
		
		
		if ( cachedObject == null ) {
			
			try {
				
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance( ObjectManager.class );
				
				// The casts require object to be an Entity and usuario a Base, or a
				// ClassCastException is thrown; a null result from the load is returned as null
				// and nothing is cached.
				cachedObject=(ICacheObject)om.findByPrimaryKey((Entity) object, (Base) usuario);
				
				if ( cachedObject != null ) {
					
					// A loaded object without an id is rejected with GenericException instead of
					// being stored.
					if ( cachedObject.getIdCacheObject() == null ) {
						
						throw new GenericException("O objeto de cache '" + cachedObject.getClass().getName() + "' não possui o método getIdCacheObject com valor");
					}
					cachedObject.setNewObjectInCache(true);
					cc.put( cachedObject );
				}
				
			} catch ( RemoteException e ) {
				e.printStackTrace();
				throw new GenericException(e);
			} catch ( GenericException e ) {
				e.printStackTrace();
				throw e;
			}
		}
		else {
			cachedObject.setNewObjectInCache(false);
		}
		
		return (T)cachedObject;
	}
	
	public synchronized <T extends ICacheObject> void removeFromCache( T object,IUsuario usuario ) {
			
			CacheClass cc = getCacheClass( object.getClass() );
			cc.removeObjectCached(object);
			
			printCachedObjects();
	}
	
	
	

	
	
	/**
	 * Probes the list with a fresh CacheClass, whose equals matches on Class alone; a class seen
	 * for the first time is registered, so this never returns null.
	 */
	public synchronized CacheClass getCacheClass(Class classe) {
		
		CacheClass cc = new CacheClass( classe );

		if ( this.cachedClasses.contains( cc ) ) {
			cc = cachedClasses.get( cachedClasses.indexOf(cc) );
		}
		else {
			this.cachedClasses.add( cc );
		}
		
		return cc;
	}
	
	
	
	public void printCachedObjects () {
		
		if ( this.cachedClasses == null ) 
			return;
		
		
		System.out.println("CacheController.printCachedObjects() - CACHED OBJECTS:");
		for ( CacheClass cc: this.cachedClasses) {
			
			System.out.println("CLASS: " + cc.getClasse().getName() );
			
			Map<Integer, ICacheObject> objs =  cc.getObjects();
			
			if ( objs == null ) 
				return;
			
			for ( Map.Entry<Integer, ICacheObject> entry : objs.entrySet() ) {
				
				System.out.println("\tID: " + entry.getKey() );
				
			}
			
		}		
		
	}
	
}

/*
 * Keeps one lazily built implementation object per manager interface, created from the class named
 * in that interface's @RMI annotation. getInstance() returns the single cache, and both per-class
 * methods return the cached manager, building it on first request.
 */
package swa.persistency.manager;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.WeakHashMap;

import swa.persistency.annotation.RMI;

public class ObjectManagerServerCache {

	private static ObjectManagerServerCache instance;
	/**
	 * Keys are Class objects held weakly, so an entry can vanish only after its interface class
	 * stops being strongly reachable.
	 */
	private Map<Class<ObjectManager>, ObjectManager> cachedManagers = new WeakHashMap<Class<ObjectManager>, ObjectManager>();
	
	private ObjectManagerServerCache() {
		
	}
	
	public synchronized static ObjectManagerServerCache getInstance() {
		if(instance == null) {
			instance = new ObjectManagerServerCache();
		}
		
		return instance;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends ObjectManager> T newInstance(Class<T> clazz) throws RemoteException {
		
		T manager = (T) cachedManagers.get(clazz);
		
		if(manager == null) {
			
			RMI rmi = clazz.getAnnotation(RMI.class);
			
			if(rmi == null) {
				throw new RemoteException("A interface " + clazz.getSimpleName() + " não possui a anotação @RMI");
			} else {
				
				try {
					// Class.newInstance runs the no-argument constructor. Any failure, such as a
					// missing or inaccessible constructor, is rethrown as RemoteException carrying
					// only the message.
					manager = (T) rmi.value().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RemoteException(e.getMessage());
				}
				
				System.out.println("ObjectManagerCache.getInstance() - new instance: " + clazz);
				
				cachedManagers.put((Class<ObjectManager>) clazz, manager);
			}
		}
		
		return manager;
	}
	
	public synchronized <T extends ObjectManager> T getInstance(Class<T> clazz) throws RemoteException {
		
		return newInstance(clazz);
	}
	
}

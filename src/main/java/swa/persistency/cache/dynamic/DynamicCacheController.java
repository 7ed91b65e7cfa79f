/*
 * Keeps named Caffeine caches that map String keys to arbitrary objects. A cache must first be
 * created once with createCache; only then can putToCache, getFromCache or isCached use its name.
 * Each of those three throws CacheException for a name that was never created. Entries expire a
 * fixed time after they are written and are evicted once the cache goes past its size limit.
 */
package swa.persistency.cache.dynamic;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DynamicCacheController {
	
	/**
	 * 
	 * Guarda dados em caches nomeados, com tamanho maximo e expiracao
	 */

	
	private static DynamicCacheController instance; 

	private Map<String,Cache<String, Object>> caches = new ConcurrentHashMap<String,Cache<String, Object>>();
		
	private DynamicCacheController() {
		
	}
	
	public synchronized static DynamicCacheController getInstance() {
		if (instance == null ) {
			instance = new DynamicCacheController();
		}
		return instance;
	}
	
	public synchronized boolean exists(String name) {
		return caches.containsKey(name);
	}
		
	/**
	 * A second createCache with the same name throws instead of replacing the existing cache and
	 * its entries.
	 */
	public synchronized void createCache(String name, int maximumSize, TimeUnit expiration, int expirationTime) throws CacheException  {
		
		if ( caches.containsKey(name)) {
			throw new CacheException("Já existe uma árvore de cache para a chave [" + name + "]");
		}
		
	// For example, createCache("x", 100, TimeUnit.MINUTES, 10) keeps up to about 100 entries, each
	// dropped 10 minutes after its last put.
	caches.put(name, Caffeine.newBuilder()
			.expireAfterWrite(expirationTime, expiration)
			.maximumSize( maximumSize )
			.build() );
	}
	
	public synchronized void putToCache(String cacheName,String classIdentifier,Object data) throws CacheException {
		
		if ( !caches.containsKey(cacheName)) {
			throw new CacheException("Já existe uma árvore de cache para a chave [" + cacheName + "]");
		}
		
		Cache<String, Object> cache = caches.get(cacheName);
		cache.put(classIdentifier, data);
	}
	
	public synchronized Object getFromCache(String cacheName,String classIdentifier) throws CacheException {
		
		if ( !caches.containsKey(cacheName)) {
			throw new CacheException("Já existe uma árvore de cache para a chave [" + cacheName + "]");
		}
		
		Cache<String, Object> cache = caches.get(cacheName);
		// Returns null both for a key that was never stored and for one that has expired or been
		// evicted.
		return cache.getIfPresent(classIdentifier);
	}
	
	public synchronized boolean isCached( String cacheName,String classIdentifier) throws CacheException {
		
		if ( !caches.containsKey(cacheName)) {
			throw new CacheException("Já existe uma árvore de cache para a chave [" + cacheName + "]");
		}
		
		Cache<String, Object> cache = caches.get(cacheName);
		
		return cache.getIfPresent(classIdentifier) != null;
	}
	
	
	
}

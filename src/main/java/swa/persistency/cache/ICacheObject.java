/*
 * Contract for objects that CacheController keys by an Integer id and flags as freshly loaded.
 */
package swa.persistency.cache;

public interface ICacheObject {

	public Integer getIdCacheObject();
	
	public boolean isNewObjectInCache();
	
	public void setNewObjectInCache(boolean newObjectInCache); 
	
}

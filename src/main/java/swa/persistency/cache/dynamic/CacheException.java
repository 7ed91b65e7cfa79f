/*
 * Checked exception that DynamicCacheController throws when a named cache is missing or already
 * exists.
 */
package swa.persistency.cache.dynamic;

public class CacheException extends Exception {

	public CacheException(String message) {
		super(message);
	}
	
}

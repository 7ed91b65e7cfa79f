/*
 * Single-method hook that takes no arguments and returns nothing.
 */
package swa.persistency.event;

public interface TransactionEventCallback {

	void callback();

}

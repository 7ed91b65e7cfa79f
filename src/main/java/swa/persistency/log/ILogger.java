package swa.persistency.log;

/**
 * Output target of LogController, which calls these print methods only while isPrint returns true.
 */
public interface ILogger {
	void print(Object obj);
	void print(Exception ex);
	void print(Object obj, Exception ex);
	
	/**
	 * Indica se o erro será lançado para o console
	 */
	boolean isPrint();
}

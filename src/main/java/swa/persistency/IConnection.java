/*
 * Supplies connection settings that DBConnection.getParameters copies over its DB_* defaults when
 * they are non-null.
 */
package swa.persistency;

public interface IConnection {
	public String driver();
	public String server();
	public String base();
	public String user();
	public String password(); 
	public String tipo();
	public Integer port();
	public String params();
	public boolean isEnableQueryFormatter();
}

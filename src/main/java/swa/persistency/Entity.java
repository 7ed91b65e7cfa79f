/*
 * Contract for persisted objects: methods returning delete, insert, update and select text, with
 * select optionally taking where and order-by, plus an ignore-log flag.
 */
package swa.persistency;

/**
 *
 * Interface utilizada nos objetos principais do sistema
 * 
 *
 */
public interface Entity {

	public static final String IGNORE_LOG = "/* IGNORE_LOG */";

	public String toDelete();
	public String toInsert();
	public String toUpdate();
	
	public String toSelect();
	public String toSelect(String where, String orderBy);

	public boolean isIgnorarLog();

	public void setIgnorarLog(boolean ignorarLog);
}

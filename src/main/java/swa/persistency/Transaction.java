/*
 * Defines a unit of database work over one connection: isolation and start, SQL execution, Entity
 * insert, update and delete for a user, commit or rollback, and close. In GeneratorImpl an
 * instance from DataModulo is started, used, committed or rolled back, and then closed in a
 * finally block.
 */
package swa.persistency;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import swa.persistency.beans.IUsuario;
import swa.persistency.event.TransactionEventCallback;

public interface Transaction extends Serializable {

	/**
	 * GeneratorImpl calls this before startTransaction in some methods and after it in others.
	 */
	public void setTransactionIsolation() throws SQLException;

	public void startTransaction() throws SQLException;

	public void commitTransaction() throws SQLException;

	public void rollbackTransaction() throws SQLException;

	/**
	 * @param entity
	 * @param usuario
	 * @return
	 * @exception SQLException
	 */
	public int insert(Entity entity, IUsuario usuario) throws java.sql.SQLException;

	public int delete(Entity entity, IUsuario usuario) throws java.sql.SQLException;

	public int update(Entity entity, IUsuario usuario) throws java.sql.SQLException;

	/**
	 * GeneratorImpl sends complete SQL text here for inserts, updates and create sequence.
	 */
	public int execute(String sql) throws java.sql.SQLException;
	public int bulkExecute(String sql, Class<? extends Entity> entityClass) throws java.sql.SQLException;


	public int execute(String sql, boolean executarEvents) throws java.sql.SQLException;


	public ResultSet executeQuery(String sql) throws java.sql.SQLException;

	public ResultSet executeQuery(String sql, boolean executarEvents) throws java.sql.SQLException;
    public ResultSet executeQueryWithLock(String sql) throws java.sql.SQLException;

	public void closeConnection() throws java.sql.SQLException;

	public Connection getConnection();

	public boolean isExecutarEvents();

	public void setExecutarEvents(boolean executarEvents);

	public void executeDDLCommand(String sql) throws SQLException;

	public boolean isClosed() throws SQLException;

	/** Eventos registrados para executar após Commit */
	public void addAfterCommitEvent(TransactionEventCallback runnable);

}

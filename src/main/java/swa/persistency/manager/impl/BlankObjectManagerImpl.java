/*
 * Implements BlankObjectManager with every data method returning null, false or zero, or doing
 * nothing, so a remote caller receives no data from any call. Its only real work is in the
 * constructor, which re-exports the object over RMI on the configured port with or without gzip
 * compression. The logger method also does work, forwarding to the configured logger when one
 * exists. Because validateToken returns false, FacadeFactoryImpl.newInstance hands this manager
 * out without checking the caller's token.
 */
package swa.persistency.manager.impl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Properties;

import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.BlankObjectManager;
import swa.persistency.manager.FacadeFactory;

public class BlankObjectManagerImpl extends UnicastRemoteObject implements BlankObjectManager {
	
	/**
	 * UnicastRemoteObject's no-argument constructor has already exported this object on an
	 * anonymous port with default sockets before this body runs. The body changes that only when
	 * jacad.rmi.port is set.
	 */
	public BlankObjectManagerImpl() throws RemoteException  {
		Properties prop = System.getProperties();
		// Only the exact value "1" disables compression; an absent property or any other value
		// takes the gzip branch. Example: "1" with port 1099 re-exports on 1099 with default
		// sockets, while "0" with 1099 re-exports on 1099 with the gzip pair.
		if ("1".equals(System.getProperty("jacad.rmi.nao.compactar.trafego.rmi"))) {
			if (prop.containsKey("jacad.rmi.port")) {
				// The unexport must come first, because exporting an object that is already
				// exported throws ExportException. Passing true forces removal even while calls
				// are in progress.
				UnicastRemoteObject.unexportObject(this, true);
				// parseInt throws NumberFormatException for a non-numeric port, and that exception
				// escapes the constructor.
				UnicastRemoteObject.exportObject(this, Integer.parseInt(prop.getProperty("jacad.rmi.port")));
			}
		} else {
			if (prop.containsKey("jacad.rmi.port")) {
				UnicastRemoteObject.unexportObject(this, true);
				// The shared FacadeFactory gzip factories are used on both sides, so clients
				// holding this object's remote reference also talk compressed.
				UnicastRemoteObject.exportObject(this, Integer.parseInt(prop.getProperty("jacad.rmi.port")),
						FacadeFactory.GZIP_CLIENT_SOCKET_FACTORY,
						FacadeFactory.GZIP_SERVER_SOCKET_FACTORY);
			}
		}
	}
	
	//
	// ###################################
	//    	INSERT
	// ###################################
	//

	@Override
	public Object insert(Entity entidade, IUsuario usuario ) throws GenericException, RemoteException {
		
		// Nothing is stored; the caller gets null, not a key or the saved entity.
		return null;
	}
	
	
	//
	// ###################################
	//    	UPDATE
	// ###################################
	//
	
	public Object update(Entity entidade, IUsuario usuario ) throws GenericException, RemoteException {
		return null;}

	/**
	 * Accepts any number of entities, including none, and ignores them all.
	 */
	public void update(IUsuario usuario, Entity ... entidades ) throws GenericException, RemoteException {
	}
	
	/**
	 * Returns null rather than the list, so iterating the result without a null check throws
	 * NullPointerException.
	 */
	public ArrayList<? extends Entity> updateAll(ArrayList<? extends Entity> entidade, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}
	

	//
	// ###################################
	//    	DELETE
	// ###################################
	//

	@Override
	public Object delete(Entity entidade, IUsuario usuario) throws GenericException, RemoteException {
		// No row is touched, and the caller gets null back.
		return null;
	}

	

	//
	// ###################################
	//    	FIND
	// ###################################
	//

	@Override
	public <T extends Entity> T findByPrimaryKey(T entidade, Base base) throws GenericException, RemoteException {
		// Every find overload in this class returns null whatever its arguments, so callers must
		// treat each result as possibly null.
		return null;
	}
	
	
	@Override
	public <T extends Entity> T findByPrimaryKey(T entidade, Transaction trx, Base base) throws GenericException, RemoteException {
		return null;
	}
	

	@Override
	public <T extends Entity> T findByPrimaryKey(T entidade, Base base, String where) throws GenericException, RemoteException {
		return null;
	}

	
	@Override
	public <T extends Entity> T findByPrimaryKey(T entidade, Transaction trx, Base base, String where) throws GenericException, RemoteException {
		return null;
	}
	


	@Override
	public <T extends Entity> T findById(Class<T> clazz, Integer id, IUsuario base) throws GenericException, RemoteException {
		return null;
	}
	
	@Override
	public <T extends Entity> T findById(Class<T> clazz, Integer id, Transaction trx, IUsuario base) throws GenericException, RemoteException {
		return null;
	}
	

	@Override
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Base base) throws GenericException, RemoteException {
		return null;
	}

	
	@Override
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Transaction trx, Base base) throws GenericException, RemoteException {
		return null;
	}

	
	/**
	 * The list finders give null, not an empty ArrayList, so a for-each over the result throws
	 * NullPointerException.
	 */
	@Override
	public ArrayList findByOthersFields(Entity entidade, Base base) throws GenericException, RemoteException {
		return null;
	}

	
	@Override
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base base) throws GenericException, RemoteException {
		return null;
	}

	@Override
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException {
		return null;
	}

	
	@Override
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, String group, Integer limit) throws GenericException, RemoteException {
		return null;
	}
	
	
	@Override
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, Base base) throws GenericException, RemoteException {
		return null;
	}
	@Override
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, String orderBy, Base tb_base) throws GenericException, RemoteException {
		return null;
	}
	

	@Override
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException {
		return null;
	}
	
	
	//
	// ###################################
	//    	DELETE ALL
	// ###################################
	//


	public void deleteAll( ArrayList<? extends Entity> entidades, IUsuario usuario ) throws GenericException, RemoteException {}
	/**
	 * This Transaction overload, executeQuery, findObjectByQuery, bulkSelect, the isLongGenerator
	 * bulkInsert and the Transaction pagination overload are public but not declared in the remote
	 * interface. Clients holding the RMI remote reference therefore cannot call them.
	 */
	public void deleteAll( ArrayList<? extends Entity> entidades, IUsuario usuario, Transaction trx ) throws GenericException, RemoteException {}
	/**
	 * Reports 0 as its count without running the query.
	 */
	public int executeQuery( String query, IUsuario usuario ) throws RemoteException, GenericException {return 0;}

	
	
	//
	// ###################################
	//    	 GENERATOR
	// ###################################
	//
	
	
	@Override
	public Integer getGen(Entity entidade) throws GenericException, RemoteException {
		// No generator value is produced; unboxing the null into an int throws
		// NullPointerException.
		return null;
	}

	
	@Override
	public Integer getGen(Entity entidade, Transaction trx) throws GenericException, RemoteException {
		return null;
	}

	
	
	//
	// ###################################
	//    	 DATA DB SERVER
	// ###################################
	//
	

	@Override
	public Date getCurrentTimeServer() throws GenericException, RemoteException {
		// Returns null instead of a server date, so callers formatting it must check for null
		// first.
		return null;
	}
	

	
	//
	// ###################################
	//    	CLONE
	// ###################################
	//

	@Override
	public Object clone(Base entidade, Transaction trx, IUsuario usuario) throws GenericException, RemoteException {
		// Neither clone overload copies anything; both return null.
		return null;
	}

	
	@Override
	public Object clone( Base entidade, IUsuario usuario ) throws GenericException, RemoteException {
		return null;}
	
	
	
	//
	// ###################################
	//    	SEARCH by Query
	// ###################################
	//
	
	
	@Override
	public ArrayList searchByQuery(String query, Class classe, IUsuario usuario) throws GenericException, RemoteException {
		// The raw-list search and its typed Transaction overload both return null, not an empty
		// list.
		return null;
	}
	
	
	@Override
	public <T extends Entity> ArrayList<T> searchByQuery(String query, Transaction trx, Class<T> classe, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}
	
	
	/**
	 * Neither findObjectByQuery overload runs the query; both return null.
	 */
	public <T extends Entity> T findObjectByQuery(String query, Class<T> classe, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}
	
	public <T extends Entity> T findObjectByQuery(String query, Class<T> classe, IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		return null;
	}

	
	
	
	//
	// ###################################
	//    	 COUNT
	// ###################################
	//

	@Override
	public Integer countNumberRowsQuery(String query, IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		// The count is a null Integer, not 0, so comparing it with an int throws
		// NullPointerException on unboxing.
		return null;
	}

	
	@Override
	public Integer countNumberRowsQuery(String query, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}


	
	
	//
	// ###################################
	//    	INSERT/UPDATE Direct
	// ###################################
	//
	
	@Override
	public <T extends Entity> T insertDirect(T objeto, IUsuario usuario) throws GenericException, RemoteException {
		// Returns null, not the passed objeto, so chaining a call on the result fails.
		return null;
	}


	/**
	 * Like insertDirect, nothing is written and null comes back.
	 */
	@Override
	public <T extends Entity> T updateDirect(T objeto, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}
	
	
	@Override
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario) throws GenericException, RemoteException {
		return null;
	}
	
	
	@Override
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario, boolean isOnlyPrimaryKey) throws GenericException,RemoteException {
		
		// isOnlyPrimaryKey is ignored; both findByCache overloads return null.
		return null;}
	

	
	//
	// ###################################
	//    	PAGINATION
	// ###################################
	//
	
	
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, Transaction trx) throws GenericException, RemoteException {
		// Both pagination overloads ignore paginationLength and offset and return null.
		return null;
	}
	
	

	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset) throws GenericException, RemoteException {
		return null;
	}

	
	/**
	 * The query string is not run, and null comes back instead of a page.
	 */
	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(Class<T> clazz, String query, Base tb_base, Integer paginationLength, Integer offset, Transaction trx) throws GenericException, RemoteException {
		return null;
	}
	
	
	//
	// ###################################
	//    	GROUP BY
	// ###################################
	//
	
	
	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy, Transaction trx) throws GenericException, RemoteException {
		// The groupBy string has no effect; both grouped overloads return null.
		return null;
	}
	

	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy) throws GenericException, RemoteException {
		return null;
	}
	
	//
	// ###################################
	//    	VALIDATE TOKEN
	// ###################################
	//
	
	@Override
	public boolean validateToken()  {
		// The override may drop the RemoteException the interface declares. Returning false makes
		// FacadeFactoryImpl.newInstance skip token validation for this manager.
		return false;
	}

	
	//
	// ###################################
	//    	LOG
	// ###################################
	//
	
	
	protected void logger(Object obj) {
		// The logger is looked up again for each call. When none is configured, the object is not
		// printed anywhere.
		if (LogController.getInstance().getILogger() != null) {
			LogController.getInstance().getILogger().print(obj);
		}
	}
	
	
	//
	// ###################################
	//    	INSERT BULK
	// ###################################
	//
	
	@Override
	public <T extends Entity> ArrayList<T> bulkInsert(ArrayList<T> dados, Transaction trx, int numberRows, IUsuario usuario) throws GenericException, RemoteException {
		// numberRows is ignored, no rows are inserted and null comes back.
		return null;
	}
	

	/**
	 * The isLongGenerator flag changes nothing here; this overload also returns null.
	 */
	public <T extends Entity> ArrayList<T> bulkInsert(ArrayList<T> dados, Transaction trx, int numberRows, IUsuario usuario, boolean isLongGenerator) throws GenericException, RemoteException {
		return null;
	}
	
	
	//
	// ###################################
	//    	SELECT BULK
	// ###################################
	//
	
	public <T extends Entity> ArrayList<T> bulkSelect(ArrayList<T> dados, String where, Transaction trx, IUsuario usuario ) throws GenericException, RemoteException {
		// The where clause is not applied, and the input list is not returned.
		return null;
	}
	
	
	/**
	 * The list insert has an empty body, so nothing is stored and no exception is raised.
	 */
	@Override
	public void insert(ArrayList<? extends Entity> dados, IUsuario usuario) throws GenericException,
			RemoteException {
		
		
	}
	
	
	@Override
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, String group, Integer limit)
			throws GenericException, RemoteException {
		// Even with a group clause, this overload returns null.
		return null;
	}
	
	
}

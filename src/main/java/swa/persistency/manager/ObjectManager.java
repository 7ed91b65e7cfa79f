/*
 * Remote contract of the entity manager: methods named for insert, update, delete, lookups by key
 * or by fields, paged and grouped searches, raw query search and row counts, generator values,
 * server time, cloning and bulk insert. Each method declares RemoteException, which RMI requires
 * on remote interfaces, and all but validateToken also declare GenericException. Most operations
 * come in pairs, one taking a Transaction and one without. FacadeFactoryImpl and
 * ObjectManagerServerCache read the @RMI annotation to build the implementation, and
 * FacadeFactoryImpl asks validateToken whether to check the caller's token.
 */
package swa.persistency.manager;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * FacadeFactoryImpl builds ObjectManagerImpl through its public no-argument constructor; if there
 * is none, it throws GenericException, which newInstance turns into RemoteException.
 */
@RMI(ObjectManagerImpl.class)
public interface ObjectManager extends Remote 
{
	/**
	 * Unlike the single-entity overload, the list form returns nothing, so callers get no per-item
	 * result back.
	 */
	public void insert( ArrayList<? extends Entity> entidade, IUsuario usuario ) throws GenericException, RemoteException;
	public Object insert( Entity entidade, IUsuario usuario ) throws GenericException, RemoteException;
	
	public Object update( Entity entidade, IUsuario usuario ) throws GenericException, RemoteException;
	public ArrayList<? extends Entity> updateAll( ArrayList<? extends Entity> entidade, IUsuario usuario ) throws GenericException, RemoteException;	
	
	public Object delete( Entity entidade, IUsuario usuario ) throws GenericException, RemoteException;
	public void deleteAll(ArrayList<? extends Entity> entidades, IUsuario usuario) throws GenericException, RemoteException;
	
	
	/**
	 * T binds to the argument's type, so passing a subclass instance returns that subclass without
	 * a cast.
	 */
	public <T extends Entity> T findByPrimaryKey( T entidade, Base base ) throws GenericException, RemoteException;
	public <T extends Entity> T findByPrimaryKey( T entidade, Transaction trx, Base base ) throws GenericException, RemoteException;	
	
	
	/**
	 * Adds a where string; the findByPrimaryKey overloads take a Base, where findById takes an
	 * IUsuario.
	 */
	public <T extends Entity> T findByPrimaryKey(T entidade, Base base, String where) throws GenericException, RemoteException;	
	public <T extends Entity> T findByPrimaryKey(T entidade, Transaction trx, Base base, String where) throws GenericException, RemoteException;	
		
	
	/**
	 * The class literal fixes T, so the id alone selects the row, and the result needs no cast.
	 */
	public <T extends Entity> T findById( Class<T> clazz, Integer id, IUsuario usuario ) throws GenericException, RemoteException;
	public <T extends Entity> T findById( Class<T> clazz, Integer id, Transaction trx, IUsuario usuario ) throws GenericException, RemoteException;
	
	
	/**
	 * No argument binds T, so the caller's assignment target picks it, and a wrong type fails only
	 * there with ClassCastException.
	 */
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Base base) throws GenericException, RemoteException;
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Transaction trx, Base base) throws GenericException, RemoteException;
	
	/**
	 * Raw ArrayList: elements arrive as Object and must be cast, whereas the pagination variants
	 * below return ArrayList<T>.
	 */
	public ArrayList findByOthersFields(Entity entidade, Base base) throws GenericException, RemoteException;
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base base) throws GenericException, RemoteException;
	/**
	 * These variants add where, order and optional group strings. Because limit is a boxed
	 * Integer, a caller can pass null.
	 */
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException;
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, String group, Integer limit) throws GenericException, RemoteException;
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException;
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, String group, Integer limit) throws GenericException, RemoteException;
	
	/**
	 * paginationLength and offset are boxed Integers, so either can be passed as null.
	 */
	public <T extends Entity>ArrayList<T> findByOthersFieldsWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset) throws GenericException, RemoteException;
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy) throws GenericException, RemoteException;
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy, Transaction trx) throws GenericException, RemoteException;
	/**
	 * Unlike the other pagination methods, this one takes a query string and a Class instead of an
	 * example entity.
	 */
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(Class<T> clazz, String query, Base tb_base, Integer paginationLength, Integer offset, Transaction trx) throws GenericException, RemoteException;
	
	
	
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, Base base) throws GenericException, RemoteException;
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, String orderBy, Base tb_base) throws GenericException, RemoteException;
	

	
	
	public Integer getGen(Entity entidade) throws GenericException, RemoteException;
	public Integer getGen(Entity entidade, Transaction trx) throws GenericException, RemoteException;
	

	
	/**
	 * The result is java.sql.Date, which is also the type the date-range searches above take, not
	 * java.util.Date.
	 */
	public Date getCurrentTimeServer() throws GenericException, RemoteException;
	
	
	
	public Object clone( Base entidade, Transaction trx, IUsuario usuario ) throws GenericException, RemoteException;
	public Object clone( Base entidade, IUsuario usuario ) throws GenericException, RemoteException;
	
	
	
	/**
	 * The untyped overload returns a raw list; the Transaction overload binds T to the Class
	 * argument.
	 */
	public ArrayList searchByQuery(String query, Class classe, IUsuario usuario) throws GenericException, RemoteException;
	public <T extends Entity> ArrayList<T> searchByQuery(String query, Transaction trx, Class<T> classe, IUsuario usuario) throws GenericException, RemoteException;
	
	public Integer countNumberRowsQuery(String query, IUsuario usuario, Transaction trx) throws GenericException, RemoteException;
	public Integer countNumberRowsQuery(String query, IUsuario usuario) throws GenericException, RemoteException;
	
	
	
	
	
	public <T extends Entity> T insertDirect( T entidade, IUsuario usuario ) throws GenericException, RemoteException;
	public <T extends Entity> T updateDirect( T entidade, IUsuario usuario ) throws GenericException, RemoteException;
	
	
	
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario) throws GenericException, RemoteException;
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario, boolean isOnlyPrimaryKey) throws GenericException, RemoteException;
	
	
	
	/**
	 * FacadeFactoryImpl.newInstance calls this on the pooled manager. When it returns true, the
	 * user's token must match the application token. BlankObjectManagerImpl returns false, so its
	 * users skip that check.
	 */
	public boolean validateToken() throws RemoteException;
	/**
	 * length is a primitive int, unlike the boxed Integer limits elsewhere, so it cannot be null.
	 */
	public <T extends Entity> ArrayList<T> bulkInsert( ArrayList<T> dados, Transaction trx, int length, IUsuario usuario) throws GenericException, RemoteException;
	
	/**
	 * The IUsuario comes first so the entities can trail as varargs; a call with no entities
	 * passes an empty array.
	 */
	public void update( IUsuario usuario, Entity... objetos ) throws GenericException, RemoteException;
	
	
	
	
}

/*
 * Serves persistence requests for entity beans over RMI. It exports itself on a configured port,
 * optionally through gzip socket factories, and turns insert, update, delete and find calls into
 * work for the query object that QueryFactory builds for each entity class. Primary keys are found
 * by reflection through Util.getPrimaryKey, and each key setter is found by replacing the getter's
 * first three letters with "set". Several methods open their own transaction through DataModulo
 * when given none: they commit on success, roll back on failure and close it in a finally block.
 * When the caller passes a transaction, its commit and close are left to the caller. Keys that are
 * not auto-increment come from the entity's generator (getSequence on PostgreSQL, getGen
 * otherwise), and bulk inserts reserve a run of keys and write the last one back.
 */
package swa.persistency.manager.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import swa.persistency.ConnectionController;
import swa.persistency.DBConnection;
import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.RMI;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.cache.CacheController;
import swa.persistency.cache.ICacheObject;
import swa.persistency.engine.Counter;
import swa.persistency.engine.Insert;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.ErrorCodesDefs;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.query.QueryFactory;
import swa.persistency.util.SQLValidator;

public class ObjectManagerImpl extends UnicastRemoteObject implements ObjectManager {

	
	/**
	 * super() has already exported the instance on an anonymous port. When jacad.rmi.port is set,
	 * the object is force-unexported and exported again on that port, because exporting an object
	 * that is already exported fails. Without the port property the anonymous export stays, and
	 * the compression property then has no effect.
	 */
	public ObjectManagerImpl() throws RemoteException{
		super();
		Properties prop = System.getProperties();
		// The value "1" selects plain sockets. Any other value, or no property at all, routes
		// traffic through the gzip client and server socket factories of FacadeFactory.
		if("1".equals(System.getProperty("jacad.rmi.nao.compactar.trafego.rmi"))) {
			if (prop.containsKey("jacad.rmi.port")) {
				UnicastRemoteObject.unexportObject(this, true);
				
				UnicastRemoteObject.exportObject(this,  Integer.parseInt(prop.getProperty("jacad.rmi.port")));
			}
		}else {
			if (prop.containsKey("jacad.rmi.port")) {
				UnicastRemoteObject.unexportObject(this, true);

				//REDIRECIONANDO O TRÁFEGO PARA GZIPADO
				UnicastRemoteObject.exportObject(this,Integer.parseInt(prop.getProperty("jacad.rmi.port")),FacadeFactory.GZIP_CLIENT_SOCKET_FACTORY, FacadeFactory.GZIP_SERVER_SOCKET_FACTORY);
			}
		}
	}

     protected synchronized static <T extends ObjectManager> T use(Class<T> manager) throws GenericException {
            try {
            	if (manager == null) {
            		throw new GenericException("A classe do manager não pode ser nula.");
            	}
                
                RMI conf = manager.getAnnotation(RMI.class);
                
                if(conf == null) {
                	throw new GenericException("O manager " + manager.getSimpleName() + " não possui a annotation @RMI.");
                }
                
                Class<?> impl = conf.value();
                Object instance = impl.newInstance();
                
                return (T) instance;
            } catch (InstantiationException e) {
                    e.printStackTrace();
                    throw new GenericException("Erro ao criar a instância da implementação do facade " + manager.getSimpleName());
            } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    throw new GenericException("Erro ao acessar a instância da implementação do facade " + manager.getSimpleName());
            }
    }
	
	/**
	 * Inserts one entity through the query object for its class, allocating a primary key first
	 * when the entity has none. Returns the same entity when the insert reports a nonzero count,
	 * or null when it reports zero.
	 */
	public Object insert(Entity entidade, IUsuario usuario)
	throws GenericException, RemoteException {
		LogController.getInstance().debug("insert()-entrou, Entity = "	+ (entidade == null ? null : entidade.getClass()));
		// In this class validaInsert rejects only null. usuario must be a Base, or the cast fails
		// before validation runs.
		if(!validaInsert(entidade, (Base) usuario)) {
			throw new GenericException("Entidade não pode ser inserida por estar nula.");
		}
		
		//seta a chave primária
		boolean idAlocado = !validaId(entidade);
		if(idAlocado)
			this.setIdObjeto(entidade);	
		
		int i = 0;
	
		try {
			i = QueryFactory.getInstance().newInstance(entidade.getClass()).insert(entidade, usuario);
		} catch(Exception e) {
                        e.printStackTrace();
                        // On failure, only a key allocated by this call is cleared, so a retry
                        // draws a new generator value and a key set by the caller survives. The
                        // failure is wrapped in GenericException in both cases.
                        if(idAlocado)
                        	clearAllocatedPrimaryKeyByGenerator(entidade);
                        throw new GenericException(e);
                }
		
		if(i == 0)
			return null;
		else {
			LogController.getInstance().debug(
					"insert()-saiu,   Entity = " + entidade.getClass());
			return entidade;
		}
	}
	/**
	 * The local trx starts as null, so this method always opens its own transaction, commits it
	 * after trx.insert and closes it in finally. Unlike insert(Entity, IUsuario), it allocates no
	 * key and goes through the Transaction rather than QueryFactory.
	 */
	public <T extends Entity> T insertDirect(T objeto, IUsuario usuario) throws GenericException, RemoteException {
		boolean closeConnection = false;
		Transaction trx = null;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();
				trx.insert(objeto, usuario);
				if (closeConnection) {
					trx.commitTransaction();
				}
				return objeto;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Rejects a null or empty list, then updates each entity in list order through update(Entity,
	 * IUsuario). The first failure stops the loop, so later entities are not touched. The list
	 * itself is returned, so an entity for which zero rows changed is not marked in any way.
	 */
	public ArrayList<? extends Entity> updateAll(ArrayList<? extends Entity> entidades, IUsuario usuario) throws GenericException, RemoteException {
		if(entidades == null || entidades.isEmpty()) {
			throw new GenericException("Nenhuma entidade informada para o update.");
		}else{
			for(Entity entity : entidades) {
				this.update(entity, usuario);
			}
			
			return entidades;
		} 
	}
	
	
	/**
	 * Returns the entity when update reports a nonzero count, and null when it reports zero.
	 */
	public Object update(Entity entidade, IUsuario usuario)
	throws GenericException, RemoteException {
		
		if(!validaUpdate(entidade, (Base) usuario)){
			throw new GenericException("Entidade não pode ser atualizada por estar nula.");
		}
		
		LogController.getInstance().debug("update()-entrou, Entity = "
				+ entidade.getClass());
			
		int i = QueryFactory.getInstance().newInstance(entidade.getClass()).update(entidade, usuario);
		
		if(i == 0)
			return null;
		else {
			LogController.getInstance().debug(
					"update()-saiu, Entity = " + entidade.getClass());
			return entidade;
		}
	}
	
	/**
	 * A null or empty array returns quietly, unlike updateAll, which throws on an empty list. Each
	 * entity goes through update(Entity, IUsuario), and its return value is discarded.
	 */
	@Override
	public void update(IUsuario usuario, Entity... objetos)
			throws GenericException, RemoteException {
		if (objetos == null || objetos.length == 0) return;
		for (Entity entity : objetos) {
			this.update(entity, usuario);
		}
	}
	
	/**
	 * Same transaction handling as insertDirect. trx is always null at the check, so a new
	 * transaction is started, committed after trx.update and closed in finally, with a rollback on
	 * any exception.
	 */
	public <T extends Entity> T updateDirect(T objeto, IUsuario usuario) throws GenericException, RemoteException {
		boolean closeConnection = false;
		Transaction trx = null;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();
				trx.update(objeto, usuario);
				if (closeConnection) {
					trx.commitTransaction();
				}
				return objeto;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * In this class validaDelete rejects only null. Returns the entity when delete reports a
	 * nonzero count, or null for zero.
	 */
	public Object delete(Entity entidade, IUsuario usuario)
	throws GenericException, RemoteException {

		if(!validaDelete(entidade, (Base) usuario))
			throw new GenericException("Entidade não pode ser deletada.");		
		LogController.getInstance().print("delete()-entrou, Entity = "
				+ entidade.getClass());
		int i = QueryFactory.getInstance().newInstance(entidade.getClass()).delete(entidade, usuario);
		
		if(i == 0)
			return null;
		else {
			LogController.getInstance().print(
					"delete()-saiu  , Entity = " + entidade.getClass());
			return entidade;
		}
	}

	/**
	 * Delegates with no transaction, so the three-argument form opens, commits and closes its own.
	 */
	public void deleteAll(ArrayList<? extends Entity> entidades, IUsuario usuario) throws GenericException, RemoteException {
		deleteAll(entidades,usuario,null);
	}

	/**
	 * With a caller transaction, startTransaction is still called on it, but commit and close are
	 * left to the caller; a failure rolls it back in both cases. All deletes share one
	 * transaction, so when this method owns it, a failure on any entity rolls back the earlier
	 * deletes too. A null list fails in the loop and is wrapped like any other failure.
	 */
	public void deleteAll(ArrayList<? extends Entity> entidades, IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try{
			try{
				trx.startTransaction();
				for(Entity entity : entidades){
					trx.delete(entity, usuario);
				}
				if(closeConnection)
					trx.commitTransaction();
			} catch(SQLException e){
				e.printStackTrace();
                                try {
                                        trx.rollbackTransaction();
                                } catch (SQLException e1) {
                                        e1.printStackTrace();
                                }
                                throw new GenericException(e);
                        } catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
                                throw new GenericException(e);
                        }
		}
	}

	/**
	 * Runs selectFirst inside the given transaction and returns the first row, or null. Unlike the
	 * other findByPrimaryKey forms, it applies no QueryDefault check.
	 */
	public <T extends Entity> T findByPrimaryKey(T entidade, Transaction trx, Base base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = " + entidade.getClass());
		ArrayList vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst(entidade, trx);
		LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = " + entidade.getClass());

		if(vec.size()>0){
			return (T)vec.get(0);
		}else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByPrimaryKey(T entidade, Transaction trx, Base base, String where) throws GenericException, RemoteException{
		
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = "	+ entidade.getClass());
		
		QueryDefault qd = Util.getQueryDefault(entidade.getClass());
		if(qd != null && !qd.allowToFindWithoutUserWhere()) {
			if(where == null || where.trim().isEmpty()) {
				// Verifica se o objeto possui algum campo de consulta preenchido.
				if(!this.validateFindByPrimaryKey(entidade)) {
					throw new GenericException("A entidade '" + entidade.getClass().getName()+ "' não um atributo definido para o findByPrimaryKey.");
				}
			}
		}
		
		ArrayList<T> vec = this.findByOthersFields(entidade, trx, base, where, null, 1);
		LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = "	+ entidade.getClass());
		if(vec.size()>0)
			return vec.get(0);
		else 
			return null;
	}
	
	/**
	 * Same check and limit-1 search as the transactional form above, but run without a transaction
	 * through the five-argument findByOthersFields.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByPrimaryKey(T entidade, Base base, String where) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = "	+ entidade.getClass());
		
		QueryDefault qd = Util.getQueryDefault(entidade.getClass());
		if(qd != null && !qd.allowToFindWithoutUserWhere()) {
			if(where == null || where.trim().isEmpty()) {
				// Verifica se o objeto possui algum campo de consulta preenchido.
				if(!this.validateFindByPrimaryKey(entidade)) {
					throw new GenericException("A entidade '" + entidade.getClass().getName()+ "' não um atributo definido para o findByPrimaryKey.");
				}
			}
		}
		
		ArrayList<T> vec = this.findByOthersFields(entidade, base, where, null, 1);
		LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = "	+ entidade.getClass());
		if(vec.size()>0)
			return vec.get(0);
		else 
			return null;
	}
	
	/**Verifica se o objeto possui algum campo anotado com @Field ou @Lookup preenchido.*/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected boolean validateFindByPrimaryKey(Entity entidade) throws GenericException{
		// A getter that throws is printed and counted as empty. So a class whose annotated getters
		// all fail, or that has none, yields false.
		Method[] metodos = Util.getMethodsArray(entidade.getClass());
		for(Method method : metodos) {
			if(method.isAnnotationPresent(Field.class) || method.isAnnotationPresent(Lookup.class)){
				try {
					if(method.invoke(entidade) != null)
						return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * This form has no where clause to fall back on, so when finding without a user where is not
	 * allowed, at least one annotated getter must return a value. selectFirst receives the bean as
	 * given, so its populated non-key values reach the query object too; findByOnlyPrimaryKey is
	 * the form that strips them.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByPrimaryKey(T entidade, Base base) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = "	+ entidade.getClass());
		
		QueryDefault qd = Util.getQueryDefault(entidade.getClass());
		if(qd != null && !qd.allowToFindWithoutUserWhere()) {
			// Verifica se o objeto possui algum campo de consulta preenchido.
			if(!this.validateFindByPrimaryKey(entidade))
				throw new GenericException("A entidade '" + entidade.getClass().getName()+ "' não um atributo definido para o findByPrimaryKey.");
		}
		
		ArrayList vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst(entidade);
		LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = "	+ entidade.getClass());
		if(vec.size()>0)
			return (T)vec.get(0);
		else 
			return null;
	}
	
	/**
	 * Consulta uma entidade a partir do valor da sua chave primária. A entidade é instanciada
	 * apenas com a chave primária informada; nenhum outro atributo entra na consulta.
	 * 
	 * @param clazz   Classe da entidade desejada
	 * @param id      Valor da chave primária da entidade desejada
	 * @param base    Usuário da operação
	 * @return  Entidade encontrada a partir da chave primária informada, ou null
	 * @throws GenericException
	 * @throws RemoteException
	 */
    public <T extends Entity> T findById(Class<T> clazz, Integer id, IUsuario base) throws GenericException, RemoteException{
    	// Delegates with a null transaction, so selectFirst runs without one.
    	return findById(clazz, id, null, base);
    }
    
    /**
     * Builds a new instance holding only the key, so no other attribute filters the query. The
     * first method from Util.getPrimaryKey is taken as the key getter; for a getter getCodigo, the
     * setter setCodigo is looked up with the getter's return type. The setter must accept an
     * Integer: one that takes a Long, for example, rejects the value in invoke. That failure, like
     * the other reflection failures, is rethrown as GenericException carrying only the message.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends Entity> T findById(Class<T> clazz, Integer id, Transaction trx, IUsuario base) throws GenericException, RemoteException{
    	LogController.getInstance().debug("findById()-entrou, id= " + id);
    	
    	if(id == null){
    		throw new GenericException("Nenhuma chave primária informada para o método findById");
    	}
    	try{
    		Method[] m = Util.getPrimaryKey(clazz);
    		if((m == null) || (m.length == 0)){
				throw new GenericException("A entidade '" + clazz.getSimpleName()+ "' não possui uma chave primária definida.");
			}
			Method method = m[0];
			Entity entidade = clazz.newInstance();
			
			String set = "set" + method.getName().substring(3);
			Method setPrimaryKey = entidade.getClass().getMethod(set, method.getReturnType());
			setPrimaryKey.invoke(entidade, id);
			
			ArrayList<Entity> vec = null;
			if(trx != null){
				vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst(entidade, trx);
			}else{
				vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst(entidade);
			}
			LogController.getInstance().debug("findById()-saiu  , Entity = "	+ entidade.getClass());
			if(vec.size()>0)
				return (T)vec.get(0);
			else 
				return null;
    	} catch(InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e){
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}
    }
    
	/**
	 * Copies only the key of the given entity into a new instance and searches with that, so other
	 * populated attributes do not narrow the result. A null key is rejected only when the class
	 * has a QueryDefault that disallows finding without a user where; otherwise the search runs on
	 * an instance with nothing set. Returns null when the class declares no key method.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Base base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = "
				+ entidade.getClass());
		Method[] m = Util.getPrimaryKey(entidade.getClass());
		if(m.length > 0){
			Method method = m[0];
			try {
				
				
				if(method.invoke(entidade) == null) {
					QueryDefault qd = Util.getQueryDefault(entidade.getClass());
					if(qd != null && !qd.allowToFindWithoutUserWhere()) {
						throw new GenericException("A entidade '" + entidade.getClass().getName()+ "' não possui uma chave primária definida.");
					}
				}
				
				Object objeto = entidade.getClass().newInstance();
				Object obj = method.invoke(entidade);
				
				String set = "set" + method.getName().substring(3);
				Method setPrimaryKey = entidade.getClass().getMethod(set, method.getReturnType());
				setPrimaryKey.invoke(objeto, obj);
				
				ArrayList vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst((Entity)objeto);
				LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = "
						+ entidade.getClass());
				if (vec.size() > 0)
					return (T)vec.get(0);
				else
					return null;
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
		}
		return null;
	
	}
	
	/**
	 * Transactional form of the method above: same key copy and null-key rule, with selectFirst
	 * run inside trx.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends Entity> T findByOnlyPrimaryKey(Entity entidade, Transaction trx, Base base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByPrimaryKey()-entrou, Entity = " + entidade.getClass());
		Method[] m = Util.getPrimaryKey(entidade.getClass());
		if(m.length > 0){
			Method method = m[0];
			try {
				if(method.invoke(entidade) == null) {
					QueryDefault qd = Util.getQueryDefault(entidade.getClass());
					if(qd != null && !qd.allowToFindWithoutUserWhere()) {
						throw new GenericException("A entidade '" + entidade.getClass().getName()+ "' não possui uma chave primária definida.");
					}
				}
				
				Object objeto = entidade.getClass().newInstance();
				Object obj = method.invoke(entidade);
				
				String set = "set" + method.getName().substring(3);
				Method setPrimaryKey = entidade.getClass().getMethod(set, method.getReturnType());
				setPrimaryKey.invoke(objeto, obj);
				
				ArrayList vec = QueryFactory.getInstance().newInstance(entidade.getClass()).selectFirst((Entity)objeto,trx);
				LogController.getInstance().debug("findByPrimaryKey()-saiu  , Entity = "
						+ entidade.getClass());
				if (vec.size() > 0)
					return (T)vec.get(0);
				else
					return null;
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
		}
		return null;
	
	}
	
	/**
	 * Passes the bean as given to select on the query object for its class and returns the list it
	 * produces, without a transaction.
	 */
	public ArrayList findByOthersFields(Entity entidade, Base tb_base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade);
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "
						+ entidade.getClass());
		return v;
	}
	/**
	 * Same as the form above, with the select run inside trx.
	 */
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, trx);
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "
						+ entidade.getClass());
		return v;
	}
	/**
	 * Fills in defaults before passing where and the combined order-and-limit text to select. A
	 * null where becomes " 1=1 ", a null order becomes " 1 ", and a limit adds " limit n". For
	 * example, where null, order null and limit 5 give the order text " 1  limit 5". An empty
	 * order is replaced by " 1 " only when a limit is set; with no limit, an empty order passes
	 * through unchanged.
	 */
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException{
		
		
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());
		String limite = "";
		if(where== null) where = " 1=1 ";
		if(order== null) order = " 1 ";
		
		if (limit != null){
			limite = " limit "+ limit;
			
			//se não houver uma ordenação mas houver a limitação, seta a orgenação padrão.
			if("".equals(order)) order = " 1 ";
			
		}
		
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, where, order +limite);
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "
						+ entidade.getClass());
		return v;
	}
	
	/**
	 * Same defaults as the form without a transaction, except that an empty order is never
	 * replaced: order "" with limit 5 gives the order text " limit 5". The select runs inside trx.
	 */
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, Integer limit) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());
		String limite = "";
		if(where== null) where = " 1=1 ";
		if(order== null) order = " 1 ";

		if (limit != null){
			limite = " limit "+ limit;
		}
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, where, order +limite, trx);
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "+ entidade.getClass());
		return v;
	}
	
	/**
	 * Assembles raw SQL. The text from Select.getSelect is followed directly by where, with no
	 * space or connector added, so where must supply its own, such as " and x = 1". Group, order
	 * and limit are added only when non-null; for group "a", order "b" and limit 3 the tail is "
	 * group by a order by b limit 3". The string goes to select(String, trx).
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Entity entidade, Transaction trx, Base tb_base, String where, String order, String group, Integer limit) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());

		StringBuilder query = new StringBuilder();
		query.append(Select.getSelect(entidade));
		
		if (where != null)
			query.append(where);
			
		if (group != null) {
			query.append(" group by ");
			query.append(group);
		}
		if (order != null) {
			query.append(" order by ");
			query.append(order);
		}
		
		if (limit != null) {
			query.append(" limit ");
			query.append(limit);
		}
		
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(query.toString(), trx);
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "+ entidade.getClass());
		return v;
	}
	/**
	 * Same assembly as the transactional form, run without a transaction.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList findByOthersFields(Entity entidade, Base tb_base, String where, String order, String group, Integer limit) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByOthersFields()-entrou, Entity = "
				+ entidade.getClass());

		StringBuilder query = new StringBuilder();
		query.append(Select.getSelect(entidade));
		
		if (where != null)
			query.append(where);
			
		if (group != null) {
			query.append(" group by ");
			query.append(group);
		}
		if (order != null) {
			query.append(" order by ");
			query.append(order);
		}
		
		if (limit != null) {
			query.append(" limit ");
			query.append(limit);
		}

		
		
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(query.toString());
		LogController.getInstance().debug("findByOthersFields()-saiu  , Entity = "
						+ entidade.getClass());
		return v;	
	}

	
	protected Long getGenLong(Entity entidade, Transaction trx) throws GenericException, RemoteException {
		LogController.getInstance().debug("getGen()-saiu  , Entity = "
				+ entidade.getClass());
		Long i = null;
		if (entidade.getClass().isAnnotationPresent(Table.class)) {
			Table an = entidade.getClass().getAnnotation(Table.class);
			String gen = an.generator();
			
			if((gen == null) || (gen.equals(""))){
				throw new GenericException("Generator da entidade '" + entidade.getClass() + "' deve ser informado.");
			}
		
			// The connection type chooses the source: getSequence on PostgreSQL and getGen on
			// other databases, both run inside trx.
			if(DBConnection.TYPE_POSTGRESQL.equals(ConnectionController.getInstance().getConnection().tipo())){
				i = new Long(QueryFactory.getGenerator().getSequence(gen, trx));
			}else{
				i = new Long(QueryFactory.getGenerator().getGen(gen, trx));
			}
		}
		LogController.getInstance().debug("getGen()-saiu  , Entity = "
				+ entidade.getClass());
		return i;
	}	
	
	/**Returns the generator value for the entity, or null when its primary key is auto-increment.*/
	public Integer getGen(Entity entidade, Transaction trx) throws GenericException, RemoteException {
		LogController.getInstance().debug("getGen()-entrou  , Entity = "+ entidade.getClass());
		
		// Only the first key method is inspected, and it must carry @Field. When that annotation
		// marks an auto-increment key, null is returned before any generator is read.
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if((met != null) && (met.length > 0)){
			Field field = met[0].getAnnotation(Field.class);
			if(field.isPrimaryKey() && field.isAutoIncrement()){
				//a classe tem a geração automatica do gerador.
				return null;
			}
		}
		
		
		// i stays null when the class has no @Table, and setIdObjeto then writes that null into
		// the key.
		Integer i = null;
		if (entidade.getClass().isAnnotationPresent(Table.class)) {
			Table an = entidade.getClass().getAnnotation(Table.class);
			String gen = an.generator();
			
			if((gen == null) || (gen.equals(""))){
				throw new GenericException("Generator da entidade '" + entidade.getClass() + "' deve ser informado.");
			}
		
			if(DBConnection.TYPE_POSTGRESQL.equals(ConnectionController.getInstance().getConnection().tipo())){
				i = new Integer(QueryFactory.getGenerator().getSequence(gen, trx));
			}else{
				i = new Integer(QueryFactory.getGenerator().getGen(gen, trx));
			}
		}
		LogController.getInstance().debug("getGen()-saiu  , Entity = "+ entidade.getClass());
		return i;
	}
	
	/**Returns the generator value for the entity, or null when its primary key is auto-increment.*/
	public Integer getGen(Entity entidade) throws GenericException, RemoteException {
		LogController.getInstance().debug("getGen()-entrou  , Entity = "+ entidade.getClass());
		
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if((met != null) && (met.length > 0)){
			Field field = met[0].getAnnotation(Field.class);
			if(field.isPrimaryKey() && field.isAutoIncrement()){
				//a classe tem a geração automatica do gerador.
				return null;
			}
		}
		
		
		Integer i = null;
		if (entidade.getClass().isAnnotationPresent(Table.class)) {
			Table an = entidade.getClass().getAnnotation(Table.class);
			String gen = an.generator();
			
			if((gen == null) || (gen.equals(""))){
				throw new GenericException("Generator da entidade '" + entidade.getClass() + "' deve ser informado.");
			}
		
			// The calls here take only the generator name; apart from that, this mirrors the
			// transactional getGen.
			if(DBConnection.TYPE_POSTGRESQL.equals(ConnectionController.getInstance().getConnection().tipo())){
				i = new Integer(QueryFactory.getGenerator().getSequence(gen));
			}else{
				i = new Integer(QueryFactory.getGenerator().getGen(gen));
			}
		}
		LogController.getInstance().debug("getGen()-saiu  , Entity = "+ entidade.getClass());
		return i;
	}

	/**
	 * Runs the statement in a transaction of its own, which is always committed or rolled back and
	 * then closed here, and returns the count from trx.execute. Failures while rolling back or
	 * closing are only logged, so the only exception the caller sees wraps the original failure.
	 */
	public int executeQuery(String query, IUsuario usuario) throws RemoteException, GenericException{
		LogController.getInstance().debug("executeQuery()-entrou");
		
		int ret = 0;
		
		Transaction trx = DataModulo.newTransaction();
		try{
			trx.startTransaction();
			ret = trx.execute(query);
			
			trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (Exception e1) {
				LogController.getInstance().print("rollback trx: "+ e1.getMessage());
			}	
			LogController.getInstance().print("erro: "+ e.getMessage());
			throw new GenericException(e);
		} finally{
			try {
                trx.closeConnection();
            } catch (Exception e) {
                LogController.getInstance().print("close trx: "+ e.getMessage());
            }
		}
		LogController.getInstance().debug("executeQuery()-saiu");
		return ret;
	}

	/**
	 * Builds a range filter on the named column. Each non-null bound adds " and field >= 'value' "
	 * or " and field <= 'value' ", with the date formatted by Util.dateFormat, so both bounds are
	 * inclusive and a null bound leaves that side open. With both bounds null the filter is just "
	 * 1=1 ", and a null orderBy becomes an empty string.
	 */
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, String orderBy, Base tb_base) throws GenericException, RemoteException{
		LogController.getInstance().debug("findByOthersFieldsDatas()-entrou, Entity = "
				+ entidade.getClass());
		
		String where = " 1=1 ";
		
		if(inicio != null)
			where = where + " and "+field+" >= '" + Util.dateFormat.format(inicio) + "' ";
		if(fim != null)
			where = where + " and "+field+" <= '" + Util.dateFormat.format(fim) + "' ";
		
		ArrayList v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, where, orderBy == null?"":orderBy);
		LogController.getInstance().debug("findByOthersFieldsDatas()-saiu  , Entity = "
						+ entidade.getClass());
		return v;
	}
	
	/**
	 * Same range search, with an empty order.
	 */
	public ArrayList findByOthersFieldsDatas(Entity entidade, Date inicio, Date fim, String field, Base tb_base) throws GenericException, RemoteException{
		return findByOthersFieldsDatas(entidade, inicio, fim, field, "", tb_base);
	}
	
	/**
	 * The three validation hooks all defer to validate, which in this class rejects only null.
	 * They are public and non-final, so subclasses can add rules for each operation.
	 */
	public boolean validaInsert(Entity entidade, Base base) throws GenericException{
		return validate(entidade);
	}
	
	public boolean validaUpdate(Entity entidade, Base base) throws GenericException{
		return validate(entidade);
	}
	
	public boolean validaDelete(Entity entidade, Base base) throws GenericException{
		return validate(entidade);
	}
	
	public boolean validate(Entity entidade){
		if(entidade == null)return false;
		
		return true;
	}
	
	/**Returns the value of the primary key from an entity.*/
	protected Integer getId(Entity entidade) throws GenericException {
		// Exactly one key method is required. The value is cast to Integer, so a key of another
		// type fails in the cast and is rethrown as GenericException.
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if(met == null || met.length != 1){
			throw new GenericException("A classe ["+entidade.getClass()+"] não possui chave primária ou então está com mais de uma configurada.");
		}
		try {
			return (Integer)met[0].invoke(entidade);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Returns true when the key is already set. More than one key method throws; with none, met[0]
	 * fails inside the try and surfaces as the generic key message.
	 */
	protected boolean validaId(Entity entidade) throws GenericException{
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		
		if(met.length >1)
				throw new GenericException("Erro ao validar primary key do objeto.\nO objeto não pode possuir mais de uma primary key.");
		try{
				if(met[0].invoke(entidade) != null)
					return true;
				else 
					return false;		
		}catch (Exception e) {
			throw new GenericException("Erro ao validar primary key do objeto.\nNão foi possível obter a chave primaria do objeto. \n" +
											"Classe: " + entidade.getClass().getName());
		}
	}
        
        //limpa a chave primária alocada pelo generator quando a inserção falha.
        private void clearAllocatedPrimaryKeyByGenerator(Entity entidade) throws GenericException {
                // A null entity is ignored. More than one key method still throws, but reflection
                // failures are printed and swallowed, so this cleanup does not replace the
                // exception that led to it. A primitive key cannot take null and keeps its value.
                if (entidade==null) return;
                Method[] met = Util.getPrimaryKey(entidade.getClass());
		
		if(met.length >1)
			throw new GenericException("Erro ao setar primary key do objeto.\nO objeto não pode possuir mais de uma primary key.");
		try{
				//retorna o nome da função que seta a primary key do objeto.
				String metodo = "set"+met[0].getName().substring(3);
				Method metd = entidade.getClass().getMethod(metodo, new Class[]{met[0].getReturnType()});
				metd.invoke(entidade, new Object[]{null});
                
		}catch (Exception e) {
                        e.printStackTrace();
			//não é gerada uma exceção
                }
        }
	
	protected void setIdObjeto(Entity entidade, Transaction trx) throws GenericException {
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if((met == null) || (met.length == 0)){
			throw new GenericException("Erro ao alocar um generator para a entidade ["+entidade.getClass()+"]. Verifique se a mesma possui uma primary key definida.");
		}
		
		if(met.length >1){
			throw new GenericException("Erro ao alocar um generator para a entidade ["+entidade.getClass()+"]. A entidade possui mais de uma primary key definida.");
		}

		Field field = met[0].getAnnotation(Field.class);
		if(field.isPrimaryKey() && field.isAutoIncrement()){
			//a classe tem a geração automatica do gerador.
			return;
		}
		
		try{
				String metodo = "set"+met[0].getName().substring(3);
				Method metd = entidade.getClass().getMethod(metodo, new Class[]{met[0].getReturnType()});
				if(trx == null)
					metd.invoke(entidade, new Object[]{getGen(entidade)});
				else
					metd.invoke(entidade, new Object[]{getGen(entidade, trx)});
		}catch (Exception e) {
			LogController.getInstance().print(e);
			throw new GenericException(e);
		}
	}

	/**
	 * Writes a given key through the setter derived from the getter name. A value whose type does
	 * not match the setter's parameter fails in invoke and becomes GenericException. With no key
	 * method, met[0] fails inside the try in the same way.
	 */
	protected void setIdObjeto(Entity entidade, Integer id) throws GenericException {
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if(met.length >1)
				throw new GenericException("Erro ao setar primary key do objeto.\nO objeto não pode possuir mais de uma primary key.");
		try{
				//retorna o nome da função que seta a primary key do objeto.
				String metodo = "set"+met[0].getName().substring(3);
				Method metd = entidade.getClass().getMethod(metodo, new Class[]{met[0].getReturnType()});
				metd.invoke(entidade, new Object[]{id});
			}catch (Exception e) {
				LogController.getInstance().print(e);
				throw new GenericException("Erro ao setar primary key do objeto.\nErro ao obter a chave primaria do objeto. \n" +
						"Classe: " + entidade.getClass().getName());
			}
	}
	
	/**
	 * Chosen over the Integer overload when the argument's static type is Long, as in the Long
	 * bulkInsert.
	 */
	protected void setIdObjeto(Entity entidade, Long id) throws GenericException {
		Method[] met = Util.getPrimaryKey(entidade.getClass());
		if(met.length >1)
				throw new GenericException("Erro ao setar primary key do objeto.\nO objeto não pode possuir mais de uma primary key.");
		try{
				//retorna o nome da função que seta a primary key do objeto.
				String metodo = "set"+met[0].getName().substring(3);
				Method metd = entidade.getClass().getMethod(metodo, new Class[]{met[0].getReturnType()});
				metd.invoke(entidade, new Object[]{id});
			}catch (Exception e) {
				LogController.getInstance().print(e);
				throw new GenericException("Erro ao setar primary key do objeto.\nErro ao obter a chave primaria do objeto. \n" +
						"Classe: " + entidade.getClass().getName());
			}
	}
	
	protected void setIdObjeto(Entity entidade) throws GenericException {
		// The cast selects the Transaction overload. A bare null would be ambiguous between the
		// Transaction, Integer and Long forms and would not compile.
		setIdObjeto(entidade, (Transaction) null);
	}
	
	/**
	 * Prints only when a logger has been set on LogController; calls made before one is configured
	 * are dropped.
	 */
	public void logger(Object obj){
		if(LogController.getInstance().getILogger() != null)
			LogController.getInstance().getILogger().print(obj);
	}

	/**
	 * False for null and for the empty string. A blank string such as " " counts as valid, and for
	 * objects that are not Strings the result depends on their equals.
	 */
	public boolean valida(Object objeto){
		if(objeto==null || objeto.equals(""))
			return false;
		
		return true;
	}

	/**
	 * Reads the clock of the JVM hosting this object, so a remote caller gets the server's time,
	 * wrapped in java.sql.Date.
	 */
	public Date getCurrentTimeServer() throws GenericException, RemoteException{
		return new Date((Calendar.getInstance().getTimeInMillis()));
	}
	
	/**
	 * Gives the bean a new generator key, overwriting any key it had, and inserts it as a new row.
	 * With trx, the insert runs in that transaction and is left uncommitted. Without it,
	 * insert(Entity, IUsuario) is used; it sees the key already set, so it neither allocates
	 * another nor clears this one on failure. Returns the same bean, not a copy.
	 */
	public Object clone(Base entidade, Transaction trx, IUsuario usuario) throws GenericException, RemoteException {
		try {
			setIdObjeto(entidade, trx);
			
			if(trx != null)
				trx.insert(entidade, usuario);
			else
				this.insert(entidade, usuario);
		} catch (SQLException e) {
			e.printStackTrace();
			LogController.getInstance().print(e);
			throw new GenericException("Erro ao inserir do objeto.\n" +
					"Erro ao inserir objeto. \n" +
					"Classe: "+ entidade.getClass().getName());
		}
		
		return entidade;
	}
	
	public Object clone(Base entidade, IUsuario usuario) throws GenericException, RemoteException {
		return clone(entidade, null, usuario);
	}
	
	/**
	 * Rejects a null or blank query, and returns the first row the query object maps for classe,
	 * or null when no rows come back. SQLValidator is not applied here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findObjectByQuery( String query, Class<T> classe,  IUsuario usuario) throws GenericException, RemoteException {
		if(query== null || query.trim().isEmpty()){
			throw new GenericException("Informe a instrução SQL para esta consulta");
		}
		ArrayList<T> result = QueryFactory.getInstance().newInstance(classe).select(query);
		return result != null && !result.isEmpty()? result.get(0) : null;
	}
	
	/**
	 * A null trx falls back to the form without a transaction; otherwise the same blank check
	 * applies and the query runs inside trx.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findObjectByQuery(String query, Class<T> classe, IUsuario usuario, Transaction trx) throws GenericException, RemoteException {
		if(trx== null){
			return findObjectByQuery(query, classe, usuario);
		}else{
			if(query== null || query.trim().isEmpty()){
				throw new GenericException("Informe a instrução SQL para esta consulta");
			}
			ArrayList<T> result = QueryFactory.getInstance().newInstance(classe).select(query, trx);
			return result != null && !result.isEmpty()? result.get(0) : null;
		}
		
	}

	/**
	 * Checks the SQL with SQLValidator first. A rejection becomes GenericException with error code
	 * SQL_ERROR, and the query is not run.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList searchByQuery(String query, Class classe, IUsuario usuario) throws GenericException,	RemoteException {
		try {
			SQLValidator.validateSQL(query);
		} catch (SQLException e) {
			e.printStackTrace();
			GenericException ge = new GenericException(e.getMessage());
			ge.setErrorCode(ErrorCodesDefs.SQL_ERROR);
			throw ge;
		}
		return QueryFactory.getInstance().newInstance(classe).select(query);
	}
	
	/**
	 * This transactional form runs the query directly, without the SQLValidator step.
	 */
	public <T extends Entity> ArrayList<T> searchByQuery(String query, Transaction trx, Class<T> classe, IUsuario usuario)throws GenericException, RemoteException{
		return QueryFactory.getInstance().newInstance(classe).select(query, trx);
	}

	public Integer countNumberRowsQuery(String query, IUsuario usuario) throws GenericException, RemoteException {
		return countNumberRowsQuery(query, usuario, null);
	}
	
	/**
	 * Wraps the query as a derived table: for "select * from x" the text run is " select count(*)
	 * number_of_rows from (select * from x) t", read into Counter. Without trx it goes through the
	 * validating searchByQuery; with trx, through the form that does not validate. Returns null
	 * when no row comes back.
	 */
	public Integer countNumberRowsQuery(String query, IUsuario usuario, Transaction trx) throws GenericException, RemoteException{
		String queryCount = " select count(*) number_of_rows from ("+query+") t";
		
		ArrayList<Counter> result = null;
		if(trx != null){
			result = searchByQuery(queryCount, trx, Counter.class, usuario);
		}else{
			result = searchByQuery(queryCount, Counter.class, usuario);
		}
		return result != null && !result.isEmpty()? result.get(0).getNumberOfRows() : null;
	}

	/**
	 * Setting the system property db.disableCache to "1" bypasses the cache. A bean implementing
	 * ICacheObject must carry a cache id and is resolved by CacheController. Any other bean is
	 * read from the database: by key only when isOnlyPrimaryKey is true, or otherwise as given
	 * through findByPrimaryKey(T, Base). On the database path usuario must be a Base.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario, boolean isOnlyPrimaryKey) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByCache()-entrou, Entity = "+ entidade.getClass());
		boolean executaCache = true;
		String cacheDesabilitado =  System.getProperty("db.disableCache");
		if("1".equals(cacheDesabilitado)){
			executaCache = false;
		}
		
		T obj = null; 
		if(entidade instanceof ICacheObject && executaCache){			
			if(((ICacheObject)entidade).getIdCacheObject() == null){
				throw new GenericException("O objeto de cache '"+ entidade.getClass().getName()+ "' não possui um ID de cache informado");
			}
			obj = (T) CacheController.getInstance().findInCache((ICacheObject)entidade,usuario);	
			
		}else{
			if(isOnlyPrimaryKey){
				obj = findByOnlyPrimaryKey(entidade, (Base)usuario);
			}else{
				obj = findByPrimaryKey(entidade, (Base)usuario);
			}			
		}
		LogController.getInstance().debug("findByCache()-saiu  , Entity = " + entidade.getClass());
		return obj;
	}
	
	/**
	 * For beans that are not cached, this uses the findByPrimaryKey path rather than the key-only
	 * one.
	 */
	public <T extends Entity> T findByCache(T entidade, IUsuario usuario) throws GenericException, RemoteException {
		return findByCache(entidade, usuario, false);
	}

	/**
	 * Works like findByOthersFields, but a null order defaults to " null " and a page adds " limit
	 * n offset m". For example, order null with 20 rows and offset 40 gives the order text " null
	 * limit 20 offset 40". An empty order becomes " null " only when a page length is set. offset
	 * is concatenated as it is, so it has to be given together with paginationLength.
	 */
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, Transaction trx) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByOthersFieldsWithPagination()-entrou, Entity = " + entidade.getClass());
		
		String limit = "";
		if(where == null) where = " 1=1 ";
		if(order == null) order = " null ";
		
		if (paginationLength != null){
			limit = " limit "+ paginationLength +" offset "+ offset;
			//se não houver uma ordenação mas houver a limitação, seta a orgenação padrão.
			if("".equals(order)) order = " null ";
		}
		
		ArrayList<T> v = null;
		if(trx != null){
			v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, where, (order +limit), trx);
		}else{
			v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(entidade, where, (order +limit));	
		}
		LogController.getInstance().debug("findByOthersFieldsWithPagination()-saiu  , Entity = "+ entidade.getClass());
		return v;
	}

	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset) throws GenericException, RemoteException {
		return findByOthersFieldsWithPagination(entidade, tb_base, where, order, paginationLength, offset, null);
	}

	/**
	 * Appends " limit n offset m" to a caller-written query when paginationLength is set, then
	 * runs it with or without trx. Otherwise the query text is used as given.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public  <T extends Entity> ArrayList<T> findByOthersFieldsWithPagination(Class<T> clazz, String query, Base tb_base, Integer paginationLength, Integer offset, Transaction trx) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByOthersFieldsWithPagination()-entrou, Entity = " + clazz);

		String limit = "";
		if (paginationLength != null){
			limit = " limit "+ paginationLength +" offset "+ offset;
		}
		
		query += limit;
		
		ArrayList<T> v = null;
		if(trx != null){
			v = QueryFactory.getInstance().newInstance(clazz).select(query, trx);
		}else{
			v = QueryFactory.getInstance().newInstance(clazz).select(query);	
		}
		LogController.getInstance().debug("findByOthersFieldsWithPagination()-saiu  , Entity = "+ clazz);
		return v;
	}

	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy) throws GenericException, RemoteException {
		return findByOthersFieldsGroupedWithPagination(entidade, tb_base, where, order, paginationLength, offset, groupBy, null);
	}
	
	/**
	 * group by is required. The query is entidade.toSelect() followed by " and ", the where, the
	 * group clause, " order by " and the order, so toSelect must end in a condition that accepts a
	 * further " and ". With where null, groupBy "a", order null and a page of 10 from offset 0,
	 * the tail reads " and  1=1   group by a  order by  null  limit 10 offset 0".
	 */
	@Override
	public <T extends Entity> ArrayList<T> findByOthersFieldsGroupedWithPagination(T entidade, Base tb_base, String where, String order, Integer paginationLength, Integer offset, String groupBy, Transaction trx) throws GenericException, RemoteException {
		LogController.getInstance().debug("findByOthersFieldsGroupedWithPagination()-entrou, Entity = " + entidade.getClass());
		String limit = "";
		if(where == null) where = " 1=1 ";
		if(groupBy == null || groupBy.isEmpty()){
			throw new GenericException("O parâmetro group by é obrigatório nesta consulta");
		}
		groupBy = " group by " + groupBy +" ";
		if(order == null) order = " null ";
		
		if (paginationLength != null){
			limit = " limit "+ paginationLength +" offset "+ offset;
			//se não houver uma ordenação mas houver a limitação, seta a orgenação padrão.
			if("".equals(order)) order = " null ";
		}
		
		ArrayList<T> v = null;
		String query = entidade.toSelect() + " and "+ where +" "+ groupBy +" order by "+ order + limit;
		// The full query is also written to standard output on each call, outside LogController.
		System.out.println("query grouped: "+ query );
		if(trx != null){
			v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(query, trx);
		}else{
			v = QueryFactory.getInstance().newInstance(entidade.getClass()).select(query);	
		}
		LogController.getInstance().debug("findByOthersFieldsGroupedWithPagination()-saiu  , Entity = "+ entidade.getClass());
		return v;
	}
	
	/**
	 * Accepts every call; this class checks no token.
	 */
	@Override
	public boolean validateToken() {
		return true;
	}

	/**
	 * Inserts a list of beans of one class as multi-row statements, numberRows beans per
	 * statement, in one transaction (its own when trx is null). The first bean's class decides the
	 * key rules, and exactly one key method is required. An empty or null list is returned
	 * untouched.
	 */
	public <T extends Entity> ArrayList<T> bulkInsert(ArrayList<T> dados, Transaction trx, int numberRows, IUsuario usuario) throws GenericException, RemoteException {
		if(dados != null && !dados.isEmpty()){
			Class<? extends Entity> classe = dados.get(0).getClass();
			LogController.getInstance().debug("bulkInsert()-entrou, Entity = " + classe);

			boolean closeConnection = false;
			if(trx==null){
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			boolean thisBeanUsesGenerator = true;
			
			try{
				try{
					trx.startTransaction();

					//pool de inserts.
					ArrayList<ArrayList<T>> poolsInsert = new ArrayList<ArrayList<T>>(0);
					ArrayList<T> pool = null;
					
					//Identifica a chave primária
					Integer id = null;
					Method[] met = Util.getPrimaryKey(classe);
					if((met == null) || (met.length == 0)){
						throw new GenericException("Erro ao alocar um generator para a entidade ["+classe+"]. Verifique se a mesma possui uma primary key definida.");
					}
					if(met.length >1){
						throw new GenericException("Erro ao alocar um generator para a entidade ["+classe+"]. A entidade possui mais de uma primary key definida.");
					}
					Field field = met[0].getAnnotation(Field.class);
					if(field.isAutoIncrement()){
						thisBeanUsesGenerator = false;
					}
					
					// For a generated key, the generator is read once, at the first bean, and
					// incremented before each bean is handled. So with a generator value of 100
					// and three beans, the keys are 101, 102 and 103, and 103 is written back by
					// updateGen. A bean that already has a key keeps it but still advances the
					// counter.
					for(T obj : dados){
						if(field.isPrimaryKey() && !field.isAutoIncrement()){
							if(id == null)
								id = this.getGen(obj, trx);
							id ++;
						}
						
						// A full pool is dropped so the next bean opens a new one. numberRows 2
						// with five beans gives pools of 2, 2 and 1; numberRows 0 or less gives
						// one bean per pool.
						if(pool != null && pool.size() >= numberRows) 
							pool = null;
						
						// With an Integer id this resolves to the Integer overload, and it writes
						// the counter only into beans with no key.
						if(field.isPrimaryKey() && !field.isAutoIncrement() && !this.validaId(obj)){
							this.setIdObjeto(obj, id);
						}
						
						if(pool == null) {
							pool = new ArrayList<T>(0);
							poolsInsert.add(pool);
						}
						
						pool.add(obj);
					}
					
					//executa a sql dos pools.
					for(ArrayList<T> poolI : poolsInsert) {
						String queryInsert = Insert.getMultipleInsert(poolI);	
						trx.execute(queryInsert);
					}
					
					// Skipped only for an auto-increment key, since that is the one case in which
					// thisBeanUsesGenerator is cleared.
					if(thisBeanUsesGenerator){
						//Deve atualizar o gen do objeto no banco.
						QueryFactory.getGenerator().updateGen(classe, id);
					}
					
					if(closeConnection){
						trx.commitTransaction();	
					}
					
					LogController.getInstance().debug("bulkInsert()-saiu,   Entity = "+ classe);
					return dados;
				
				} catch (SQLException e) {
					// On an SQL failure the key of every bean is cleared, including keys set by
					// the caller. For a generator-keyed class whose exception class name contains
					// SQLIntegrityConstraintViolationException, updateGen(classe, trx) runs before
					// the rollback.
					e.printStackTrace();
					for(T obj : dados)
						this.clearAllocatedPrimaryKeyByGenerator(obj);
                    
					if(e.getClass().getName().contains("SQLIntegrityConstraintViolationException") && thisBeanUsesGenerator){
						QueryFactory.getGenerator().updateGen(classe, trx);
					}
                    
                    try {
                            trx.rollbackTransaction();
                    } catch (SQLException e1) {
                            e1.printStackTrace();
                    }
                    throw new GenericException(e);
				} catch (Exception e) {
                    // Other failures clear the keys and roll back without touching the generator.
                    e.printStackTrace();                 
                    for(T obj : dados)
                            this.clearAllocatedPrimaryKeyByGenerator(obj);
                    
                    try {
                            trx.rollbackTransaction();
                    } catch (SQLException e1) {
                            e1.printStackTrace();
                    }
                    throw new GenericException(e);
		        }
			} finally {
				try {
					if(closeConnection)
						trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		return dados;
	}
	
	/**
	 * Long-key variant. The key checks run before any transaction is opened, so a class without
	 * exactly one key method fails without touching the database. Keys come from getGenLong and
	 * advance as in the Integer variant, and setIdObjeto resolves to the Long overload. Every bean
	 * must be a Base, since setDadosBasicos(usuario, true) is called on each one before it joins a
	 * pool.
	 */
	public <T extends Entity> ArrayList<T> bulkInsert(ArrayList<T> dados, Transaction trx, int numberRows, IUsuario usuario, boolean isLongGenerator) throws GenericException, RemoteException {
		if(dados != null && !dados.isEmpty()){
			Class<? extends Entity> classe = dados.get(0).getClass();
			LogController.getInstance().debug("bulkInsert()-entrou, Entity = " + classe);

			//Identifica a chave primária
			Method[] met = Util.getPrimaryKey(classe);
			if((met == null) || (met.length == 0)){
				throw new GenericException("Erro ao alocar um generator para a entidade ["+classe+"]. Verifique se a mesma possui uma primary key definida.");
			}
			if(met.length >1){
				throw new GenericException("Erro ao alocar um generator para a entidade ["+classe+"]. A entidade possui mais de uma primary key definida.");
			}
			Field field = met[0].getAnnotation(Field.class);
			
			boolean closeConnection = false;
			if(trx == null){
				trx = DataModulo.newTransaction();
				closeConnection = true;
			}
			
			try{
				try{
					trx.startTransaction();

					//pool de inserts.
					ArrayList<ArrayList<T>> poolsInsert = new ArrayList<ArrayList<T>>();
					ArrayList<T> pool = null;
					
					Long id = null;				

					for(T obj : dados){
						if(field.isPrimaryKey() && !field.isAutoIncrement()){
							if(id == null)
								id = this.getGenLong(obj, trx);
							id ++;
						}
						
						if(pool != null && pool.size() >= numberRows) 
							pool = null;
						
						if(field.isPrimaryKey() && !field.isAutoIncrement() && !this.validaId(obj)){
							this.setIdObjeto(obj, id);
						}
						
						if(pool == null) {
							pool = new ArrayList<T>();
							poolsInsert.add(pool);
						}
						
						((Base)obj).setDadosBasicos(usuario, true);
						pool.add(obj);
					}
					
					//executa a sql dos pools.
					for(ArrayList<T> poolI : poolsInsert) {
						String queryInsert = Insert.getMultipleInsert(poolI);	
						trx.execute(queryInsert);
					}
					
					// The last key is written back only for a key that is primary and not
					// auto-increment.
					if(field.isPrimaryKey() && !field.isAutoIncrement()){
						//Deve atualizar o gen do objeto no banco.
						QueryFactory.getGenerator().updateGen(classe, id);
					}
					
					if(closeConnection){
						trx.commitTransaction();	
					}
					
					LogController.getInstance().debug("bulkInsert()-saiu,   Entity = "+ classe);
					return dados;
				
				} catch (SQLException e) {
					// Keys are cleared on every bean. updateGen(classe) runs when the class name
					// test matches or the driver's error code is 1062, whatever the key kind, and
					// then the transaction is rolled back.
					for(T obj : dados)
						this.clearAllocatedPrimaryKeyByGenerator(obj);
                    
					if(e.getClass().getName().contains("SQLIntegrityConstraintViolationException") || 1062 == e.getErrorCode())
						QueryFactory.getGenerator().updateGen(classe);
					
					e.printStackTrace();
                    
                    try {
                            trx.rollbackTransaction();
                    } catch (SQLException e1) {
                            e1.printStackTrace();
                    }
                    throw new GenericException(e);
				} catch (Exception e) {
                    for(T obj : dados)
                            this.clearAllocatedPrimaryKeyByGenerator(obj);
                    
                    e.printStackTrace();
                    
                    try {
                            trx.rollbackTransaction();
                    } catch (SQLException e1) {
                            e1.printStackTrace();
                    }
                    
                    throw new GenericException(e);
		        }
			} finally {
				try {
					if(closeConnection)
						trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
		return dados;
	}
	
	/**
	 * Reloads the rows for the keys of the given beans with one IN query. where defaults to " and
	 * 1=1 " and is appended after the IN clause, so a caller's where must begin with a connector.
	 * The transaction is committed and closed only when it was opened here.
	 */
	public <T extends Entity> ArrayList<T> bulkSelect(ArrayList<T> dados, String where, Transaction trx, IUsuario usuario) throws GenericException, RemoteException {
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			try {
				trx.startTransaction();

				Entity obj = dados.get(0);
				StringBuilder builder = new StringBuilder();

				// The list always starts with this constant. With keys 5 and 7 the text "
				// -999999999,5,7,||" is trimmed to " -999999999,5,7"; with no keys it is just the
				// constant. Beans whose key is null are skipped.
				builder.append(" -999999999,");
				for(T o : dados){
					Integer value = Util.getPrimaryKeyValue(o);
					if(value != null){
						builder.append(value.toString()+ ",");
					}
				}
				
				if(where== null) where = " and 1=1 ";
				String ids = builder.toString() + "||";
				ids = ids.replace(",||", "");
				
				// When QueryDefault is present, its alias plus a dot prefixes the key column name;
				// otherwise the name is used bare.
				QueryDefault qd = obj.getClass().getAnnotation(QueryDefault.class);
				
				String tableAlias = qd != null? qd.alias() +".": "";
				
				// A new instance of the class, made by name, supplies toSelect, so it is called on
				// a bean with no values copied from the list.
				obj = (Entity) Class.forName(obj.getClass().getName()).newInstance();
				String query = obj.toSelect() + " and "+ tableAlias + Util.getPrimaryKeyName(obj.getClass()) +" IN (" + ids + ") "+ where;
				query = "select tmp.* from ("+query+") tmp WHERE 1=1";
				
				ArrayList<T> result = QueryFactory.getInstance().newInstance(dados.get(0).getClass()).select(query, trx);
				
				if (closeConnection) {
					trx.commitTransaction();
				}

				return result;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Rejects a null or empty list, then inserts each bean separately through insert(Entity,
	 * IUsuario), allocating keys one at a time. The first failure stops the loop, and beans
	 * inserted before it are not undone here.
	 */
	public void insert(ArrayList<? extends Entity> dados, IUsuario usuario) throws GenericException, RemoteException {
		if (dados == null || dados.isEmpty()) {
			throw new GenericException("Nenhuma entidade informada para o insert.");
		}
		
		for (Entity entity : dados) {
			insert(entity, usuario);
		}

	}

}

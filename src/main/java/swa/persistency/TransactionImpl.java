/*
 * Wraps one JDBC connection in a manual-commit unit of work that runs raw SQL and entity insert,
 * update and delete with validation queries, event hooks, audit fields, data history, cache
 * eviction and logging. The constructor turns auto-commit off, and startTransaction takes a single
 * savepoint. Every statement created by execute or executeQuery is pooled and its SQL kept in
 * queryHistory until commitTransaction or rollbackTransaction closes the pool. Entity writes run
 * validation, audit fields, BEFORE events, the generated SQL, AFTER events, data history and then
 * cache removal and logging. Callbacks added with addAfterCommitEvent run only in closeConnection,
 * and only if no rollback was recorded.
 */
package swa.persistency;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.annotation.Table;
import swa.persistency.annotation.history.DataHistoryType;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.cache.CacheController;
import swa.persistency.cache.ICacheObject;
import swa.persistency.engine.EventDBSingleton;
import swa.persistency.engine.Util;
import swa.persistency.engine.ValidateDBSingleton;
import swa.persistency.event.DAOEvent;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;
import swa.persistency.event.TransactionEventCallback;
import swa.persistency.exceptions.GenericException;
import swa.persistency.historico.HistType;
import swa.persistency.history.IHistory;
import swa.persistency.log.LogController;
import swa.persistency.log.LogObject;
import swa.persistency.log.formatter.query.Formatter;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.history.DataHistoryManager;
import swa.persistency.manager.impl.FacadeFactoryImpl;
import swa.persistency.query.QueryFactory;

public class TransactionImpl implements Transaction
{
  /** connection attribute */
	private Connection connection = null;

	/** savepoint attribute */
	private Savepoint savepoint = null;
	
	/** executar eventos */
	private boolean isExecutarEvents = true;

    /**
     * Set only by closeConnection; isClosed() reports this flag, not the driver's own connection
     * state.
     */
    public boolean isClosed;
    
    /**
     * Set by rollbackTransaction and never reset, so a single rollback suppresses the after-commit
     * callbacks for the rest of this object's life.
     */
    private boolean isRollbacked;
    
    /**
     * Statements are left open so the ResultSets returned by executeQuery stay readable;
     * closeStatementPool closes them on commit or rollback.
     */
    private List<Statement> statementPool;
    
    /**
     * SQL text of each execute and executeQuery since the last commit or rollback, dumped to the
     * log when rolling back.
     */
    private List<String> queryHistory;
    
    /**
     * Callbacks run in registration order by processAfterCommitEvents when the connection is
     * closed.
     */
    private List<TransactionEventCallback> afterCommitEvents;

    /**
     * Create a new transaction
     * 
     * @param connection the connection
     * @throws SQLException the sql exception
     */
    public TransactionImpl(Connection connection) throws SQLException
    {
        this.connection = connection;
        
      
        // Auto-commit is switched off only if it is on; with it on, each statement would commit
        // itself and commit, rollback and savepoints would have no effect.
        if(connection.getAutoCommit())
        {
          connection.setAutoCommit( false );
        }

        queryHistory = new ArrayList<String>(0);
        statementPool =  new ArrayList<Statement>(0);
        afterCommitEvents = new ArrayList<TransactionEventCallback>(0);     
    }
            
    /**
     * Set isolation level to serializable
     * 
     * @throws SQLException the sql exception
     */
    public void setTransactionIsolation() throws SQLException
    {
    	
        // Null guard; with no connection the isolation level is left untouched.
        if(this.connection != null)
        {
      	  connection.setTransactionIsolation( Connection.TRANSACTION_SERIALIZABLE );
        }
    }

    /**
     * Start transaction, creating a savepoint
     * 
     * @throws SQLException the sql exception
     */
    public void startTransaction() throws SQLException
    {
      // A second call keeps the first savepoint, so a rollback returns to the earliest point. Only
      // commitTransaction clears it, so after a rollback the same savepoint stays in place.
      if(this.savepoint != null)
      {
    	return;
      }
      this.savepoint = connection.setSavepoint();
      
      LogController.getInstance().print( "TRX: BEGIN TRANSACTION :" );
    };

    /**
     * Commit transaction
     * 
     * @throws SQLException the sql exception
     */
	public void commitTransaction() throws SQLException 
	{
		// Statements are closed before commit, which by JDBC rules also closes any ResultSet still
		// open from executeQuery, so callers must finish reading first.
		closeStatementPool();
		connection.commit();
		// Clearing the savepoint lets the next startTransaction create a fresh one.
		savepoint = null;
		queryHistory.clear();
		
        LogController.getInstance().print( "TRX: COMMIT TRANSACTION " );
	}

	private void closeStatementPool() throws SQLException
	{        
        LogController.getInstance().print( "TRX: CLOSING STATEMENT POOL " );

	    // Statements that are already closed are skipped; the list is emptied afterwards so none
	    // is closed twice.
	    for (Statement st : statementPool) {
	    	if(!st.isClosed()){
	    	   st.close();
	    	}
        }
	    statementPool.clear();
	}
	
	/**
	 * Roll back the transaction
	 * 
	 * @throws SQLException the sql exception
	 */
	public void rollbackTransaction() throws SQLException 
	{
		closeStatementPool();
		// With no savepoint (startTransaction never called, or a commit since) all uncommitted
		// work is undone; otherwise only the work after the savepoint is undone and the earlier
		// work stays pending.
		if(savepoint == null){
			connection.rollback( );
		}
		else{
			connection.rollback( savepoint );
		}
	    isRollbacked = true;
	    
	    // Builds one newline-separated listing; for example two queries q1 and q2 give
	    // "\nq1\nq2\n".
	    StringBuilder sb = new StringBuilder();
	    sb.append( "\n" );
	    for (String query : queryHistory) {
	    	sb.append( query + "\n" );
	    }
	    	    
        LogController.getInstance().print( "TRX: ROLLBACK TRANSACTION " );
        LogController.getInstance().print( "TRX: QUERIES ROLLBACKED " + sb.toString() + "END OF ROLLBACKED QUERIES" );
        queryHistory.clear();
	}

	/**
	 * Execute query from sql passed as argument
	 * 
	 * @param query Query to be executed
	 * @return Number of rows
	 * @throws SQLException Sql Exception
	 */
	public int execute( String query ) throws SQLException 
	{
	  return execute( query, false );
	}

	
	/**
	 * On any failure whose exception class name contains the constraint-violation name, the
	 * generator for clazz is updated. The original exception is then rethrown, while a generator
	 * failure is only printed.
	 */
	public int bulkExecute( String query , Class<? extends Entity> clazz) throws SQLException 
	{
          try {
	     return execute( query);
          } catch (Exception e) {
            
            e.printStackTrace();
            if ( e.getClass().getName().contains( "SQLIntegrityConstraintViolationException" )){
              try {
                QueryFactory.getGenerator().updateGen(clazz);
              } catch (GenericException e1) {
                e1.printStackTrace();
              }
            }
            
            throw e;
          }
	}
	
	  /**
     * execute query, optionally ignoring log
     * @param query
     * @param isIgnorarLog
     * @return
     * @throws SQLException
     */
    public int execute( String query ,  boolean isIgnorarLog ) throws SQLException 
    {
      // With isIgnorarLog set, only a placeholder line is printed instead of the SQL text.
      if(!isIgnorarLog){
        logSqlCommand("execute",query);
      }else{
        LogController.getInstance().print( "execute+ SQL ignorada para impressao..." );
      }
      
      // Timing starts before createStatement, so statement creation counts toward the slow-query
      // threshold.
      long timeIni = System.currentTimeMillis();
      
      Statement stat = connection.createStatement(); 
      // The query and statement are recorded before execution, so a failing query still shows in
      // the rollback dump and its statement is still closed by the pool.
      queryHistory.add( query );
      statementPool.add( stat );
      int i = stat.executeUpdate( query );
      
      LogController.getInstance().debug( "execute.sql%rowcount=" + i );
      
      long timeFim = System.currentTimeMillis();
      
      // Slow-query banner: for example 3000 ms elapsed exceeds 2500 and is logged, while exactly
      // 2500 ms is not.
      if(timeFim - timeIni > 2500){
        StringBuilder sb = new StringBuilder();
        sb.append( "######################Query Muito Lenta######################" ).append( "\n" );
        sb.append( "Tempo: " + (timeFim - timeIni) ).append( "\n" );
        sb.append( "Query: " + query );
        sb.append( "#############################################################" );
        LogController.getInstance().print( sb.toString() );
      }
      
      return i;
    }
	/**
	 * Execute query from sql passed as argument
	 * 
	 * @param query Query to be executed
	 * @return the result set
	 * @throws SQLException Sql Exception
	 */
	public ResultSet executeQuery( String query ) throws SQLException 
	{
	  return executeQuery( query, false );
	}

	
  /**
   * execute query, optionally ignoring log
   * @param query
   * @param isIgnorarLog
   * @return
   * @throws SQLException
   */
  public ResultSet executeQuery( String query , boolean isIgnorarLog) throws SQLException 
  {
    
    // A query that contains the Entity.IGNORE_LOG marker suppresses its own logging even when the
    // caller did not ask for that.
    if(!isIgnorarLog && query != null && query.contains( Entity.IGNORE_LOG ))
    {
        isIgnorarLog = true;
    }
    
    if(!isIgnorarLog){
          logSqlCommand("executeQuery",query);
    }else{
      LogController.getInstance().print( "execute+ SQL ignorada para impressao..." );
    }    
    // Forward-only and read-only. Unlike execute, timing here starts after the statement is
    // created.
    Statement stat = connection.createStatement( ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY );
    
    long timeIni = System.currentTimeMillis();
    
    queryHistory.add( query );
    // The statement is not closed here, so the returned ResultSet stays valid only until the next
    // commit or rollback closes the pool.
    statementPool.add(stat);
    ResultSet rs = stat.executeQuery( query );
    
    long timeFim = System.currentTimeMillis();
    
    if(timeFim - timeIni > 2500){
      StringBuilder sb = new StringBuilder();
      sb.append( "######################Query Muito Lenta######################" ).append( "\n" );
      sb.append( "Tempo: " + (timeFim - timeIni) ).append( "\n" );
      sb.append( "Query: " + query ).append( "\n" );
      sb.append( "#############################################################" );
      LogController.getInstance().print( sb.toString() );
    }
    
    return rs;
  }
	
	public ResultSet executeQueryWithLock( String query ) throws SQLException
	{
	  // Appends a row lock clause; for example "select * from t where id=1" becomes "select * from
	  // t where id=1 for update", holding the rows until the transaction ends.
	  return executeQuery(query + " for update");
	}
	
	public void closeConnection() throws SQLException 
	{
	    // The flag is set and the connection closed before the callbacks run, so callbacks cannot
	    // use this transaction. They run whenever no rollback was recorded, whether or not
	    // commitTransaction was called.
	    isClosed = true;
	    connection.close();
        if(!isRollbacked && !afterCommitEvents.isEmpty()){
            processAfterCommitEvents();
        }            
	}

    private void processAfterCommitEvents()
    {
        // Runs in registration order; an exception from one callback stops the rest and propagates
        // out of closeConnection after the connection is already closed.
        for (TransactionEventCallback event : afterCommitEvents)
        {
            event.callback();
        }        
    }

    public void addAfterCommitEvent(TransactionEventCallback event){
        afterCommitEvents.add( event );
    }
	
	public Connection getConnection()
	{
	    return connection;
	}


  /**
   * Order: a validation failure throws with error code -10 before any event runs. The log entry is
   * written before the DELETE runs, unlike update, which logs afterwards. Cache entries are
   * evicted last.
   */
  public int delete( Entity entity, IUsuario usuario ) throws SQLException
  {
    validateOnDelete( entity ); // em caso de erro lanca uma excecao com sqlerror -10
    executeEvent( entity, EventType.BEFORE_DELETE, usuario );
    String toDelete = entity.toDelete();
    LogController.getInstance().log( entity, usuario, toDelete, this );
    int i = execute( toDelete, entity.isIgnorarLog() );
    executeEvent( entity, EventType.AFTER_DELETE, usuario );
    executeDataHistory( DataHistoryType.DELETE, entity, usuario );
    
    if (entity instanceof ICacheObject) {
      CacheController.getInstance().removeFromCache( (ICacheObject) entity, usuario );
    }

    return i;
  }
  
  
  /**
   * Valida dados no banco que possuam @ValidateDelete na classe
   * 
   * @param obj
   * @throws SQLException
   */
  public void validateOnDelete( Entity obj ) throws SQLException
  {
    
    
    // Runs when the class carries @ValidateDelete or when ValidateDBSingleton has delete
    // validations registered under the class name.
    if(obj != null &&
        ( obj.getClass().isAnnotationPresent( ValidateDelete.class ) ||
        ValidateDBSingleton.getInstance().hasDeleteValidationsFor( obj.getClass().getName() ))){
      /* busca a chave primaria, para fazer a validacao na sql */ 

      Integer pk = Util.getPrimaryKeyValue( obj );
       
      // Registered validations come first and annotation items are appended, so the "indice"
      // returned by the query indexes this combined list.
      List<ValidateItem> deleteValidations = ValidateDBSingleton.getInstance().getDeleteValidationsFor( obj.getClass().getName());
      if(deleteValidations == null)
      {
        deleteValidations = new ArrayList<ValidateItem>();
      }
      
      /*
       * Busca itens de validacao pela anotacao
       */
      ValidateDelete validate = obj.getClass().getAnnotation( ValidateDelete.class );
      ValidateItem[] itens = null;
      
      if(validate != null){
        itens = validate.itens();
        
        if(itens != null && itens.length != 0){
          for (int i = 0; i < itens.length; i++)
          {
            deleteValidations.add( itens[i] );
          }
        }
      } 
  
      String union = "";
      String query = "";
      
      // Builds a UNION with one SELECT per item, each tagged with its position; two items give "
      // select 0 indice from A union  select 1 indice from B". The :pk and field placeholders are
      // filled in on the accumulated string at each step.
      for ( int i = 0; i < deleteValidations.size(); i++ )
      {
        ValidateItem item = deleteValidations.get( i );
        query += (union + " select "+ i +" indice from " + item.query() );
        
        if ( pk != null )
          query = query.replaceAll( ":pk", pk.toString() );
        query = Util.replaceStringValuesForValidate( obj, query );

        union = " union ";        
      }
      
      logSqlCommand("validateOnDelete",query);
      ResultSet rs = executeQuery( query );
  
      // Only the first row is read, so when several checks fail, the one reported depends on the
      // row order the database returns. The exception carries the raw template as SQLState and
      // vendor code -10.
      if( rs.next() )
      {
          int idx = rs.getInt( "indice" );
          ValidateItem item = deleteValidations.get( idx );
          
          String message = Util.replaceStringValuesForValidate( obj, item.message() );
          try {
            rs.close();
          } catch(Exception e){
            e.printStackTrace();
          }
          throw new SQLException( message, item.message(), -10 );
      }
      
      try {
        rs.close();
      } catch(Exception e){
        e.printStackTrace();
      }      
    }
  
    
  }

  public int insert( Entity entity, IUsuario usuario ) throws SQLException
  {

    // Stays 0 only if an exception is thrown, and in that case the value is never returned.
    int i = 0;
    try 
    {       

      
      validateOnInsert( entity );
      setAudityInsert( entity, usuario );
      executeEvent( entity, EventType.BEFORE_INSERT, usuario );
      String toInsert = entity.toInsert();
      i = execute( toInsert, entity.isIgnorarLog() );
      executeEvent( entity, EventType.AFTER_INSERT, usuario );
      executeHistorico( entity, HistType.INSERT.toString(), usuario );
      
      // Entities implementing LogObject are not passed to the log controller.
      if(!(entity instanceof LogObject)){
        LogController.getInstance().log( entity, usuario, toInsert, this );
      }
    } 
    catch (SQLException e) 
    {
      // A duplicate key is detected three ways: by exception class name, by a message containing
      // "for key 'PRIMARY'", or by error code 1062. The generator for the entity class is then
      // updated and the original exception rethrown.
      String msg = e.getMessage();

      /* atualiza a sequence do objeto em caso de chave duplicada */
      if ( e.getClass().getName().contains( "SQLIntegrityConstraintViolationException" )
          ||  (msg != null && msg.contains( "for key 'PRIMARY'" ))
          || 1062 == e.getErrorCode()){
        
        try {
          QueryFactory.getGenerator().updateGen(entity.getClass());
        } catch (GenericException e1) {
          e1.printStackTrace();
        }
      }
      
      throw e;
    }
    
    return i;
  }

  /**
   * Valida dados no banco que possuam @ValidateInsert na classe
   * 
   * @param entity
   * @throws SQLException
   */
  public void validateOnInsert( Entity entity ) throws SQLException
  {
      // Unlike the delete path, only the annotation is consulted and there is no separate :pk
      // substitution; placeholders are filled by Util only.
      if(entity != null && entity.getClass().isAnnotationPresent( ValidateInsert.class ) )
      {
          ValidateInsert validate = entity.getClass().getAnnotation( ValidateInsert.class );
          ValidateItem[] itens = validate.itens();

          String union = "";
          String query = "";
          
          for ( int i = 0; i < itens.length; i++ )
          {
            ValidateItem item = itens[i];
            query += (union + " select "+ i +" indice from " + item.query() );

            union = " union ";
          }
          query = Util.replaceStringValuesForValidate( entity, query ); 

          // A null from Util is treated as a failed placeholder substitution and raised as an
          // error.
          if(query != null)
          {
            logSqlCommand("validateOnInsert",query);
            ResultSet rs = executeQuery( query );
    
            if( rs.next() )
            {
                int idx = rs.getInt( "indice" );
                ValidateItem item = itens[idx];
                
                String message = Util.replaceStringValuesForValidate( entity, item.message() );
                try {
                  rs.close();
                } catch(Exception e){
                  e.printStackTrace();
                }
                // The message has its placeholders filled in from the entity, and the raw template
                // is attached as the cause.
                throw new SQLException( message, new Exception(item.message()) );
            }
            
            try {
              rs.close();
            } catch(Exception e){
              e.printStackTrace();
            }
          }
          else{
            throw new SQLException( "Erro ao realizar replace dos fiels da query (ValidateInsert)",new Exception("Erro ao realizar replace dos fiels da query (ValidateUpdate)") );
          }          
      }
  }
  
  /**
   * Order: validation, audit fields, BEFORE_UPDATE events, the UPDATE, AFTER_UPDATE events, data
   * history, cache eviction, then the log entry.
   */
  public int update( Entity entity , IUsuario usuario) throws SQLException
  {
    validateOnUpdate( entity );
    
    LogController.getInstance().debug( "update+" );
    
     
    setAudityUpdate( entity, usuario );
    executeEvent( entity, EventType.BEFORE_UPDATE, usuario );
    String toUpdate = entity.toUpdate();
    int i = execute( toUpdate, entity.isIgnorarLog() );
    executeEvent( entity, EventType.AFTER_UPDATE, usuario );
    executeDataHistory( DataHistoryType.UPDATE, entity, usuario );
    
    if(entity instanceof ICacheObject){
      CacheController.getInstance().removeFromCache( (ICacheObject) entity, usuario );
    }
    
    LogController.getInstance().log( entity, usuario, toUpdate, this );
    
    LogController.getInstance().debug( "update-" );

    return i;
  }

  
  private void executeDataHistory( DataHistoryType targetType, Entity entity, IUsuario usuario ) throws SQLException
  {
    LogController.getInstance().debug( "executeDataHistory - entrou " + targetType );
    if ( !(entity instanceof IHistory) )
    {
      return;
    }

    Table table = entity.getClass().getAnnotation( Table.class );
    DataHistoryType[] historyModes = table.historyModes(); // tipos de histórico de dados que deve tratar
    
    if ( historyModes == null || historyModes.length == 0 )
    {
      LogController.getInstance().print( "executeDataHistory - n\u00e3o possui nenhum modo de registro de hist\u00f3rico -> " + entity.getClass().getSimpleName() );
      return;
    }

    // Generation runs once for each listed mode equal to targetType, so a mode listed twice
    // generates twice. Any failure is wrapped in SQLException so callers roll back as for SQL
    // errors.
    for ( DataHistoryType dh : historyModes )
    {
      if ( targetType.equals( dh ) )
      {
        try
        {
          ObjectManagerServerCache.getInstance().newInstance( DataHistoryManager.class ).generateDataHistory( targetType, entity, usuario, this );
        }
        catch(Exception e)
        {
          e.printStackTrace();
          throw new SQLException( e );
        }
      }
    }
    LogController.getInstance().debug( "executeDataHistory - saiu " );
  }
  
  /**
   * Valida dados no banco que possuam @ValidateUpdate na classe
   * 
   * @param obj
   * @throws SQLException
   */
  public void validateOnUpdate( Entity obj ) throws SQLException
  {
      
    // Entities without a primary key value skip update validation entirely.
    if(obj != null && obj.getClass().isAnnotationPresent( ValidateUpdate.class )){
      /* sem chave primaria nao ha o que validar */
      
      Integer pk = Util.getPrimaryKeyValue( obj );
      
      if(pk == null)
        return;
       
  
      ValidateUpdate validate = obj.getClass().getAnnotation( ValidateUpdate.class );
      ValidateItem[] itens = validate.itens();

      String union = "";
      String query = "";

      for ( int i = 0; i < itens.length; i++ )
      {

        ValidateItem item = itens[i];

        query += ( union + " select "+ i +" indice from " + item.query() );

        union = " union ";
      }
      query = Util.replaceStringValuesForValidate( obj, query );
      
      if(query != null)
      {
        logSqlCommand("validateOnUpdate",query);
        ResultSet rs = executeQuery( query );
  
        if( rs.next() )
        {
            int idx = rs.getInt( "indice" );
            ValidateItem item = itens[idx];
            
            String message = Util.replaceStringValuesForValidate( obj, item.message() );
            try {
              rs.close();
          } catch(Exception e){
            e.printStackTrace();
            }
            throw new SQLException( message, new Exception(item.message()) );
        }
        
        try {
          rs.close();
        } catch(Exception e){
          e.printStackTrace();
        }        
      }
      else{
        throw new SQLException( "Erro ao realizar replace dos fiels da query (ValidateUpdate)",new Exception("Erro ao realizar replace dos fiels da query (ValidateUpdate)") );
      }      
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // If the object is collected while the connection is still open, the connection is closed
    // here; after-commit callbacks are not run on this path.
    if(connection!= null && !connection.isClosed()){
      connection.close();
    }
    super.finalize();
  }

  private void executeEvent( Object entity, EventType eventType, IUsuario usuario ) throws SQLException
    {     
      // With events disabled through setExecutarEvents(false), no BEFORE or AFTER hook runs for
      // any entity operation.
      if(!isExecutarEvents)
        return;
      try
      {
        DAOEvent[] de = findEvents(entity,eventType);
         
        if(de == null || de.length == 0)
            return;
  
        for ( int i = 0; i < de.length; i++ )
        {
          LogController.getInstance().debug(  "executeEvent+ " + de[i].toString() );
          
          // Each hook gets the entity, event type, user, this transaction and the facade factory,
          // so it can issue SQL inside the same unit of work.
          de[i].execute(entity, eventType, usuario, this, FacadeFactoryImpl.getInstance());
          
          LogController.getInstance().debug(  "executeEvent- " + de[i].toString() );
        }
      } 
      catch (GenericException e) 
      {
        e.printStackTrace();
        LogController.getInstance().print( "executeEvent exception:" + e.getMessage()  );
        // Checked failures from event lookup or execution become SQLException so the callers' SQL
        // error handling covers them.
        throw new SQLException( e.getMessage(), e );
      }
      catch ( InstantiationException e )
      {
        e.printStackTrace();
        LogController.getInstance().print( "executeEvent exception:" + e.getMessage()  );
        throw new SQLException( e );
      }
      catch ( IllegalAccessException e )
      {
        e.printStackTrace();
        LogController.getInstance().print( "executeEvent exception:" + e.getMessage()  );
        throw new SQLException( e );
      }
      catch ( RemoteException e )
      {
        e.printStackTrace();
        LogController.getInstance().print( "executeEvent exception:" + e.getMessage()  );
        throw new SQLException( e );
      }
    }

    private void executeHistorico( Object entity, String acao, IUsuario usuario ) throws SQLException
    {
    }
  
    private List<DAOEvent> findRuntimeEvents(Object entity, EventType eventType)
    {
      // Events registered at runtime in EventDBSingleton for the entity's class and event type.
      return EventDBSingleton.getInstance().findEvents((Class) entity.getClass(), eventType);
    }
    
    private DAOEvent[] findEvents( Object entity, EventType eventType ) throws InstantiationException, IllegalAccessException
    {
  
      
      // @Events entries matching the type come first, each instantiated afresh on every call,
      // followed by the runtime events.
      Events events = entity.getClass().getAnnotation( Events.class );
      
      ArrayList<DAOEvent> ret = new ArrayList<DAOEvent>();

      if(events != null){
        Event[] event = events.events();
        for ( int i = 0; i < event.length; i++ )
        {
          if ( event[i].eventType().equals( eventType ) )
          {
            ret.add( (DAOEvent) event[i].eventClass().newInstance() );
          }
        }
      }
      ret.addAll( findRuntimeEvents(entity, eventType) );
      
      Object obj[] = ret.toArray();
      
      // An empty result is returned as null, which executeEvent treats as nothing to run.
      if(obj == null || obj.length == 0){
          return null;
      }
      else{
          DAOEvent[] de = new DAOEvent[obj.length];
          for ( int i = 0; i < obj.length; i++ )
          {
              de[i] = (DAOEvent) obj[i];
          }
          return de;
      }
    }
    
    public void setAudityUpdate(Object obj, IUsuario usuario){
        // Only Base instances with a non-null user are stamped; false marks an update, while
        // setAudityInsert passes true.
        if(obj instanceof Base  &&  obj != null &&  usuario != null){
            Base base = (Base)obj;
            base.setDadosBasicos( usuario , false);
        }
    }
    public void setAudityInsert(Object obj, IUsuario usuario){
        if(obj instanceof Base  &&  obj != null &&  usuario != null){
            Base base = (Base)obj;              
            base.setDadosBasicos( usuario, true );
        }
    }
    
    public boolean isExecutarEvents()
    {
      return isExecutarEvents;
    }

    /**
     * Toggles every event hook for later insert, update and delete calls on this transaction.
     */
    public void setExecutarEvents( boolean isExecutarEvents )
    {
      this.isExecutarEvents = isExecutarEvents;
    }

    /**
     * Value of isClosed.
     *
     * @return isClosed
     */
    public boolean isClosed() throws SQLException {
        return isClosed;
    }

    @Override
    public void executeDDLCommand( String query ) throws SQLException
    {
      // A null or blank DDL string is a no-op.
      if ( query == null || query.trim().isEmpty() )
      {
        return;
      }
      logSqlCommand("executeDDLCommand",query);
      
      // DDL statements are neither pooled nor added to queryHistory; each is closed in the finally
      // block right after it runs.
      Statement statement = this.connection.createStatement();
      long timeIni = System.currentTimeMillis();
      try
      {
        statement.executeUpdate( query );
      }
      finally
      {
        statement.close();
      }
      
      // Reached only when the statement succeeds, so a failing DDL command is never timed or
      // reported as slow.
      long timeFim = System.currentTimeMillis();
      
      if(timeFim - timeIni > 2500){
        StringBuilder sb = new StringBuilder();
        sb.append( "######################Query Muito Lenta######################" ).append( "\n" );
        sb.append( "Tempo: " + (timeFim - timeIni) ).append( "\n" );
        sb.append( "Query: " + query );
        sb.append( "#############################################################" );
        LogController.getInstance().print( sb.toString() );
      }      
    }
    
    private void logSqlCommand(String from ,String query){
      // Whether SQL is pretty-printed depends on the query-formatter setting of the connection
      // from ConnectionController, not on this transaction.
      if(ConnectionController.getInstance().getConnection().isEnableQueryFormatter()){
        LogController.getInstance().print( from + "+ - " + new Formatter(query).format());
      }else{
        LogController.getInstance().print( from + "+ - " + query );
      }
    }
}

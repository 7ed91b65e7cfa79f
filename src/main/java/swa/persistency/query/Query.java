/*
 * Builds SQL text for inserts, updates, deletes and selects and runs it through Transaction
 * objects obtained from DataModulo. Result rows are turned into objects of the class given at
 * construction through Util.criarDyna. Executing methods that take no Transaction open their own,
 * start and commit writes (rolling back on failure) and close it in a finally block. Overloads
 * that take a Transaction leave its lifetime to the caller. Entity insert, update and delete use
 * Transaction's entity methods when the class carries @Table and the entity's own SQL otherwise,
 * and failures are logged through LogController and rethrown as GenericException.
 */
package swa.persistency.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Generator;
import swa.persistency.Transaction;
import swa.persistency.annotation.Table;
import swa.persistency.beans.IUsuario;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;

public class Query {

	
	protected SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	
	protected SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Row class handed to Util.criarDyna when building select results; it stays null when the
	 * no-argument constructor is used.
	 */
	protected Class clazz;
	   
       public Query() {

   }

   public Query(final Class clazz) {
           this.clazz = clazz;
   }

   @Override
   public String toString() {
           return "Query: " + this.getClass().getName();
   }

   /**
    * Joins parallel arrays into a where clause: field, operator and value are joined by spaces,
    * and condicional[i] goes between term i and term i+1, so n fields need n-1 connectors. Values
    * are inserted exactly as given, so callers pass them already in SQL form. Example: campos
    * {a,b}, operadores {=,>}, valores {1,2}, condicional {and} gives " where a = 1 and b > 2". A
    * null array throws NullPointerException on the length checks.
    */
   private static String geraWhere(String[] campos, String[] valores,
			String[] operadores, String[] condicional) throws GenericException {
		if (campos.length != valores.length
				|| operadores.length != valores.length)
			throw new GenericException(
					"geraWhere()-Número de Campos diferente do número de Valores ou Operadores");

		// An empty field list skips this connector-count check.
		if (condicional.length != (campos.length - 1) && campos.length != 0) {
			throw new GenericException(
					"geraWhere()-Número de condicinais incorreto!");
		}

		// With no conditions the result is empty, so callers can append it unconditionally.
		if (condicional.length == 0 && campos.length == 0)
			return "";

		String where = " where ";
		if (valores != null)
			for (int i = 0; i < campos.length; i++) {
				where += campos[i] + " " + operadores[i] + " " + valores[i];

				if ((campos.length - 1) != i) 
					where += " " + condicional[i] + " ";
			}

		return where;
   }
   

   /**
    * Runs one statement in a transaction of its own and returns what Transaction.execute reports.
    * On SQLException it rolls back, logs and rethrows as GenericException; a rollback failure is
    * only printed, so the original error is the one thrown. The connection is closed in every
    * case.
    */
   protected int insertOrUpdate(String sql) throws GenericException {
		LogController.getInstance().print("insertOrUpdate+ ");
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			LogController.getInstance().print(sql);
			int ret = trx.execute(sql);
			trx.commitTransaction();
			LogController.getInstance().print("insertOrUpdate- ");
			return ret;
		} catch (SQLException sqlE) {
			try {
				trx.rollbackTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			LogController.getInstance().print(
					"insertOrUpdate erro=" + sqlE.getMessage());
			throw new GenericException(sqlE);
		} finally {
			try {
				trx.closeConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

   /**
    * Builds "insert into table(c1,c2) values(v1,v2)". For example, campos {id,nome} with valores
    * {"1","null"} gives insert into t(id,nome) values(<getFieldValue of 1>,null).
    */
   public String getInsert(final String table, final String[] campos,
		   final String[] valores) throws GenericException {
	   if (campos.length != valores.length)
		   throw new GenericException(
				"insert()-Número de Campos diferente do número de Valores");

	   String query = "insert into " + table + "(";

		for (int i = 0; i < campos.length; i++) {
			query += campos[i];
			if ((campos.length - 1) != i)
				query += ",";
			else
				query += ") values(";
		}
		
		for (int i = 0; i < valores.length; i++) {
			// Only the literal text null is written as SQL null; a Java null element throws
			// NullPointerException here.
			if (valores[i].equals("null") ) {
				query += "null";
			} else {
				query += Util.getFieldValue(valores[i]);
			}
			if ((valores.length - 1) != i)
				query += ",";
			else
				query += ")";
		}
		return query;
   }

   /**
    * Builds the insert, then runs it in a transaction of its own through insertOrUpdate.
    */
   protected int insert(final String table, final String[] campos,
                   final String[] valores) throws GenericException {
	   final String query = getInsert(table, campos, valores);
	   return insertOrUpdate(query);
   }

	/**
	 * Requires n fields, n values, n operators and exactly n-1 connectors. An empty field list
	 * would need a connector array of length -1, so a delete without any condition is always
	 * rejected here.
	 */
	public String getDelete(String table, String[] campos, String[] valores,
			String[] opera, String[] condi) throws GenericException {
		if ((campos.length != valores.length)
				|| (campos.length != opera.length))
			throw new GenericException(
					"delete()-Número de Campos diferente do número de Valores ou op");

		if (condi.length != (valores.length - 1))
			throw new GenericException("delete()-Condições erro");

		String query = "delete from " + table + " ";
		query += geraWhere(campos, valores, opera, condi);
		return query;
	}

	/**
	 * Logs the statement before running it in a transaction of its own.
	 */
	protected int delete(String table, String[] campos, String[] valores,
			String[] opera, String[] condi) throws GenericException {
		String query = getDelete(table, campos, valores, opera, condi);
		LogController.getInstance().print(query);
		return insertOrUpdate(query);
	}

	/**
	 * Each field is set to Util.getFieldValue of its value, comma-separated, then geraWhere's
	 * clause is appended. Only campos and valores are checked against each other here; geraWhere
	 * checks the where arrays. Unlike getInsert, a value of "null" goes to getFieldValue like any
	 * other. Example: campos {nome}, valores {x}, camposWhere {id}, valoresWhere {5}, operadores
	 * {=}, condicional {} gives "update t set nome=<formatted x>  where id = 5".
	 */
	public String getUpdate(String table, String[] campos, String[] valores,
			String[] camposWhere, String[] valoresWhere, String[] operadores,
			String[] condicional) throws GenericException {

		if (campos.length != valores.length)
			throw new GenericException(
					"update()-Número de Campos diferente do número de Valores");

		String query = "update " + table + " set ";

		for (int i = 0; i < campos.length; i++) {
			query += campos[i] + "=" + Util.getFieldValue(valores[i]);
			if ((campos.length - 1) != i)
				query += ",";
		}
		query += " "
				+ geraWhere(camposWhere, valoresWhere, operadores, condicional);
		return query;

	}

	protected int update(String table, String[] campos, String[] valores,
			String[] camposWhere, String[] valoresWhere, String[] operadores,
			String[] condicional) throws GenericException {

		String query = getUpdate(table, campos, valores, camposWhere,
				valoresWhere, operadores, condicional);
		LogController.getInstance().print(query);
		return insertOrUpdate(query);
	}

	/**
	 * Runs an unlocked query on the caller's transaction and returns the open ResultSet; the
	 * caller closes both.
	 */
	public ResultSet selectSql(String sql, Transaction trx)
			throws GenericException, SQLException {
		return selectSql(sql, trx, false);
	}
	    
	 /**
	  * Picks executeQueryWithLock or executeQuery by the flag. An SQLException is printed and
	  * wrapped in GenericException, so none escapes this body as SQLException.
	  */
	 private ResultSet selectSql(String sql, Transaction trx, boolean lock) throws GenericException, SQLException {
	        
	        ResultSet ret = null;
	        try {
				if(lock){
					ret = trx.executeQueryWithLock(sql);				
				}else{						
				    ret = trx.executeQuery(sql);
				}
	        	return ret;
	        }catch (SQLException sqlE){
	            sqlE.printStackTrace();
	            
	            throw new GenericException(sqlE);
	        }
	    }

   /**
    * Runs the entity's select SQL as a locking read in a transaction of its own that is closed
    * before returning; to keep working in the same transaction, use the overload that takes one.
    */
   public ArrayList selectWithLock(final Entity entity) throws GenericException {
			return select(entity.toSelect(), true);
   }
   
   public ArrayList selectWithLock(final Entity entity, final Transaction trx) throws GenericException {
		return select(entity.toSelect(), true, trx);
}
   
   public ArrayList select(final Entity entity) throws GenericException {
			return select(entity.toSelect(), false);
   }

   /**
    * Appending LIMIT 1 keeps the result to at most one element; it requires the entity's select
    * SQL to end where LIMIT may follow.
    */
   public ArrayList<Entity> selectFirst(final Entity entity) throws GenericException {
	   return select(entity.toSelect()+" LIMIT 1", false);
}   
   
   /**
    * Opens its own transaction for the delegated select. On failure it prints, rolls back and
    * logs, then rethrows a GenericException unchanged or wraps any other exception. Errors while
    * closing are ignored.
    */
   public ArrayList select(final Entity entity, final String where,
                   final String orderBy) throws GenericException {
           Transaction trx = DataModulo.newTransaction();
           
           try {
	           return select(entity, where, orderBy, trx);
        } catch (Exception sqlE) {
            sqlE.printStackTrace();
            
            try {
                trx.rollbackTransaction();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            
            LogController.getInstance().print("Erro em: select(Entity entity, String where, String orderBy)", sqlE);
            
            if (sqlE instanceof GenericException) {
                throw ((GenericException)sqlE);
            }
            else {
                throw new GenericException(sqlE);
            }
        }
        finally {
            try {
                trx.closeConnection();
            }
            catch (Exception e) {
            }
        }
   }
   
   public ArrayList select(final Entity entity, final String where, final String orderBy, final Transaction trx) throws GenericException {
	   return select(entity.toSelect(where, orderBy), trx);
   }

   public ArrayList select(final Entity entity, final Transaction trx) throws GenericException {
	   return select(entity.toSelect(), trx);
   }   
   
   public ArrayList<Entity> selectFirst(final Entity entity, final Transaction trx) throws GenericException {
	   return select(entity.toSelect()+" LIMIT 1", trx);
}
   
   /**
    * Reads every row into a list of clazz objects and closes the ResultSet, but not the
    * transaction. Any failure, including a GenericException from selectSql, is wrapped in a new
    * GenericException.
    */
   public ArrayList select(final String query, final Transaction trx) throws GenericException {
	   final ArrayList<Object> result = new ArrayList<Object>(0);
	   
	   ResultSet rs = null;
	   try {
		   rs = selectSql(query, trx, false);
		   criarArrayListResult(result, rs, query);
		   
		   return result;
	   }
	   catch (Exception e1) {
		   e1.printStackTrace();
		   
		   throw new GenericException(e1);
	   }
	   finally {
		   if (rs != null) {
			   try {
				   rs.close();
			   }
			   catch (Exception e2) {
				   e2.printStackTrace();
			   }
		   }
	   }
   }
   
   /**
    * Fills result in place from rs, mapping each row to this.clazz through Util.criarDyna. Any
    * failure is logged with the class and rethrown as an SQLException carrying only the message.
    * Subclasses may override it to map rows differently.
    */
   protected void criarArrayListResult(ArrayList<Object> result,ResultSet rs, String query) throws SQLException {
   	try {
			Util.criarDyna(result, rs, this.clazz,query);
		} catch (Exception e) {
			e.printStackTrace();
			LogController.getInstance().print(this.clazz);
			LogController.getInstance().print(e);
			throw new SQLException("Erro: "+e.getMessage());
		} 
   }

   /**
    * Locking counterpart of select(query, trx): rows are read with lock true, the ResultSet is
    * closed afterwards and the caller's transaction stays open. A mapping failure becomes a
    * GenericException with its message.
    */
   public ArrayList selectWithLock(final String query, final Transaction trx) throws GenericException {
	   ArrayList<Object> result = new ArrayList<Object>(0);
	   ResultSet rs = null;
	   try {
		   rs = selectSql(query, trx, true);
       } catch (SQLException e1) {
       		throw new GenericException("Erro criando ResultSet");
       }
	   try {
		    criarArrayListResult(result, rs, query);		   		   
       } catch (Exception e) {
       		e.printStackTrace();
       		try {
       	    	rs.close();    
	   		} catch (Exception e2) {
			    e2.printStackTrace();
			}
       	    	throw new GenericException("Erro Query.criarArrayListResult: " + e.getMessage());
       } finally {			   
			try {
		    	rs.close();    
		        } catch (Exception e2) {
			    e2.printStackTrace();
			}
       }
	   return result;
   }

   public ArrayList select(final String query) throws GenericException {
           return select(query, false);
   }   
   
   /**
    * Routes to the locking or plain overload on the caller's transaction.
    */
   private ArrayList select(String query, boolean lock, Transaction trx) throws GenericException {
	   if (lock) {
		   return selectWithLock(query,trx);
	}
	else {
		return select(query,trx);
	}
	
}   

   
   /**
    * Wraps the routed select in a transaction of its own. On any exception it rolls back, logs the
    * query and wraps the error. It always closes the transaction and ignores close errors.
    * select(query), select(Entity), selectWithLock(Entity) and selectFirst(Entity) all run through
    * here.
    */
   private ArrayList select(final String query, final boolean lock) throws GenericException {
           Transaction trx = DataModulo.newTransaction();
           
           try {
	       		return select(query, lock, trx);
	        }catch (Exception sqlE){
	            try {
	                trx.rollbackTransaction();
	            }
	            catch (SQLException e) {
	                e.printStackTrace();
	            }
	            
	            LogController.getInstance().print("Erro Executando Query:"+query, sqlE);
	            
	            throw new GenericException(sqlE);
	        }
	        finally {
	            try {
	                trx.closeConnection();
	            }
	            catch (Exception e) {
	            }
	        }
   }


   /**
    * These three entity overloads only return the SQL the entity builds; nothing is executed.
    */
   public String getInsert(final Entity obj) throws GenericException {
           return obj.toInsert();
   }

   public String getUpdate(final Entity obj) throws GenericException {
           return obj.toUpdate();
   }

   public String getDelete(final Entity obj) throws GenericException {
           return obj.toDelete();
   }

   /**
    * Runs every statement in one transaction and returns the sum of execute's results. For
    * example, results 1, 0 and 2 return 3. The first SQLException stops the loop, rolls back the
    * transaction and is rethrown as a GenericException built from its text.
    */
   public static int executeBatch(final String[] lista) throws GenericException, SQLException {
           Transaction trx = DataModulo.newTransaction();
           
           try {
                   trx.startTransaction();
                   int ret = 0;
                   
                   for (int i = 0; i < lista.length; i++) {
                           ret += trx.execute(lista[i]);
                   }
                   
                   trx.commitTransaction();
                   return ret;
           }
           catch (SQLException sqlE) {
                   try {
                           trx.rollbackTransaction();
                   }
                   catch (SQLException e) {
                           e.printStackTrace();
                   }
                   
                   throw new GenericException(sqlE.toString());
           }
           finally {
                   try {
                           trx.closeConnection();
                   }
                   catch (Exception e) {
                           e.printStackTrace();
                   }
           }
   }

	/**
	 * A null query does nothing and returns 0. Otherwise the query is logged with the user, then
	 * run and committed in its own transaction. On SQLException only the message is kept in the
	 * GenericException.
	 */
	public int executeQuery(final String query, final IUsuario u) throws GenericException {
		if (query != null) {
			LogController.getInstance().print("executeQuery() - " + query, u);

			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();
				int i = trx.execute(query);
				trx.commitTransaction();
				return i;
			} 
			catch (SQLException e) {
				try {
					LogController.getInstance().print(e.getStackTrace());
					trx.rollbackTransaction();
				}
				catch (Exception ex) {
					LogController.getInstance().print(ex.getStackTrace());
				}
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			}
			finally {
				try {
					trx.closeConnection();
				}
				catch (Exception e) {
				    LogController.getInstance().print(e.getStackTrace());
				}
			}
		}
		return 0;
	}
	

	public int insert(final Entity obj, final IUsuario usuario) throws GenericException {		
		if (!obj.getClass().isAnnotationPresent(Table.class)){
			return insertOrUpdate(obj.toInsert());
		}
			
		Transaction trx = DataModulo.newTransaction();
				
		try {
			trx.startTransaction();			
			final int i = trx.insert(obj, usuario);
			trx.commitTransaction();
			
			return i;
		}
		catch (final SQLException e) {	
			// duplicate key: resynchronize the id generator of this entity
			if (e.getClass().getName().contains("SQLIntegrityConstraintViolationException") 
					|| (1062 == e.getErrorCode()) || ((e.getMessage() != null) && e.getMessage().contains("Duplicate entry"))) {
				// The generator is the single static instance held by QueryFactory, so its update
				// applies to every later insert of this class.
				final Generator gen = QueryFactory.getGenerator();
				gen.updateGen(obj.getClass());
			}
		
			try {
			    // The failure is logged inside the same transaction before the rollback. If
			    // logging throws, the rollback in this block is skipped and the error is only
			    // printed, and the original message is still the one thrown.
			    LogController.getInstance().log(obj, usuario, e.getMessage(), e, trx);
				trx.rollbackTransaction();
			}
			catch (final Exception ex) {			    
			    LogController.getInstance().print(obj, ex, usuario);
			}

			throw new GenericException(e.getMessage());
		}
		finally {
			try {
				trx.closeConnection();
			}
			catch (final Exception e) {
			    LogController.getInstance().print(e.getStackTrace());
			}
		}
	}
	
   public int update(final Entity obj,final IUsuario user) throws GenericException {
           LogController.getInstance().print("update(Entity)+");
           if (!obj.getClass().isAnnotationPresent(Table.class)){
               int i = insertOrUpdate(obj.toUpdate());
               LogController.getInstance().print("update(Entity)-");
               
               return i;
           }
           Transaction trx = DataModulo.newTransaction();
           
           try {
                   trx.startTransaction();
                   int i = trx.update(obj, user);
                   trx.commitTransaction();
                   
                   LogController.getInstance().print("update(Entity)-");
                   return i;
           }
           catch (Exception e) {
                   e.printStackTrace();
                   
                   try {
                       LogController.getInstance().log(obj, user, e.getMessage(), e, trx);
                       trx.rollbackTransaction();
                   }
                   catch (Exception ex) {
                       ex.printStackTrace();
                   }
                   throw new GenericException(e.getMessage(), e);
           }
           finally {
                   try {
                           trx.closeConnection();
                   }
                   catch (Exception e) {
                   }
           }
   }


   /**
    * Same routing for deletes. An SQLException with error code -10 is rethrown with only its
    * message, while every other failure keeps its cause. Errors while logging, rolling back or
    * closing are dropped.
    */
   public int delete(final Entity obj, final IUsuario usuario) throws
               GenericException {
           if (!obj.getClass().isAnnotationPresent(Table.class)){
                   return insertOrUpdate(obj.toDelete());
           }
           Transaction trx = DataModulo.newTransaction();
           
           try {
                   trx.startTransaction();
                   int i = trx.delete(obj, usuario);
                   trx.commitTransaction();
                   return i;
           }
           catch (Exception e) {
                   
                   try {
                       LogController.getInstance().log(obj, usuario, e.getMessage(), e, trx);
                       trx.rollbackTransaction();
                   }
                   catch (Exception e1) {
                   }
                   
                   if (e instanceof SQLException) {
                           SQLException se = (SQLException)e;
                           
                           if (se.getErrorCode() == -10) {
                                   throw new GenericException(e.getMessage());
                           }
                   }
                   
                   throw new GenericException(e.getMessage(), e);
           }
           finally {
                   try {
                           trx.closeConnection();
                   }
                   catch (Exception e) {
                   }
           }
   }
   
}

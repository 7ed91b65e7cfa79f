/*
 * Writes LogObject entries to the database through one lazily created shared instance. The
 * constructor fetches an ObjectManager from ObjectManagerServerCache. addLog passes each non-null
 * entry through putInPool to gravarLog. gravarLog inserts through the entry's own transaction when
 * it has an open connection, and through the shared ObjectManager otherwise. If the insert fails
 * with an SQL error saying tb_log does not exist, it runs the CREATE TABLE from
 * getSqlCreateTableLog on that transaction. Remote and SQL errors are printed, not passed to the
 * caller.
 */
package swa.persistency.log;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class GerenciadorLog {
	
	private ObjectManager om = null;
	
	private static GerenciadorLog instance = null;

	private GerenciadorLog() {
		try {
			// If this lookup throws RemoteException, om stays null and gravarLog then skips
			// entries that have no usable transaction.
			om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static synchronized GerenciadorLog getInstance() {
		if (instance == null) {
			instance = new GerenciadorLog();
		}

		return instance;
	}

	private void putInPool(LogObject log) {
		try {
			gravarLog(log);
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	public void addLog(LogObject log) {
		if(log!=null)
			putInPool(log);
	}

	private void gravarLog(LogObject log) throws GenericException{
		try {
			// A null transaction, a null connection or a closed connection all fall back to the
			// shared ObjectManager; only an open connection makes the insert part of that
			// transaction.
			if(log.get_trx()==null || log.get_trx().getConnection()==null || log.get_trx().getConnection().isClosed()){
				if(om!=null){
					om.insert(log, null);
				}
			}else{
				log.get_trx().insert(log, null);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			if(e.getMessage().contains("tb_log") && e.getMessage().contains("doesn") && e.getMessage().contains("exist") && log.get_trx()!=null){
				try {
					if(log.get_trx()!=null && log.get_trx().getConnection()!=null && !log.get_trx().getConnection().isClosed()){
						log.get_trx().execute(getSqlCreateTableLog());
					}
				} catch (SQLException e1) {}
			}
		}
	}
	
	private String getSqlCreateTableLog() {
		String createTableLog = "CREATE TABLE tb_log ( "
				+ "id_log int(10) NOT NULL auto_increment, "
				+ "id_usuario int(10) DEFAULT NULL, "
				+ "nome varchar(1000) DEFAULT NULL, "
				+ "entidade varchar(1000) DEFAULT NULL, "
				+ "mensagem text, "
				+ "stack_trace text, "
				+ "data timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, "
				+ "id_org int(10) DEFAULT NULL, "
				+ "descricao text, "
				+ "operacao text, "
				+ "id_registro int(10) DEFAULT NULL, "
				+ "PRIMARY KEY (id_log) ) ENGINE=InnoDB DEFAULT CHARSET=latin1";
		return createTableLog;
	 }
}

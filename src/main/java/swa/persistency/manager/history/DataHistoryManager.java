/*
 * Extends the ObjectManager contract with a history-generation call that takes a DataHistoryType,
 * an entity and a user, in two overloads. @RMI names DataHistoryManagerImpl so the factories can
 * build it.
 */
package swa.persistency.manager.history;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.annotation.history.DataHistoryType;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.history.DataHistoryManagerImpl;

@RMI(DataHistoryManagerImpl.class)
public interface DataHistoryManager extends ObjectManager {

	public void generateDataHistory( DataHistoryType tipo, Entity entidade, IUsuario usuario ) throws RemoteException, GenericException, SQLException;
	/**
	 * Same as the overload above, plus a Transaction.
	 */
	public void generateDataHistory( DataHistoryType tipo, Entity entidade, IUsuario usuario, Transaction trx ) throws RemoteException, GenericException, SQLException;
	
}

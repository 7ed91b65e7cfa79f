/*
 * Writes a history record for an entity. It casts the entity to IHistory, builds a DataHistory
 * from it, attaches a Gson JSON snapshot of the whole entity, and inserts the record inside a
 * transaction. The three-argument overload passes a null transaction, so the four-argument method
 * opens, commits and closes its own transaction; a transaction passed in by the caller is neither
 * committed nor closed here.
 */
package swa.persistency.manager.impl.history;

import java.rmi.RemoteException;
import java.sql.SQLException;

import swa.persistency.DataModulo;
import swa.persistency.Entity;
import swa.persistency.Transaction;
import swa.persistency.annotation.history.DataHistoryType;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.history.DataHistory;
import swa.persistency.history.DataHistoryService;
import swa.persistency.history.IHistory;
import swa.persistency.manager.history.DataHistoryManager;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class DataHistoryManagerImpl extends ObjectManagerImpl implements DataHistoryManager {

	public DataHistoryManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public void generateDataHistory(DataHistoryType targetType, Entity entity, IUsuario usuario) throws RemoteException, GenericException, SQLException {
		this.generateDataHistory(targetType, entity, usuario, null);
	}
	
	@Override
	public void generateDataHistory(DataHistoryType targetType, Entity entity,
			IUsuario usuario, Transaction trx) throws RemoteException,
			GenericException, SQLException {
		// True only when this method created the transaction, so only then does it commit and
		// close it.
		boolean closeConnection = false;
		if(trx==null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			// startTransaction is called on a caller's transaction as well as on one opened here.
			trx.startTransaction();
			// Throws ClassCastException when the entity does not implement IHistory; the catch
			// below rolls back and wraps it in GenericException.
			IHistory hist = (IHistory) entity;
			DataHistory dataHistory = hist.toDataHistory(hist, usuario, targetType);
			dataHistory.setDataObject(DataHistoryService.getInstance().getGson().toJson(entity));
			
			trx.insert(dataHistory,usuario);
			if(closeConnection)
				trx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The rollback also runs on a caller's transaction, not just on one created here.
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}finally{
			try {
				if(closeConnection)
					trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
}

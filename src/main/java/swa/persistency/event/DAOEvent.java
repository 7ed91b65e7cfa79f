/*
 * Callback contract for persistence events, receiving the affected object, event type, acting
 * user, current transaction and facade factory.
 */
package swa.persistency.event;

import swa.persistency.Transaction;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;

public interface DAOEvent  {
	public void execute(Object obj, EventType event, IUsuario usuario, Transaction tran, FacadeFactory facadeFactory)
			throws GenericException;
}

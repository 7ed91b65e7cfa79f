/*
 * Opens a fresh connection through DBConnection.newConnection and wraps it in a TransactionImpl;
 * any failure is printed and rethrown as GenericException.
 */
package swa.persistency;

import swa.persistency.exceptions.GenericException;

/**
 *
 * Modulo de Acesso a Dados
 * 
 *
 */
public class DataModulo {

	public static Transaction newTransaction() throws GenericException {
		try {
			return new TransactionImpl(DBConnection.newConnection());
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException("Não foi possível criar Transação! " + e.getMessage());
		}
	}
	
}

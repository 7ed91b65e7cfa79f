package swa.persistency.annotation.history;

/**
 * Listed in Table.historyModes. The default there is an empty array, which selects neither mode.
 */
public enum DataHistoryType {
	/** Grava o valor anterior no DB para consulta na tabela equivalente de log */
	UPDATE,
	/** Copia o registro original para a tabela histórica ANTES de ser deletado */
	DELETE
}

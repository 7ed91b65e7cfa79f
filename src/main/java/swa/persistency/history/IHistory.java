/*
 * Contract for entities whose changes are recorded. Implementors supply an owner, a referenced id
 * and type, and a description for each event, and the default method turns them into a DataHistory
 * row.
 */
package swa.persistency.history;

import java.sql.Date;
import java.util.Calendar;

import swa.persistency.annotation.history.DataHistoryType;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;

public interface IHistory {

	Integer historicoIdOwner();
	Integer historicoIdReferencia();
	String historicoTipoReferencia();
	String historicoDescricao(DataHistoryType type);

	/**
	 * Reads from e rather than this. e must also extend Base because of the cast, and usuario must
	 * be non-null. The dataObject field is left unset.
	 */
	default DataHistory toDataHistory(IHistory e, IUsuario usuario, DataHistoryType event) {
		DataHistory d = new DataHistory();
		d.setIdOwner(e.historicoIdOwner());
		d.setIdReferencia(e.historicoIdReferencia());
		d.setTipoReferencia(e.historicoTipoReferencia());
		d.setDescricao(e.historicoDescricao(event));
		d.setDataEvento(new Date(Calendar.getInstance().getTimeInMillis()));
		d.setEvento(event.name());
		d.setIdUsuario(usuario.idUsuario());
		d.setDadosBasicos(usuario, true);
		d.setId_org(((Base) e).getId_org());
		return d;
	}

}

/*
 * Bean mapped by annotations to table tb_data_history, with one row per recorded event. Each row
 * holds the owner, the referenced record's id and type, the acting user, the event name, a
 * description, the event date and a free-text data string. Column mappings sit on the getters, not
 * on the fields, so any new property needs its @Field on its getter. It extends Base, which
 * supplies inherited data such as the org id that IHistory.toDataHistory copies in.
 */
package swa.persistency.history;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Keys come from the generator gen_tb_data_history. The default query reads the table under alias
 * dh, and its where clause 1=1 matches every row.
 */
@Table(value = "tb_data_history", generator = "gen_tb_data_history", excludeFields = { "id_usuario_alteracao",
		"data_alteracao" })
@QueryDefault(alias = "dh", from = " tb_data_history dh ", where = " 1=1 ")
public class DataHistory extends Base {

	private Integer idDataHistory;
	private Integer idOwner;
	private Integer idReferencia;
	private String tipoReferencia;
	private Integer idUsuario;
	// When the row is built by IHistory.toDataHistory, this is set from the current clock time.
	private Date dataEvento;
	// Free-text payload that IHistory.toDataHistory leaves unset, so any content must be filled in
	// separately.
	private String dataObject;
	private String evento;
	private String descricao;

	public DataHistory() {
		super();
	}

	// Primary key flagged as auto-increment, paired with the class-level generator.
	@Field(value = "id_data_history", isAutoIncrement = true, isPrimaryKey = true)
	public Integer getIdDataHistory() {
		return idDataHistory;
	}

	public void setIdDataHistory(Integer idDataHistory) {
		this.idDataHistory = idDataHistory;
	}

	@Field(value = "id_owner")
	public Integer getIdOwner() {
		return idOwner;
	}

	public void setIdOwner(Integer idOwner) {
		this.idOwner = idOwner;
	}

	@Field(value = "id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value = "tipo_referencia")
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field(value = "id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	// This column and the next three mapped ones (evento, descricao, data_evento) are flagged
	// updatable = false. The owner, reference, type and user columns carry no such flag.
	@Field(value = "data_object", updatable = false)
	public String getDataObject() {
		return dataObject;
	}

	public void setDataObject(String dataObject) {
		this.dataObject = dataObject;
	}

	// Matched with MatchMode.EXACT. toDataHistory stores DataHistoryType constant names here.
	@Field(value = "evento", updatable = false, matchMode = MatchMode.EXACT)
	public String getEvento() {
		return evento;
	}

	public void setEvento(String evento) {
		this.evento = evento;
	}

	@Field(value = "descricao", updatable = false)
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value = "data_evento", updatable = false)
	public Date getDataEvento() {
		return dataEvento;
	}

	public void setDataEvento(Date dataEvento) {
		this.dataEvento = dataEvento;
	}

}

/*
 * Maps one row of tb_log for the persistence layer. The @Field getters correspond to the columns
 * of the CREATE TABLE in GerenciadorLog. @QueryDefault reads rows left-joined to tb_usuario, so
 * get_usuario can be filled from the user's name through @Lookup. LogController fills an instance,
 * and GerenciadorLog inserts it. _trx has no @Field and is not a column; it only decides which
 * connection performs the insert.
 */
package swa.persistency.log;

import java.sql.Timestamp;

import swa.persistency.Transaction;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * None of the four excluded audit columns exist in the tb_log table that GerenciadorLog creates.
 */
@Table(value = "tb_log", 
		excludeFields = { "id_usuario_criacao", "id_usuario_alteracao", "data_criacao", "data_alteracao" },
		generator = "gen_tb_log")
@QueryDefault(
		alias = "log",
		from = " tb_log log  left join tb_usuario usu on (usu.id_usuario = log.id_usuario)",
		where = " 1=1 ")
public class LogObject extends Base{

	private Integer idLog;
	private Integer idUsuario;
	private String nome;
	private String entidade;
	private String mensagem;
	private String stackTrace;
	private Timestamp data;
	private String operacao;
	private String descricao;
	private Integer idRegistro;

	private String _usuario;

	private Transaction _trx;

	@Field(value = "id_log", isPrimaryKey = true, isAutoIncrement = true)
	public Integer getIdLog() {
		return idLog;
	}

	public void setIdLog(Integer idLog) {
		this.idLog = idLog;
	}

	@Field
	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	@Field
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	@Field(value="stack_trace")
	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	@Field
	public Timestamp getData() {
		return data;
	}

	public void setData(Timestamp data) {
		this.data = data;
	}

	@Field(value="id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Field	
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value="id_registro")
	public Integer getIdRegistro() {
		return idRegistro;
	}

	public void setIdRegistro(Integer idRegistro) {
		this.idRegistro = idRegistro;
	}

	// This value comes from usu.nome in the joined tb_usuario, not from a tb_log column. When
	// id_usuario is null or matches no user, the left join leaves it without a user name.
	@Lookup(alias="_usuario", column = "nome", columnAlias="usu")
	public String get_usuario() {
		return _usuario;
	}

	public void set_usuario(String _usuario) {
		this._usuario = _usuario;
	}

	/**
	 * Se não for nulo vai usar a transação para gravar o log, 
	 * desta maneira, se a transação abortar, o LOG será perdido.
	 */
	public Transaction get_trx() {
		return _trx;
	}

	public void set_trx(Transaction _trx) {
		this._trx = _trx;
	}
	
	// LogController.log also returns early when it is handed a LogObject, so inserting an entry
	// does not log itself through that path.
	@Override
	public boolean isIgnorarLog() {
		return true;
	}

}

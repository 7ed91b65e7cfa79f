/*
 * Base for the database tests. A @BeforeClass connects to the local MariaDB through
 * ConnectionController and runs schema-mysql.sql. Static helpers switch the global connection, run
 * statements in one committed transaction, recreate tb_produto with its generator row cleared, and
 * build sample products. It also provides connection settings for three databases, a shared test
 * user and a logger that keeps what it receives. All of this is static and shared by the
 * subclasses, so a test that changes the connection, logger or generator must put it back.
 */
package swa.persistency;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.log.ILogger;

/** Base dos testes: conexao com o MariaDB local entregue ao ConnectionController, como faz a aplicacao. */
public abstract class BancoTeste {

	/**
	 * Audit columns appended to every test table's create statement.
	 */
	public static final String AUDITORIA = "id_usuario_criacao int, id_usuario_alteracao int, data_criacao timestamp null, data_alteracao timestamp null";

	/**
	 * The formatter flag is mutable and package-visible so a test can turn on the query formatter;
	 * it starts false.
	 */
	public static class Conexao implements IConnection {
		final String driver, server, base, user, tipo;
		final int port;
		boolean formatter;

		public Conexao(String driver, String server, String base, String user, String tipo, int port) {
			this.driver = driver; this.server = server; this.base = base; this.user = user; this.tipo = tipo; this.port = port;
		}
		public String driver() { return driver; }
		public String server() { return server; }
		public String base() { return base; }
		public String user() { return user; }
		public String password() { return ""; }
		public String tipo() { return tipo; }
		public Integer port() { return port; }
		public String params() { return null; }
		public boolean isEnableQueryFormatter() { return formatter; }
	}

	public static final Conexao MARIADB = new Conexao("org.mariadb.jdbc.Driver", "127.0.0.1", "jacad", "root", DBConnection.TYPE_MARIADB, 3306);
	public static final Conexao MYSQL = new Conexao("com.mysql.cj.jdbc.Driver", "127.0.0.1", "jacad", "root", DBConnection.TYPE_MYSQL, 3306);
	public static final Conexao POSTGRESQL = new Conexao("org.postgresql.Driver", "127.0.0.1", "postgres", "postgres", DBConnection.TYPE_POSTGRESQL, 5432);

	public static class Usuario extends Base implements IUsuario {
		/**
		 * Public and null unless a test sets it.
		 */
		public String token;
		/**
		 * The user id 7 is what EventoTest and LogTest expect to see recorded.
		 */
		public Integer idUsuario() { return 7; }
		public Integer idOrganizacao() { return 3; }
		public String token() { return token; }
		public String nome() { return "Usuario Teste"; }
	}

	/**
	 * One instance shared by all tests.
	 */
	public static final Usuario USUARIO = new Usuario();

	/** ILogger que guarda o que recebe */
	public static class Registro implements ILogger {
		/**
		 * Public so that tests can compare the collected lines directly.
		 */
		public final List<String> linhas = new ArrayList<String>();
		public void print(Object obj) { linhas.add(String.valueOf(obj)); }
		public void print(Exception ex) { linhas.add(String.valueOf(ex)); }
		public void print(Object obj, Exception ex) { linhas.add(obj + " " + ex); }
		public boolean isPrint() { return true; }
	}

	@Table(value = "tb_produto", generator = "gen_tb_produto")
	public static class Produto extends Base {
		private Integer idProduto; private String nome; private Date cadastro; private Timestamp venda; private Double preco; private Boolean ativo;

		@Field(value = "id_produto", isPrimaryKey = true)
		public Integer getIdProduto() { return idProduto; }
		public void setIdProduto(Integer idProduto) { this.idProduto = idProduto; }
		@Field
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }
		@Field
		public Date getCadastro() { return cadastro; }
		public void setCadastro(Date cadastro) { this.cadastro = cadastro; }
		@Field
		public Timestamp getVenda() { return venda; }
		public void setVenda(Timestamp venda) { this.venda = venda; }
		@Field
		public Double getPreco() { return preco; }
		public void setPreco(Double preco) { this.preco = preco; }
		@Field
		public Boolean getAtivo() { return ativo; }
		public void setAtivo(Boolean ativo) { this.ativo = ativo; }
	}

	/**
	 * The date and timestamp are fixed so stored values and JSON can be compared exactly. The id
	 * is left null so that insert takes one from the generator.
	 */
	public static Produto produto(String nome, double preco) {
		Produto p = new Produto();
		p.setNome(nome);
		p.setCadastro(Date.valueOf("2026-12-01"));
		p.setVenda(Timestamp.valueOf("2026-12-02 10:30:00"));
		p.setPreco(preco);
		p.setAtivo(true);
		return p;
	}

	public static void criarProdutos() throws Exception {
		// With the generator row deleted, the first insert after this gets id 1, as LogTest
		// expects.
		executar("drop table if exists tb_produto",
				"create table tb_produto (id_produto int primary key, nome varchar(50), cadastro date, venda datetime, preco decimal(10,2), ativo tinyint(1), " + AUDITORIA + ")",
				"delete from tb_generators where gen = 'gen_tb_produto'");
	}

	@BeforeClass
	public static void conectarMariaDB() throws Exception {
		conectar(MARIADB);
		// getResourceAsStream returns null when the resource is absent, which makes readAllBytes
		// fail.
		InputStream in = BancoTeste.class.getResourceAsStream("/schema-mysql.sql");
		// Comments are stripped from -- to the end of the line, then the text is split on
		// semicolons. Each statement must end with ; and no literal may contain ; or --.
		executar(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "").split(";"));
	}

	/** troca a base da aplicacao: o DBConnection le a nova IConnection */
	public static void conectar(IConnection conexao) throws SQLException {
		// Every later DBConnection and transaction reads this connection.
		ConnectionController.getInstance().setConnection(conexao);
		// A connection is opened and closed at once, so bad settings fail here with SQLException
		// and not in the middle of a test.
		new DBConnection().getConnection().close();
	}

	public static void executar(String... sqls) throws Exception {
		// All statements run in one transaction and are committed together.
		Transaction trx = DataModulo.newTransaction();
		try {
			for (String sql : sqls) {
				trx.executeDDLCommand(sql);
			}
			trx.commitTransaction();
		} finally {
			// Runs even when a statement fails, in which case nothing has been committed.
			trx.closeConnection();
		}
	}
}

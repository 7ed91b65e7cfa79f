package swa.persistency;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.junit.BeforeClass;

import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;

/** Base dos testes: conexao com o MariaDB local entregue ao ConnectionController, como faz a aplicacao. */
public abstract class BancoTeste {

	public static final String AUDITORIA = "id_usuario_criacao int, id_usuario_alteracao int, data_criacao timestamp null, data_alteracao timestamp null";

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
		public String token;
		public Integer idUsuario() { return 7; }
		public Integer idOrganizacao() { return 3; }
		public String token() { return token; }
		public String nome() { return "Usuario Teste"; }
	}

	public static final Usuario USUARIO = new Usuario();

	@BeforeClass
	public static void conectarMariaDB() throws Exception {
		conectar(MARIADB);
		InputStream in = BancoTeste.class.getResourceAsStream("/schema-mysql.sql");
		executar(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\n]*", "").split(";"));
	}

	/** troca a base da aplicacao: o DBConnection le a nova IConnection */
	public static void conectar(IConnection conexao) throws SQLException {
		ConnectionController.getInstance().setConnection(conexao);
		new DBConnection().getConnection().close();
	}

	public static void executar(String... sqls) throws Exception {
		Transaction trx = DataModulo.newTransaction();
		try {
			for (String sql : sqls) {
				trx.executeDDLCommand(sql);
			}
			trx.commitTransaction();
		} finally {
			trx.closeConnection();
		}
	}
}

/*
 * Runs one process that first acts as the host and then as a client. As host it installs a
 * database connection and a logger, recreates the example table and clears its generator row, then
 * creates an RMI registry and binds a FacadeFactory in it. As client it looks that factory up and
 * uses the remote ObjectManager to insert, read, update, delete and count Livro rows. The order
 * matters: the connection must be set before the first transaction, and the binding must exist
 * before the lookup. A final request with a null token is caught as a RemoteException.
 */
package swa.persistency.exemplo;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import swa.persistency.ApplicationToken;
import swa.persistency.ConnectionController;
import swa.persistency.DBConnection;
import swa.persistency.DataModulo;
import swa.persistency.IConnection;
import swa.persistency.Transaction;
import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.log.ILogger;
import swa.persistency.log.LogController;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.FacadeFactoryImpl;

/**
 * Exemplo de uso: faz a parte do host (conexao, logger, fachada RMI publicada num registry local)
 * e depois, como cliente, usa o ObjectManager remoto.
 * Rodar com -Djacad.rmi.port=... -Dserver.security.token=... -Djava.rmi.server.hostname=127.0.0.1
 */
public class Exemplo {

	/**
	 * Ids come from the gen_tb_exemplo generator, whose row main deletes together with the table,
	 * so each run starts numbering again.
	 */
	@Table(value = "tb_exemplo", generator = "gen_tb_exemplo")
	public static class Livro extends Base {
		private Integer idLivro; private String titulo;

		/**
		 * The primary key stays null until om.insert fills it, and the object insert returns
		 * carries the new id.
		 */
		@Field(value = "id_livro", isPrimaryKey = true)
		public Integer getIdLivro() { return idLivro; }
		public void setIdLivro(Integer idLivro) { this.idLivro = idLivro; }
		@Field
		public String getTitulo() { return titulo; }
		public void setTitulo(String titulo) { this.titulo = titulo; }
	}

	/**
	 * Fixed user and organization ids. The token is supplied by the caller, and the server checks
	 * it when newInstance is called.
	 */
	public static class Usuario extends Base implements IUsuario {
		private final String token;
		public Usuario(String token) { this.token = token; }
		public Integer idUsuario() { return 1; }
		public Integer idOrganizacao() { return 1; }
		public String token() { return token; }
		public String nome() { return "exemplo"; }
	}

	public static void main(String[] args) throws Exception {
		// host: conexao com o MariaDB local e logger
		ConnectionController.getInstance().setConnection(new IConnection() {
			public String driver() { return "org.mariadb.jdbc.Driver"; }
			public String server() { return "127.0.0.1"; }
			public String base() { return "jacad"; }
			public String user() { return "root"; }
			public String password() { return ""; }
			public String tipo() { return DBConnection.TYPE_MARIADB; }
			public Integer port() { return 3306; }
			public String params() { return null; }
			public boolean isEnableQueryFormatter() { return false; }
		});
		LogController.getInstance().setILogger(new ILogger() {
			public void print(Object obj) { System.err.println("log: " + obj); }
			public void print(Exception ex) { System.err.println("log: " + ex); }
			public void print(Object obj, Exception ex) { System.err.println("log: " + obj + " " + ex); }
			public boolean isPrint() { return true; }
		});
		Transaction trx = DataModulo.newTransaction();
		// The table is recreated with the four audit columns next to the mapped ones, the same set
		// BancoTeste.AUDITORIA uses.
		trx.executeDDLCommand("drop table if exists tb_exemplo");
		trx.executeDDLCommand("create table tb_exemplo (id_livro int primary key, titulo varchar(100), "
				+ "id_usuario_criacao int, id_usuario_alteracao int, data_criacao timestamp null, data_alteracao timestamp null)");
		// Without this the generator would go on from the previous run while the new table is
		// empty.
		trx.executeDDLCommand("delete from tb_generators where gen = 'gen_tb_exemplo'");
		trx.commitTransaction();
		// The setup transaction is committed and its connection released before the RMI part
		// begins.
		trx.closeConnection();

		// host: publica a fachada num registry RMI local
		Registry servidor = LocateRegistry.createRegistry(1099);
		// createRegistry starts the registry inside this JVM, and its threads keep the JVM alive
		// until System.exit.
		servidor.bind("FacadeFactory", FacadeFactoryImpl.getInstance(null));

		// cliente: pede o ObjectManager com o token recebido do servidor
		FacadeFactory facade = (FacadeFactory) LocateRegistry.getRegistry("127.0.0.1", 1099).lookup("FacadeFactory");
		// The token is read from ApplicationToken in the same JVM that hosts the facade, which is
		// why the client can present a valid one.
		Usuario usuario = new Usuario(ApplicationToken.getInstance().getInstanceToken());
		ObjectManager om = facade.newInstance(ObjectManager.class, usuario);

		Livro a = new Livro(), b = new Livro();
		a.setTitulo("Dom Casmurro");
		b.setTitulo("Memorias Postumas");
		// Reassigning a and b keeps the returned objects with their generated ids for the later
		// findById, update and delete.
		a = (Livro) om.insert(a, usuario);
		b = (Livro) om.insert(b, usuario);
		System.out.println("inseridos: " + a.getIdLivro() + " " + a.getTitulo() + ", " + b.getIdLivro() + " " + b.getTitulo());
		System.out.println("encontrados: " + om.findById(Livro.class, a.getIdLivro(), usuario).getTitulo() + ", "
				+ om.findById(Livro.class, b.getIdLivro(), usuario).getTitulo());
		a.setTitulo("Dom Casmurro (2a ed.)");
		om.update(a, usuario);
		System.out.println("atualizado: " + om.findById(Livro.class, a.getIdLivro(), usuario).getTitulo());
		om.delete(b, usuario);
		// After b is deleted only a remains, so the count of rows from the select should be 1.
		System.out.println("apagado: " + b.getIdLivro() + ", restam " + om.countNumberRowsQuery("select * from tb_exemplo", usuario));
		try {
			// A user with a null token. The refusal reaches the client as a RemoteException whose
			// cause carries the server's message.
			facade.newInstance(ObjectManager.class, new Usuario(null));
		} catch (RemoteException e) {
			System.out.println("recusado: " + e.getCause().getMessage());
		}
		// Needed because the registry created above keeps non-daemon threads running.
		System.exit(0);
	}
}

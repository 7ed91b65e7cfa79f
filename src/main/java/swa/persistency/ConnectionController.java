package swa.persistency;

/**
 * Guarda a conexão ({@link IConnection}) informada pela aplicação.
 * Sem conexão informada, o {@link DBConnection} lê o base.properties.
 */
public class ConnectionController {

	private static ConnectionController instance = null;

	private IConnection connection = null;

	private ConnectionController() {
	}

	/**
	 * Synchronized so two first callers cannot each create an instance.
	 */
	public static synchronized ConnectionController getInstance() {
		if (instance == null) {
			instance = new ConnectionController();
		}
		return instance;
	}

	public IConnection getConnection() {
		return connection;
	}

	/**
	 * BancoTeste.conectar switches databases between tests through this.
	 */
	public void setConnection(IConnection connection) {
		this.connection = connection;
	}
}

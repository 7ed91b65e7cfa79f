/*
 * Publishes FacadeFactoryImpl in an in-process RMI registry on free local ports, then drives an
 * ObjectManager through the remote stub. It checks that the factory refuses a missing token, a
 * wrong token and an interface without the RMI annotation. It also checks that BlankObjectManager
 * is handed out without a user. A separate test shows FixedPortRMISocketFactory ignoring the ports
 * it is asked for.
 */
package swa.persistency;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.junit.AfterClass;
import org.junit.Test;

import swa.persistency.manager.BlankObjectManager;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.impl.FacadeFactoryImpl;
import swa.persistency.manager.impl.FixedPortRMISocketFactory;

public class RemotoTest extends BancoTeste {

	/**
	 * Binding port 0 lets the operating system choose a free port. The socket is closed on return,
	 * so only the number is kept.
	 */
	static int portaLivre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@AfterClass
	public static void limparPropriedades() {
		// Removes the port property the remote test sets, so later test classes in the same JVM do
		// not inherit it.
		System.clearProperty("jacad.rmi.port");
	}

	/**
	 * Has no RMI annotation, so newInstance refuses it.
	 */
	interface SemRMI extends ObjectManager {
	}

	void recusado(FacadeFactory facade, Usuario usuario, String mensagem) {
		recusado(facade, ObjectManager.class, usuario, mensagem);
	}

	/**
	 * Passes only if newInstance throws RemoteException with the given text in its message. The
	 * message is also given to assertTrue so a failure shows it.
	 */
	void recusado(FacadeFactory facade, Class<? extends ObjectManager> manager, Usuario usuario, String mensagem) {
		try {
			facade.newInstance(manager, usuario);
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(mensagem));
		}
	}

	@Test
	public void objectManagerRemotoPorSocketsCompactados() throws Exception {
		// java.rmi.server.hostname is the address written into exported stubs. These properties
		// are set before the factory is created and bound.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("jacad.rmi.port", String.valueOf(portaLivre()));
		System.setProperty("server.security.token", "token-do-servidor");
		int portaRegistro = portaLivre();
		// The lookup below must use this same binding name.
		LocateRegistry.createRegistry(portaRegistro).bind("FacadeFactory", FacadeFactoryImpl.getInstance("rmi"));
		criarProdutos();

		Registry registro = LocateRegistry.getRegistry("127.0.0.1", portaRegistro);
		FacadeFactory facade = (FacadeFactory) registro.lookup("FacadeFactory");
		Usuario usuario = new Usuario();
		// The valid token is the application's own instance token. The two refusals further down
		// use an empty user and then a different token.
		usuario.token = ApplicationToken.getInstance().getInstanceToken();
		ObjectManager om = facade.newInstance(ObjectManager.class, usuario);
		// Over RMI the bean is sent as a copy, so the generated key is read from the returned
		// object, not from the argument.
		Produto inserido = (Produto) om.insert(produto("Remoto", 3.5), usuario);
		assertEquals(Integer.valueOf(1), inserido.getIdProduto());
		assertEquals("Remoto", om.findById(Produto.class, 1, usuario).getNome());

		recusado(facade, new Usuario(), "Token de Acesso não Informado");
		usuario.token = "outro";
		recusado(facade, usuario, "Token de Acesso Inválido");
		recusado(facade, SemRMI.class, usuario, "A anotação @RMI não pode ser encontrada");
		// BlankObjectManager is accepted even with a null user, and its validateToken answers
		// false.
		assertFalse(facade.<BlankObjectManager>newInstance(BlankObjectManager.class, null).validateToken());
	}

	@Test
	public void fixedPortRMISocketFactory() throws Exception {
		try (ServerSocket destino = new ServerSocket(0)) {
			FixedPortRMISocketFactory fabrica = new FixedPortRMISocketFactory(destino.getLocalPort());
			// The server socket binds 1715 even though 4321 was requested.
			try (ServerSocket servidor = fabrica.createServerSocket(4321)) {
				assertEquals(1715, servidor.getLocalPort());
			}
			// The connection goes to the port given to the constructor, not 4321; the destino
			// socket is open so that the connect succeeds.
			try (Socket cliente = fabrica.createSocket("127.0.0.1", 4321)) {
				assertEquals(destino.getLocalPort(), cliente.getPort());
			}
		}
	}
}

/*
 * Server-side RMI factory that hands out one shared manager object per requested interface. A
 * single FacadeFactoryImpl is created on the first getInstance(url) and exported on the
 * jacad.rmi.port port. newInstance looks the interface up in a pool, builds the implementation
 * named by its @RMI annotation on first request, and returns it. When that manager's validateToken
 * returns true, it first checks the caller's token against the application token.
 */
package swa.persistency.manager.impl;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;

import swa.persistency.ApplicationToken;
import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.FacadeFactory;
import swa.persistency.manager.ObjectManager;

public class FacadeFactoryImpl extends UnicastRemoteObject implements FacadeFactory {
	private static final long serialVersionUID = -6235677423723011843L;
	
	private static FacadeFactory singleton;
	/**
	 * The key is clazz.getPackage() + "." + simple name. Package.toString yields "package <name>",
	 * so ObjectManager maps to "package swa.persistency.manager.ObjectManager". findInPool and
	 * putInPool must keep building the key the same way.
	 */
	private HashMap<String, ObjectManager> poolRemotes = new HashMap<String, ObjectManager>();
	
	
	
	/**
	 * This first null check is unsynchronized; create repeats it under the class lock, so two
	 * racing callers still build only one instance.
	 */
	public static FacadeFactory getInstance(String url) throws RemoteException {
		
		if (singleton == null) {
			create(url);
		}

		return getInstance();
	}
	
	public static synchronized FacadeFactory getInstance() throws RemoteException {
		return singleton;
	}
	
	private static synchronized void create(String url) throws RemoteException {

		if (singleton == null) {
			singleton = new FacadeFactoryImpl();	
		}
	}
	
	protected FacadeFactoryImpl() throws RemoteException {
		// jacad.rmi.port must be set, because parseInt of a missing property throws
		// NumberFormatException. Null socket factories, chosen when the no-compression property
		// equals "1", make RMI use its default sockets; otherwise the gzip pair is used.
		super(Integer.parseInt(System.getProperty("jacad.rmi.port")),"1".equals(System.getProperties().getProperty("jacad.rmi.nao.compactar.trafego.rmi"))
	               ?null:GZIP_CLIENT_SOCKET_FACTORY,"1".equals(System.getProperties().getProperty("jacad.rmi.nao.compactar.trafego.rmi"))?null:GZIP_SERVER_SOCKET_FACTORY );
	}
	
	
	private synchronized ObjectManager findInPool(Class<? extends ObjectManager> clazz) {
		String c = clazz.getPackage() + "." + clazz.getSimpleName();
		return poolRemotes.get(c);
	}
	
	private synchronized void putInPool(Class<? extends ObjectManager> clazz, ObjectManager obj ) {
		poolRemotes.put(clazz.getPackage() + "." + clazz.getSimpleName(), obj );
	}
	
	
	
		
	private synchronized void createInstance(Class<? extends ObjectManager> clazz) throws GenericException {		
		ObjectManager e = findInPool(clazz);
				
		// cria nova instancia
		if ( e == null ) {
			try {
				
				ObjectManager obj = null;
				
				//
				// PEGA A ANOTACAO PARA
				// DETERMINAR SE ESTA INTERFACE É RMI
				//
				if (!clazz.isAnnotationPresent(RMI.class)) {
					// This GenericException is caught by the catch below and rethrown with the
					// "Erro criando instancia FacadeFactory: " prefix.
					throw new GenericException("A anotação @RMI não pode ser encontrada na Interface:\n" + clazz.getName());
				}				
				RMI rmi = clazz.getAnnotation(RMI.class );
				
				if (rmi != null && rmi.value() != null ) {
					Constructor[] ct = rmi.value().getConstructors();
					// Scans the public constructors and invokes the one with no parameters, if
					// any. Without one, obj stays null and the exception after the loop is thrown.
					for(int i = 0; i<ct.length; i++) {
						Constructor construtor = ct[i];
						Class[] parameters = construtor.getParameterTypes();
						if (parameters.length == 0) {
							obj = (ObjectManager) construtor.newInstance();							
						}
					}
				}
					
				if (obj != null) {
					putInPool(clazz, obj);
				} else {
					throw new GenericException("A implementação de " + clazz.getName() + " não possui construtor público sem parâmetros");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new GenericException("Erro criando instancia FacadeFactory: " + ex.getMessage());
			}
		}
	}
	
	
	@Override
	public synchronized <T extends ObjectManager> T newInstance(Class<? extends ObjectManager> clazz, IUsuario usuario) throws RemoteException {
		
		ObjectManager obj = findInPool(clazz);
		
		if (obj == null) {
			try {
				createInstance(clazz);
			} catch (GenericException e) {				
				e.printStackTrace();
				throw new RemoteException(e.getMessage(), e);
			}
		}
		
		// Re-reads the pool because createInstance stores the new object but does not return it.
		obj = findInPool(clazz);

		// A manager whose validateToken returns false, such as BlankObjectManagerImpl, goes to any
		// caller, even with a null usuario.
		if (obj.validateToken()) {
			validateToken(usuario);
		}

		// Unchecked cast: T comes from the caller's assignment, so a mismatch fails there with
		// ClassCastException.
		return (T)obj;
	}

	private boolean validateToken(IUsuario usuario) throws RemoteException {
		// A null user, a null token, and a token that is blank after trim all get "Token de Acesso
		// não Informado". Any other token must equal the application instance token exactly.
		if ( usuario == null || usuario.token() == null || usuario.token().trim().isEmpty() ) {
			throw new RemoteException("Token de Acesso não Informado");
		}
		else if ( !ApplicationToken.getInstance().getInstanceToken().equals( usuario.token() ) ) {
			throw new RemoteException("Token de Acesso Inválido");
		}
		
		return true;
	}
}

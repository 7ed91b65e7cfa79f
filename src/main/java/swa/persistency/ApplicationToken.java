/*
 * Builds one identifier string the first time getInstance is called and returns that same object
 * on later calls. The constructor joins three parts with no separators: the current time in
 * milliseconds multiplied by 350, the local host's IP address from getServerIPAddress, and the
 * required system property server.security.token.
 */
package swa.persistency;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Calendar;

import swa.persistency.exceptions.GenericException;

/**
 * Token gerado na inicializacao a partir do horario, do IP do servidor e do token de seguranca
 * informado em 'server.security.token'.
 */
public class ApplicationToken implements Serializable {

	final private String instanceToken;
	
	static private ApplicationToken instance = null;
	
	private ApplicationToken() throws RemoteException {
		try { 
			long time = Calendar.getInstance().getTimeInMillis();
			time = time * 350;
			String ip = getServerIPAddress();
			String serverToken = System.getProperty("server.security.token");
			
			if( serverToken == null || serverToken.trim().isEmpty() )
				throw new RemoteException(
					"Token de Segurança do Servidor deve Ser informado: 'server.security.token'");
				
			this.instanceToken = time + "" +  ip + "" + serverToken;
			
		} catch (Exception e) {
			// Failures here reach callers wrapped in a RuntimeException rather than as the
			// declared RemoteException, including the one raised for a missing or blank property.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static ApplicationToken getInstance() throws RemoteException {
		if(ApplicationToken.instance == null)
			ApplicationToken.instance = new ApplicationToken();
		return ApplicationToken.instance;
	}
	
	public String getInstanceToken() {
		return this.instanceToken;
	}
	
	
	private String getServerIPAddress() throws GenericException , RemoteException{
		try {
			return InetAddress.getLocalHost().getHostAddress();
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}
	}
}

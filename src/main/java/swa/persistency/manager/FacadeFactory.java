/*
 * Remote factory contract: a caller passes a manager interface and an IUsuario and gets back that
 * manager, typed by the caller's assignment target. It also holds the gzip socket factory pair
 * used when exporting remote objects.
 */
package swa.persistency.manager;

import java.rmi.Remote;
import java.rmi.RemoteException;

import swa.persistency.beans.IUsuario;
import swa.persistency.rmi.gzip.GzipClientSocketFactory;
import swa.persistency.rmi.gzip.GzipServerSocketFactory;

public interface FacadeFactory extends Remote {

	

	/**
	 * 20 * 1024 = 20480, handed as the size argument to both gzip socket factories below.
	 */
	public static final int PACKET_SIZE = 20 * 1024;
	public static final GzipClientSocketFactory GZIP_CLIENT_SOCKET_FACTORY = new GzipClientSocketFactory(PACKET_SIZE);
	public static final GzipServerSocketFactory GZIP_SERVER_SOCKET_FACTORY = new GzipServerSocketFactory(PACKET_SIZE);

	public <T extends ObjectManager> T newInstance(Class<? extends ObjectManager> clazz, IUsuario usuario) throws RemoteException;

	

}

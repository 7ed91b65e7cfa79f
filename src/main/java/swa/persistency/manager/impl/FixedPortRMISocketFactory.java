/*
 * RMI socket factory with fixed ports. Client sockets connect to the port given at construction;
 * server sockets come from the global RMI socket factory captured at construction, or from a plain
 * ServerSocket when there is none.
 */
package swa.persistency.manager.impl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class FixedPortRMISocketFactory extends RMISocketFactory {
	private int port = 0;
	/**
	 * getSocketFactory returns the factory installed through RMISocketFactory.setSocketFactory, or
	 * null. It is captured once, so installing this object afterwards does not make it delegate to
	 * itself.
	 */
	private RMISocketFactory factory = RMISocketFactory.getSocketFactory();

	public FixedPortRMISocketFactory(int port) {
		super();
		this.port = port;
	}

	public Socket createSocket(String host, int port) throws IOException {
		// the requested port is ignored in favour of the configured one
		int porta = this.port;
		System.out.println("creating socket to host : " + host + " on port " + porta);
		// Opened directly with Socket, not through the captured factory.
		return new Socket(host, porta);
	}

	public ServerSocket createServerSocket(int port) throws IOException {
		// always listens on the fixed port 1715
		int porta = 1715;
		System.out.println("creating ServerSocket on port " + porta);
		ServerSocket socket = null;
		if (factory != null) {
			socket = factory.createServerSocket(porta);
		}
		else {
			socket = new ServerSocket(porta);
		}
		return socket;
	}
}

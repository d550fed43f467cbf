/*
 * Serves as the HTTPS socket factory for TicketActivity's client and hands every call to the
 * platform's default SSLSocketFactory. The one added step is in the layered createSocket: before
 * an existing socket is wrapped in TLS, the requested host name is written into that socket's
 * InetAddress, and then the delegate does the wrapping.
 */
package com.pelbevan.lib.android.ticket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

class HostnameSocketFactory implements LayeredSocketFactory {

	SSLSocketFactory sslFactory;
	final TicketActivity activity;

	HostnameSocketFactory(TicketActivity activity) {
		this.activity = activity;
		this.sslFactory = SSLSocketFactory.getSocketFactory();
	}

	/**
	 * Writes InetAddress's private hostName field by reflection so the address reports the
	 * requested host. Any failure, such as a missing field, denied access or a socket with no
	 * address, is swallowed and wrapping goes ahead unchanged.
	 */
	private void setHostname(Socket socket, String host) {
		try {
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception ignored) {
		}

	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {

		return sslFactory.connectSocket(socket, host, port, localAddress,
				localPort, params);
	}

	@Override
	public Socket createSocket() throws IOException {

		return sslFactory.createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) {

		return sslFactory.isSecure(socket);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		setHostname(socket, host);

		return sslFactory.createSocket(socket, host, port, autoClose);

	}

}

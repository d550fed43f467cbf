package com.pelbevan.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ticket server that TicketActivity asks (its URL comes from the system property
 * ticket.url). The real server signs its answer with the key behind assets ticket/pubkey.der;
 * this one has no key, so it refuses every ticket with 403 Forbidden, which the ticket code turns
 * into its error message. Listens on 127.0.0.1 only.
 */
public class TicketServer implements HttpHandler {
	/** query of the last request, null before the first */
	public volatile String lastQuery;

	private final HttpServer server;

	/** starts serving on the given port, 0 for any free one */
	public TicketServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/customer/index.php", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/customer/index.php";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		lastQuery = exchange.getRequestURI().getRawQuery();
		exchange.sendResponseHeaders(403, -1);
		exchange.close();
	}
}

package com.pelbevan.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the server of the EULA page (string resource eulaURL,
 * http://127.0.0.1:8089/eula.html): serves a plain EULA text with its Last-Modified date, and
 * 304 Not Modified when the request's If-Modified-Since is not older. Listens on 127.0.0.1 only.
 */
public class EulaServer implements HttpHandler {
	public static final int PORT = 8089;

	/** the date the EULA text was last changed, whole seconds */
	public static final long LAST_MODIFIED = 1764547200000L; // 2025-12-01 00:00:00 GMT

	static final String EULA = "End User License Agreement\n\n"
			+ "This game is licensed, not sold, to you for use on your own devices. You may not copy,"
			+ " modify, rent or resell it.\n\n"
			+ "The game is provided \"as is\", without warranty of any kind. Its maker is not liable"
			+ " for any damage that arises from its use.\n\n"
			+ "Purchases made in the game are governed by the terms of the store that sells them.\n\n"
			+ "Choose Yes to accept this agreement. Choose No to close the game.\n";

	private final HttpServer server;

	public EulaServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
		server.createContext("/eula.html", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(LAST_MODIFIED)));
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && httpDate.parse(since).getTime() >= LAST_MODIFIED) {
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
				return;
			}
		} catch (ParseException e) {
			// an unreadable date asks for the whole page
		}
		byte[] body = EULA.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

// Stand-in for the app's update server at Main.SEND_URL, which cannot be had here: an HTTP server on a local port
// that answers a POST with action=update with the latest version on its first line and that version's download url
// on the second, both given when it starts; any other request gets 400. The app reaches it through the JVM's proxy
// setting (http.proxyHost=127.0.0.1, http.proxyPort=PORT). Start: java stubs/UpdateServer.java PORT VERSION URL
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

	public static HttpServer start(int port, String version, String url) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String action = null;
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] field = pair.split("=", 2);
				if (field.length == 2 && URLDecoder.decode(field[0], StandardCharsets.UTF_8).equals("action")) action = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
			}
			boolean update = exchange.getRequestMethod().equals("POST") && "update".equals(action);
			byte[] reply = (update ? version + "\n" + url : "unknown action").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(update ? 200 : 400, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Update server on 127.0.0.1:" + args[0] + ", latest version " + args[1]);
	}
}

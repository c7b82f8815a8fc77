/*
 * Stand-in ad server, not the real ad service. From the project's root: java stubs/AdServer.java [port]
 * A POST gets stubs/ads.json with ${host} made the request's Host; a GET gets that file of stubs/.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			boolean post = ex.getRequestMethod().equals("POST");
			byte[] body = Files.readAllBytes(new File("stubs", post ? "ads.json" : new File(ex.getRequestURI().getPath()).getName()).toPath());
			if (post)
				body = new String(body, StandardCharsets.UTF_8).replace("${host}", ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}

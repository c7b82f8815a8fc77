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
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, new File("stubs/ads.json"));
		System.out.println("ad server on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port, final File ads) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + form);
			File file = new File("stubs", new File(ex.getRequestURI().getPath()).getName());
			byte[] body;
			if (ex.getRequestMethod().equals("POST")) {
				body = new String(Files.readAllBytes(ads.toPath()), StandardCharsets.UTF_8)
						.replace("${host}", ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}

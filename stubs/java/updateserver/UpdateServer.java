/*
 * Stand-in for the game's update server: serves the files of one folder over HTTP on 127.0.0.1,
 * ignoring the query string and honouring "Range: bytes=N-". stubs/updateserver holds the two
 * version answers and the game library's zip.
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = Files.readAllBytes(file.toPath());
				String range = exchange.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
				exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
				exchange.getResponseBody().write(bytes, from, bytes.length - from);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}

/*
 * Stand-in for a Fedora 3 repository, for runs and tests of the ingester's Fedora indexer.
 * It serves a folder of METS files: each file <pid>.xml is an object, its pid the file name
 * and its creation date the file's modification time. It answers the two REST calls the
 * indexer makes:
 *   GET /fedora/objects?query=cDate>=<yyyy-MM-ddTHH:mm:ssZ>&pid=true&resultFormat=xml
 *   GET /fedora/objects/<pid>/datastreams/METS/content
 * Run: java stubs/fedora/FedoraStandIn.java <folder> <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;

public class FedoraStandIn {

	public static void main(String[] args) throws Exception {
		File folder = new File(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/fedora/objects", exchange -> {
			try {
				answer(exchange, folder);
			} catch (Exception e) {
				reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	private static void answer(HttpExchange exchange, File folder) throws Exception {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
		String prefix = "/fedora/objects/";
		String suffix = "/datastreams/METS/content";
		if (path.startsWith(prefix) && path.endsWith(suffix)) {
			File mets = new File(folder, path.substring(prefix.length(), path.length() - suffix.length()) + ".xml");
			if (!mets.isFile() || !mets.getParentFile().equals(folder)) {
				reply(exchange, 404, "No such object".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 200, Files.readAllBytes(mets.toPath()));
			}
			return;
		}
		String query = exchange.getRequestURI().getRawQuery();
		String since = null;
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String decoded = URLDecoder.decode(parameter, "UTF-8");
			// Only the cDate condition is read; other parameters such as maxResults or
			// sessionToken are ignored, so every matching pid comes back in one list with no
			// listSession, whereas Fedora's findObjects pages its results.
			if (decoded.startsWith("query=cDate>=")) {
				since = decoded.substring("query=cDate>=".length());
			}
		}
		if (since == null) {
			reply(exchange, 400, "query=cDate>=<date> is required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long sinceMillis = Instant.parse(since).toEpochMilli();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<result xmlns=\"http://www.fedora.info/definitions/1/0/types/\"><resultList>\n");
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		for (File file : files == null ? new File[0] : files) {
			if (file.lastModified() >= sinceMillis) {
				String pid = file.getName().substring(0, file.getName().length() - 4);
				xml.append("<objectFields><pid>").append(pid.replace("&", "&amp;").replace("<", "&lt;"))
						.append("</pid></objectFields>\n");
			}
		}
		xml.append("</resultList></result>\n");
		reply(exchange, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

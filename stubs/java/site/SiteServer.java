// Stand-in for the app's site and for Twitter's API: a small HTTP server on the loopback address.
// It serves the files of a folder (the update feed, the author pictures) and answers twitter4j's
// OAuth request and access token calls and statuses/update.json, the last with the status sent.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/site"), 8080);
	}

	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, "not found".getBytes("UTF-8"));
				}
			}
		});
		server.createContext("/oauth/request_token", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// New random tokens are issued without checking the request's OAuth signature,
				// which Twitter verifies.
				reply(exchange, 200, ("oauth_token=" + UUID.randomUUID()
						+ "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true").getBytes("UTF-8"));
			}
		});
		server.createContext("/oauth/access_token", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Matcher m = Pattern.compile("oauth_verifier=\"?([^\"&,]*)").matcher(
						exchange.getRequestHeaders().getFirst("Authorization") + "&"
								+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				// Any verifier is accepted, and an empty one when none is found, whereas Twitter
				// rejects a verifier it did not issue.
				String verifier = m.find() ? m.group(1) : "";
				reply(exchange, 200, ("oauth_token=access-" + verifier
						+ "&oauth_token_secret=secret-" + verifier
						+ "&user_id=1&screen_name=quotes").getBytes("UTF-8"));
			}
		});
		server.createContext("/1.1/statuses/update.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String status = "";
				for (String field : new String(exchange.getRequestBody().readAllBytes(),
						"UTF-8").split("&")) {
					if (field.startsWith("status=")) {
						status = URLDecoder.decode(field.substring(7), "UTF-8");
					}
				}
				System.out.println("Twitter stand-in status: " + status);
				String text = status.replace("\\", "\\\\").replace("\"", "\\\"")
						.replace("\n", "\\n");
				// Replies with only id and text, a small part of the Tweet object that Twitter
				// returns.
				reply(exchange, 200, ("{\"id\":1,\"text\":\"" + text + "\"}").getBytes("UTF-8"));
			}
		});
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

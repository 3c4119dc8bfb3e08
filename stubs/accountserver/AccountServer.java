// Stand-in for the game's account server (sign-in validation is not rebuilt here): a small HTTP server on localhost.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Validates a channel login: for gameparam=othersdkloginvalid with a non-empty username and sessionid it
 * answers the username's account id (the same each time) and a fresh session id as JSON; anything else gets 403.
 */
public class AccountServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AccountServer::validate);
		server.start();
		return server;
	}

	static void validate(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String user = query.get("username"), session = query.get("sessionid");
		int code = 403;
		String body = "{\"error\":\"refused\"}";
		if ("othersdkloginvalid".equals(query.get("gameparam")) && user != null && !user.isEmpty() && session != null && !session.isEmpty()) {
			UUID account = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8));
			code = 200;
			body = "{\"accountid\":\"" + account + "\",\"sessionid\":\"" + UUID.randomUUID() + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

// Stand-in for the Tencent Weibo open API, which can't be reached here: keeps each post.
package qqweibo;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class QQWeiboServer {
	public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public QQWeiboServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/t/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> post = new HashMap<>();
		post.put("path", exchange.getRequestURI().getPath());
		for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			post.put(pair[0], URLDecoder.decode(pair[1], UTF_8));
		}
		int ret = 1; // parameter error
		// Any non-empty content is accepted without checking OAuth parameters, which the real open
		// API requires.
		if (!post.getOrDefault("content", "").isEmpty()) {
			posts.add(post);
			ret = 0;
		}
		byte[] answer = ("{\"ret\":" + ret + "}").getBytes(UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}

// Stub news server: a small stand-in for the app's news backend, which can't be had here. It answers
// every call of Backend.BackendApi from a JSON data file (stubs/news.json), read again on each
// request. Start: NewsServer <port> <data file>; it listens on 127.0.0.1 only.
package info.yangi.xabar.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsServer implements HttpHandler {

	private final File dataFile;
	private final HttpServer server;

	public NewsServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v2/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		NewsServer server = new NewsServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("news server on http://127.0.0.1:" + server.getPort() + "/ serving " + args[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonElement answer = null;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/v2/appusers/")) {
			answer = new JsonObject();
			status = 201;
		} else if (path.equals("/api/v2/category/")) {
			answer = objects(data.getAsJsonArray("categories"));
		} else if (path.equals("/api/v2/newsfeed/")) {
			answer = objects(data.getAsJsonArray("sources"));
		} else if (path.equals("/api/v2/news_item/")) {
			answer = objects(newsItems(data.getAsJsonArray("items"), query));
		} else if (path.startsWith("/api/v2/newsitemfulltext/")) {
			answer = fullText(data.getAsJsonArray("items"), path.substring("/api/v2/newsitemfulltext/".length()));
		}
		if (answer == null)
			status = 404;
		byte[] body = (answer == null ? "{}" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JsonObject objects(JsonArray list) {
		JsonObject answer = new JsonObject();
		answer.add("objects", list);
		return answer;
	}

	/** The items, newest first, narrowed by category, sources and language, then paged. */
	private static JsonArray newsItems(JsonArray items, Map<String, List<String>> query) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		String category = first(query, "categories__exact");
		List<String> sources = query.get("source_id__in");
		String lang = first(query, "lang");
		for (JsonElement element : items) {
			JsonObject item = element.getAsJsonObject();
			if (category != null && !item.getAsJsonArray("categories").contains(new JsonPrimitive(Integer.valueOf(category))))
				continue;
			if (sources != null && !sources.contains(item.get("source").getAsString()))
				continue;
			if (lang != null && !lang.equals(item.get("lang").getAsString()))
				continue;
			found.add(item);
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("date").getAsString().compareTo(a.get("date").getAsString());
			}
		});
		int offset = Integer.parseInt(orDefault(first(query, "offset"), "0"));
		int limit = Integer.parseInt(orDefault(first(query, "limit"), "20"));
		JsonArray answer = new JsonArray();
		for (JsonObject item : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))
			answer.add(asResource(item));
		return answer;
	}

	/** An item as the backend gives it: related objects as resource URIs. */
	private static JsonObject asResource(JsonObject item) {
		JsonObject resource = new JsonObject();
		resource.addProperty("resource_uri", "/api/v2/news_item/" + item.get("id").getAsInt() + "/");
		for (String field : new String[]{"title", "url", "date", "image", "lang"})
			resource.add(field, item.get(field));
		resource.addProperty("source_id", "/api/v2/newsfeed/" + item.get("source").getAsInt() + "/");
		JsonArray categories = new JsonArray();
		for (JsonElement category : item.getAsJsonArray("categories"))
			categories.add(new JsonPrimitive("/api/v2/category/" + category.getAsInt() + "/"));
		resource.add("categories", categories);
		return resource;
	}

	private static JsonObject fullText(JsonArray items, String id) {
		for (JsonElement element : items) {
			JsonObject item = element.getAsJsonObject();
			if (item.get("id").getAsString().equals(id) && item.has("full")) {
				JsonObject answer = new JsonObject();
				answer.add("id", item.get("id"));
				answer.add("full", item.get("full"));
				return answer;
			}
		}
		return null;
	}

	private static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
		Map<String, List<String>> query = new HashMap<String, List<String>>();
		if (rawQuery == null)
			return query;
		for (String pair : rawQuery.split("&")) {
			String[] parts = pair.split("=", 2);
			String key = URLDecoder.decode(parts[0], "UTF-8");
			if (!query.containsKey(key))
				query.put(key, new ArrayList<String>());
			query.get(key).add(parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return query;
	}

	private static String first(Map<String, List<String>> query, String key) {
		return query.containsKey(key) ? query.get(key).get(0) : null;
	}

	private static String orDefault(String value, String fallback) {
		return (value == null) ? fallback : value;
	}
}

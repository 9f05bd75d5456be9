/*
 * Replacement content server (a stand-in, not part of the app). The app's servers (radio-api.example,
 * res-api.example, push-service.example and the weather service wthrcdn.etouch.cn) cannot be had, so
 * this small HTTP server answers their requests from the data file stubs/server/content.json.
 * The app keeps its host names: a run sets the JVM's http.proxyHost/http.proxyPort to 127.0.0.1 and
 * this server's port, so requests arrive in proxy form ("POST http://radio-api.example/v1/colunm.aspx")
 * and are routed by host and path. Alone: javac -cp gson.jar -d out stubs/server/stubserver/*.java, then
 * java -cp out:gson.jar stubserver.ContentServer <port, 0 = any> [data file] prints the port it listens on.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class ContentServer {

	static final String DEFAULT_DATA = "stubs/server/content.json";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private final JsonObject data;
	private final HttpServer server;
	private final ExecutorService executor;
	/** Files the data names (pictures, audio, the update package), keyed by host + path. */
	private final Map<String, MediaFiles.Media> files = new HashMap<String, MediaFiles.Media>();
	/** Per mid, how many of the push messages it has been given. */
	private final Map<String, Integer> pushed = new ConcurrentHashMap<String, Integer>();
	private final Map<String, List<Map<String, String>>> feedback = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** The statistics calls (log.aspx, addtime.aspx, addplaytime.aspx) by page, in arrival order. */
	private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<String, List<Map<String, String>>>();

	public static void main(String[] args) throws IOException {
		ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println(s.port());
	}

	/** Starts on 127.0.0.1 (port 0 = any free port) with the data file stubs/server/content.json. */
	public static ContentServer start(int port) throws IOException {
		return start(port, Paths.get(DEFAULT_DATA));
	}

	public static ContentServer start(int port, Path dataFile) throws IOException {
		return new ContentServer(port, dataFile);
	}

	private ContentServer(int port, Path dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		addFile(str(data, "splash"), MediaFiles.png(str(data, "splash")));
		for (JsonElement top : data.getAsJsonArray("columns")) {
			addFile(str(top.getAsJsonObject(), "logo"), MediaFiles.png(str(top.getAsJsonObject(), "logo")));
			for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("children")) {
				addFile(str(sub.getAsJsonObject(), "logo"), MediaFiles.png(str(sub.getAsJsonObject(), "logo")));
			}
		}
		for (JsonElement e : data.getAsJsonArray("programmes")) {
			JsonObject p = e.getAsJsonObject();
			addFile(str(p, "picture"), MediaFiles.png(str(p, "picture")));
			addFile(str(p, "playimage"), MediaFiles.png(str(p, "playimage")));
			addFile(str(p, "audio"), MediaFiles.mp3(p.get("duration").getAsLong()));
		}
		JsonObject update = data.getAsJsonObject("update");
		addFile(str(update, "url"), MediaFiles.apk(str(update, "package"), str(update, "versionname")));

		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The recorded calls to one statistics page ("log.aspx", "addtime.aspx", "addplaytime.aspx"): their form fields. */
	public List<Map<String, String>> records(String page) {
		List<Map<String, String>> list = records.get(page);
		return copy(list);
	}

	/** The feedback stored for one mid, oldest first. */
	public List<Map<String, String>> feedback(String mid) {
		List<Map<String, String>> list = feedback.get(mid);
		return copy(list);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> list) {
		if (list == null) {
			return Collections.<Map<String, String>>emptyList();
		}
		synchronized (list) {
			return new ArrayList<Map<String, String>>(list);
		}
	}

	private void addFile(String url, MediaFiles.Media media) {
		if (url.length() > 0) {
			URI u = URI.create(url);
			files.put(u.getHost() + u.getPath(), media);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// Proxy form carries the host in the request line; a direct request only in the Host header.
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			String key = host + uri.getPath();
			Map<String, String> params = parseForm(uri.getRawQuery());
			params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String json = "application/json; charset=utf-8";
			switch (key) {
			case "radio-api.example/v1/colunm.aspx":
				text(ex, json, columnTree());
				break;
			case "res-api.example/v1/zy.aspx":
				text(ex, json, resources(params.get("id"), parseInt(params.get("pageindex"))));
				break;
			case "radio-api.example/v1/res.aspx":
				text(ex, json, resources(params.get("id"), 0));
				break;
			case "radio-api.example/v1/rqd.aspx":
				text(ex, "text/plain; charset=utf-8", str(data, "splash"));
				break;
			case "push-service.example/v1/push.aspx":
				text(ex, json, push(params.get("mid")));
				break;
			case "radio-api.example/v1/addfee.aspx":
				addFeedback(params);
				text(ex, "text/plain; charset=utf-8", "1");
				break;
			case "radio-api.example/v1/fee.aspx":
				text(ex, json, GSON.toJson(feedback(String.valueOf(params.get("mid")))));
				break;
			case "radio-api.example/v1/log.aspx":
			case "radio-api.example/v1/addtime.aspx":
			case "radio-api.example/v1/addplaytime.aspx":
				records.computeIfAbsent(key.substring(key.lastIndexOf('/') + 1),
						k -> Collections.synchronizedList(new ArrayList<Map<String, String>>())).add(params);
				text(ex, "text/plain; charset=utf-8", "1");
				break;
			case "radio-api.example/v1/update.aspx":
				text(ex, json, update(params.get("pack")));
				break;
			case "wthrcdn.etouch.cn/WeatherApi":
				String xml = weather(params.get("citykey"));
				if (xml == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					text(ex, "text/xml; charset=utf-8", xml);
				}
				break;
			default:
				MediaFiles.Media media = files.get(key);
				if (media == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					media.send(ex);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Top-level columns with lowercase keys, their sub-columns under "column" with capitalised keys. */
	private String columnTree() {
		List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject top = e.getAsJsonObject();
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("columnid", str(top, "id"));
			item.put("cname", str(top, "name"));
			item.put("description", str(top, "description"));
			item.put("logo", str(top, "logo"));
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (JsonElement c : top.getAsJsonArray("children")) {
				JsonObject sub = c.getAsJsonObject();
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put("Columnid", str(sub, "id"));
				s.put("Cname", str(sub, "name"));
				s.put("Description", str(sub, "description"));
				s.put("Logo", str(sub, "logo"));
				subs.add(s);
			}
			item.put("column", subs);
			tree.add(item);
		}
		return GSON.toJson(tree);
	}

	/**
	 * A column's programmes: page pageindex (1-based, pageSize a page) or, for pageindex 0, all of them.
	 * An empty body when the page holds none (past the last page, or an unknown column).
	 */
	private String resources(String columnId, int pageindex) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("programmes")) {
			if (str(e.getAsJsonObject(), "column").equals(columnId)) {
				all.add(e.getAsJsonObject());
			}
		}
		int from = 0;
		int to = all.size();
		if (pageindex != 0) {
			int size = data.get("pageSize").getAsInt();
			from = Math.max(0, Math.min(all.size(), (pageindex - 1) * size));
			to = Math.min(all.size(), from + size);
		}
		if (pageindex < 0 || from >= to) {
			return "";
		}
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = from; i < to; i++) {
			JsonObject p = all.get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("Resid", str(p, "resid"));
			item.put("Columnid", columnId);
			item.put("Rename", str(p, "name"));
			item.put("Muauthor", str(p, "author"));
			item.put("Duration", str(p, "duration"));
			item.put("Musavepath", str(p, "audio"));
			item.put("Imgurl", str(p, "picture").length() == 0 ? ""
					: Collections.singletonList(Collections.singletonMap("Imgurl", str(p, "picture"))));
			item.put("Playimage", str(p, "playimage"));
			item.put("Number", str(p, "plays"));
			// Num: the programme's place in its column, counted from 1.
			item.put("Num", String.valueOf(i + 1));
			page.add(item);
		}
		return GSON.toJson(page);
	}

	/** The next push message this mid has not had yet, with its column's type and title; empty when none is left. */
	private String push(String mid) {
		JsonArray messages = data.getAsJsonArray("push");
		if (mid == null || mid.length() == 0) {
			return "";
		}
		int given = pushed.merge(mid, 1, Integer::sum) - 1;
		if (given >= messages.size()) {
			pushed.put(mid, messages.size());
			return "";
		}
		JsonObject m = messages.get(given).getAsJsonObject();
		JsonObject extra = new JsonObject();
		extra.addProperty("columnid", Integer.parseInt(str(m, "column")));
		extra.addProperty("resid", Integer.parseInt(str(m, "resid")));
		for (JsonElement e : data.getAsJsonArray("columns")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
				if (str(c.getAsJsonObject(), "id").equals(str(m, "column"))) {
					extra.addProperty("columntype", str(e.getAsJsonObject(), "name"));
					extra.addProperty("columntitle", str(c.getAsJsonObject(), "name"));
				}
			}
		}
		JsonObject message = new JsonObject();
		message.addProperty("title", str(m, "title"));
		message.addProperty("content", str(m, "content"));
		message.add("extra", extra);
		return message.toString();
	}

	private void addFeedback(Map<String, String> params) {
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("mid", String.valueOf(params.get("mid")));
		entry.put("imei", String.valueOf(params.get("imei")));
		entry.put("packagename", String.valueOf(params.get("packagename")));
		entry.put("versionname", String.valueOf(params.get("versionname")));
		entry.put("content", String.valueOf(params.get("content")));
		entry.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		feedback.computeIfAbsent(entry.get("mid"),
				k -> Collections.synchronizedList(new ArrayList<Map<String, String>>())).add(entry);
	}

	/** The newest version of the package asked for; empty for a package the server does not hold. */
	private String update(String pack) {
		JsonObject u = data.getAsJsonObject("update");
		if (!str(u, "package").equals(pack)) {
			return "";
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("versioncode", str(u, "versioncode"));
		answer.addProperty("versionname", str(u, "versionname"));
		answer.addProperty("url", str(u, "url"));
		return answer.toString();
	}

	/**
	 * Five days of forecast from today for a 9-digit city code, as the weather service's XML; null for
	 * anything else. The day types, winds and temperatures cycle through the data file's lists, offset
	 * by the code, so each city and day gets its own.
	 */
	private String weather(String citykey) {
		if (citykey == null || !citykey.matches("\\d{9}")) {
			return null;
		}
		JsonObject w = data.getAsJsonObject("weather");
		JsonObject cities = w.getAsJsonObject("cities");
		String city = cities.has(citykey) ? cities.get(citykey).getAsString() : citykey;
		JsonArray types = w.getAsJsonArray("types");
		JsonArray winds = w.getAsJsonArray("winds");
		JsonArray levels = w.getAsJsonArray("levels");
		int seed = (int) (Long.parseLong(citykey) % 97);
		LocalDate today = LocalDate.now();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resp>");
		xml.append("<city>").append(city).append("</city>");
		xml.append("<updatetime>").append(new SimpleDateFormat("HH:mm").format(new Date())).append("</updatetime>");
		xml.append("<wendu>").append(w.get("low").getAsInt() + seed % 8).append("</wendu>");
		xml.append("<fengli>").append(levels.get(seed % levels.size()).getAsString()).append("</fengli>");
		xml.append("<shidu>").append(40 + seed % 40).append("%</shidu>");
		xml.append("<fengxiang>").append(winds.get(seed % winds.size()).getAsString()).append("</fengxiang>");
		xml.append("<forecast>");
		for (int i = 0; i < 5; i++) {
			LocalDate day = today.plusDays(i);
			int high = w.get("high").getAsInt() + (seed + i) % 6;
			int low = w.get("low").getAsInt() + (seed + 2 * i) % 4;
			xml.append("<weather><date>").append(day.getDayOfMonth()).append("日")
					.append(WEEKDAYS[day.getDayOfWeek().getValue() - 1]).append("</date>");
			xml.append("<high>高温 ").append(high).append("℃</high>");
			xml.append("<low>低温 ").append(low).append("℃</low>");
			xml.append("<day><type>").append(types.get((seed + i) % types.size()).getAsString()).append("</type>")
					.append("<fengxiang>").append(winds.get((seed + i) % winds.size()).getAsString()).append("</fengxiang>")
					.append("<fengli>").append(levels.get((seed + i) % levels.size()).getAsString()).append("</fengli></day>");
			xml.append("<night><type>").append(types.get((seed + i + 1) % types.size()).getAsString()).append("</type>")
					.append("<fengxiang>").append(winds.get((seed + i + 1) % winds.size()).getAsString()).append("</fengxiang>")
					.append("<fengli>").append(levels.get(0).getAsString()).append("</fengli></night></weather>");
		}
		xml.append("</forecast></resp>");
		return xml.toString();
	}

	/** A text answer, gzipped when the client accepts gzip; an empty body is sent as no body. */
	private static void text(HttpExchange ex, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		if (bytes.length == 0) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
				gz.write(bytes);
			}
			bytes = out.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
	}
}

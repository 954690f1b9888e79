/*
 * Stand-in for the EmoticonDIY web service (POST /EmoticonDIYServer/emoticon with action=all_emo_list, or
 * action=preview_gif_list and catId; GET /EmoticonDIYServer/images/NAME) and for the OpenWeatherMap current
 * weather service (GET or POST /data/2.5/weather?lat&lon&lang&units&APPID). It answers from the data folder:
 * catalogue.json (the categories, each with its images), weather.json (places with their weather, the one
 * nearest the asked position answering) and images/ (the files the app downloads by name). It also serves the
 * terms and privacy pages (GET /index.php/emoticonDIY/termsAndCondition/lang/LANG and .../privacyPolicy/lang/LANG)
 * from the pages the app ships in src/main/assets/html.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static HttpServer server;
	private static File dataDir;
	private static final Map<String, String> PAGES = Map.of("termsAndCondition", "terms", "privacyPolicy", "privacy");

	/**
	 * Starts the server on the host and port of the emoticondiy.server property, once. A port already
	 * taken is taken to be this server, started earlier by another class loader or process.
	 */
	public static synchronized void ensureStarted() throws IOException {
		if (server != null) {
			return;
		}
		URI base = URI.create(System.getProperty("emoticondiy.server", "http://127.0.0.1:18089"));
		dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		} catch (BindException e) {
			return;
		}
		s.createContext("/EmoticonDIYServer/emoticon", StubServer::emoticon);
		s.createContext("/EmoticonDIYServer/images/", StubServer::image);
		s.createContext("/data/2.5/weather", StubServer::weather);
		s.createContext("/index.php/emoticonDIY/", StubServer::page);
		s.start();
		server = s;
	}

	public static void main(String[] args) throws IOException {
		ensureStarted();
		System.out.println("StubServer serving " + dataDir.getAbsolutePath());
	}

	private static void emoticon(HttpExchange ex) throws IOException {
		Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		try {
			JSONArray cats = new JSONObject(read("catalogue.json")).getJSONArray("categories");
			JSONArray out = new JSONArray();
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.getJSONObject(i);
				if ("all_emo_list".equals(form.get("action"))) {
					JSONObject c = new JSONObject(cat.toString());
					c.remove("images");
					out.put(c);
				} else if ("preview_gif_list".equals(form.get("action"))
						&& String.valueOf(cat.getInt("cat_id")).equals(form.get("catId"))) {
					JSONArray imgs = cat.getJSONArray("images");
					for (int k = 0; k < imgs.length(); k++) {
						JSONObject img = new JSONObject(imgs.getJSONObject(k).toString());
						img.put("cat_id", cat.getInt("cat_id"));
						img.put("created_at", img.optString("created_at", cat.getString("created_at")));
						out.put(img);
					}
				}
			}
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/EmoticonDIYServer/images/".length());
		File file = new File(new File(dataDir, "images"), name);
		if (name.contains("/") || !file.isFile()) {
			send(ex, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, name.endsWith(".gif") ? "image/gif" : "image/png", Files.readAllBytes(file.toPath()));
		}
	}

	/** The terms or privacy page in the language that ends the path, from the app's own assets. */
	private static void page(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/"); // "", index.php, emoticonDIY, PAGE, lang, LANG
		String folder = path.length == 6 && "lang".equals(path[4]) && !path[5].contains(".") ? PAGES.get(path[3]) : null;
		File file = new File(dataDir, "../../src/main/assets/html/" + folder + "/" + path[path.length - 1] + ".html");
		if (folder == null || !file.isFile()) {
			send(ex, 404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
		}
	}

	/**
	 * Answers the weather of the place nearest lat and lon, its description in the asked language (English
	 * when the place has none in it) and its temperature in the asked units (metric, imperial, else Kelvin).
	 */
	private static void weather(HttpExchange ex) throws IOException {
		// APPID is ignored here; the live service refuses a missing or unknown key with 401.
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		try {
			double lat = Double.parseDouble(q.get("lat"));
			double lon = Double.parseDouble(q.get("lon"));
			JSONArray places = new JSONArray(read("weather.json"));
			JSONObject best = null;
			double bestDist = Double.MAX_VALUE;
			for (int i = 0; i < places.length(); i++) {
				JSONObject coord = places.getJSONObject(i).getJSONObject("coord");
				double dLat = coord.getDouble("lat") - lat;
				double dLon = (coord.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
				if (dLat * dLat + dLon * dLon < bestDist) {
					bestDist = dLat * dLat + dLon * dLon;
					best = places.getJSONObject(i);
				}
			}
			JSONObject cond = best.getJSONObject("weather");
			JSONObject desc = cond.getJSONObject("description");
			String lang = q.containsKey("lang") ? q.get("lang").toLowerCase() : "en";
			JSONObject w = new JSONObject().put("id", cond.getInt("id")).put("main", cond.getString("main"))
					.put("description", desc.optString(lang, desc.getString("en"))).put("icon", cond.getString("icon"));
			double celsius = best.getDouble("temp_c");
			double temp = "metric".equals(q.get("units")) ? celsius
					: "imperial".equals(q.get("units")) ? celsius * 9 / 5 + 32 : celsius + 273.15;
			// Only coord, one weather entry, main.temp, name and cod are given; the live service
			// also answers fields such as wind, clouds and sys.
			JSONObject out = new JSONObject().put("coord", best.getJSONObject("coord"))
					.put("weather", new JSONArray().put(w)).put("main", new JSONObject().put("temp", temp))
					.put("name", best.getString("name")).put("cod", 200);
			send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (NullPointerException | NumberFormatException e) {
			send(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}".getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}

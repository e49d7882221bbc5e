package adserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the ad server behind com.nativex (ServerRequestManager, AdvertiserSDK,
 * BillingCallback, the MAAP and web offer wall pages): an HTTP server on loopback. The SDK keeps
 * its own server URLs; start() makes this server the JVM's HTTP proxy (http.proxyHost and
 * http.proxyPort), so every request for those hosts arrives here, whichever of them
 * ServerConfig names. Offers, the featured offer, CTA offers, balances and pages come from
 * adserver.json beside this file. It keeps what is sent: sessions, clicks (served back as the
 * history), advertiser events and purchases; a redeemed balance is gone afterwards.
 */
public class AdServer {
	private static final String AFPP = "/PublicServices/AfppApiRestV1.svc/";
	private static final String ADVERTISER = "/PublicServices/AdvertiserTrackingApiRestV1.svc/";

	private final HttpServer server;
	private final JsonObject data;
	private final JsonArray balances;
	private final JsonArray history = new JsonArray();
	private final List<JsonObject> received = new ArrayList<JsonObject>();
	private long nextSessionId = 1000;
	private int receipts = 0;
	private String oldProxyHost;
	private String oldProxyPort;

	public AdServer() throws IOException {
		File file = new File(System.getProperty("basedir", "."), "stubs/host/adserver/adserver.json");
		data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		balances = data.getAsJsonArray("balances").deepCopy();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public AdServer start() {
		server.start();
		oldProxyHost = System.getProperty("http.proxyHost");
		oldProxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
		restore("http.proxyHost", oldProxyHost);
		restore("http.proxyPort", oldProxyPort);
	}

	/**
	 * The bodies received for a call, e.g. "Session/End" or "AppWasRun" (null: for every call),
	 * oldest first; each holds its call under "_call", the host it was sent to under "_host" and
	 * the query under "_query".
	 */
	public synchronized List<JsonObject> received(String call) {
		List<JsonObject> bodies = new ArrayList<JsonObject>();
		for (JsonObject body : received) {
			if (call == null || body.get("_call").getAsString().equals(call)) {
				bodies.add(body);
			}
		}
		return bodies;
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String call = path.startsWith(AFPP) ? path.substring(AFPP.length()) : path.startsWith(ADVERTISER) ? path.substring(ADVERTISER.length()) : path.substring(1);
		JsonObject in = new JsonObject();
		try {
			String body = read(exchange.getRequestBody());
			if (body.trim().length() > 0) {
				in = JsonParser.parseString(body).getAsJsonObject();
			}
		} catch (Exception e) {
			answer(exchange, 400, "text/plain", "Bad request body");
			return;
		}
		in.addProperty("_call", call);
		in.addProperty("_host", exchange.getRequestHeaders().getFirst("Host"));
		in.addProperty("_query", query);
		String page = null;
		JsonObject out;
		synchronized (this) {
			received.add(in);
			if (call.equals("MaapApi/GetFeaturedOffer.aspx") || call.equals("MaapApi/Offerwall.aspx") || call.equals("Offerwall/Web")) {
				String name = query != null && query.contains("AdUnitId=Banner") ? "banner" : query != null && query.contains("AdUnitId=") ? "interstitial" : "offerwall";
				page = data.getAsJsonObject("pages").get(name).getAsString();
				out = null;
			} else {
				out = answer(call, in);
			}
		}
		if (page != null) {
			answer(exchange, 200, "text/html; charset=UTF-8", page);
		} else if (out == null) {
			answer(exchange, call.equals("AppWasRun") || call.equals("ActionTaken") ? 400 : 404, "text/plain", "Not served: " + call);
		} else {
			out.add("messages", new JsonArray());
			if (!out.has("violations")) {
				out.add("violations", new JsonArray());
			}
			answer(exchange, 200, "application/json", new Gson().toJson(out));
		}
	}

	/**
	 * The answer to one API call, null when the call is unknown or its input is refused.
	 */
	private JsonObject answer(String call, JsonObject in) {
		JsonObject out = new JsonObject();
		if (call.equals("Session/Create")) {
			JsonObject device = in.getAsJsonObject("device");
			String deviceId = device != null && device.has("deviceId") ? device.get("deviceId").getAsString() : "30400" + nextSessionId;
			out.addProperty("sessionId", nextSessionId++);
			out.add("isAFPPOfferwallEnabled", data.get("afppOfferwallEnabled"));
			out.addProperty("deviceId", deviceId);
		} else if (call.equals("Offer/Qualified/Get") || call.equals("Device/Offer/History/Get")) {
			JsonArray all = call.startsWith("Offer") ? data.getAsJsonArray("offers") : history;
			JsonArray page = new JsonArray();
			int stop = Math.min(in.get("offerIndexStop").getAsInt(), all.size() - 1);
			for (int i = Math.max(0, in.get("offerIndexStart").getAsInt()); i <= stop; i++) {
				page.add(all.get(i));
			}
			out.add(call.startsWith("Offer") ? "offers" : "offerHistories", page);
			if (call.startsWith("Offer")) {
				out.addProperty("totalOfferCount", String.valueOf(all.size()));
			} else {
				out.addProperty("totalOfferCount", all.size());
			}
		} else if (call.equals("Device/Offer/Click/Put") || call.equals("Device/Offer/CTA/Click/Put")) {
			JsonArray offers = call.contains("CTA") ? data.getAsJsonArray("ctaOffers") : data.getAsJsonArray("offers").deepCopy();
			if (!call.contains("CTA")) {
				offers.add(data.get("featuredOffer"));
			}
			JsonObject offer = find(offers, call.contains("CTA") ? "offerId" : "id", in.get("offerId").getAsLong());
			if (offer == null) {
				out.add("violations", violation("Offer", "No offer " + in.get("offerId")));
				return out;
			}
			out.add("redirectURL", offer.get("redirectUrl"));
			out.add("shortConversionMessage", offer.get("shortConversionActionMessage"));
			out.add("fullConversionMessage", offer.get("fullConversionActionMessage"));
			JsonObject entry = new JsonObject();
			entry.add("id", offer.get(call.contains("CTA") ? "offerId" : "id"));
			entry.add("displayName", offer.get("displayName"));
			entry.addProperty("clickDate", "/Date(" + System.currentTimeMillis() + ")/");
			entry.addProperty("status", "PENDING");
			entry.addProperty("displayStatus", "PENDING");
			entry.add("redirectUrl", offer.get("redirectUrl"));
			history.add(entry);
		} else if (call.equals("Offer/Featured/Get")) {
			out.add("offer", data.get("featuredOffer"));
		} else if (call.equals("Device/Balance/Get")) {
			out.add("balances", balances.deepCopy());
		} else if (call.equals("Device/Balance/Redeem")) {
			JsonArray redeemed = new JsonArray();
			for (JsonElement asked : in.getAsJsonArray("balances")) {
				JsonObject balance = find(balances, "id", asked.getAsJsonObject().get("id").getAsString());
				if (balance != null) {
					balances.remove(balance);
					redeemed.add(balance);
				}
			}
			out.add("balances", redeemed);
			if (redeemed.size() > 0) {
				out.addProperty("receiptId", "RCPT-" + (++receipts));
			}
		} else if (call.equals("Offer/CTA/Get")) {
			JsonArray offers = new JsonArray();
			for (JsonElement offer : data.getAsJsonArray("ctaOffers")) {
				if (offer.getAsJsonObject().get("parentOfferId").getAsLong() == in.get("parentOfferId").getAsLong()) {
					offers.add(offer);
				}
			}
			out.add("offers", offers);
		} else if (call.equals("AppWasRun") || call.equals("ActionTaken")) {
			String id = call.equals("AppWasRun") ? "appId" : "actionId";
			if (!in.has(id) || in.get(id).getAsInt() <= 0) {
				return null;
			}
			if (call.equals("AppWasRun")) {
				out.addProperty("sessionId", "ADV-" + (nextSessionId++));
			}
		} else if (!call.equals("Session/End") && !call.equals("Device/Offer/Action/Put") && !call.equals("InAppPurchase/Track")) {
			return null;
		}
		return out;
	}

	private static JsonObject find(JsonArray items, String key, Object value) {
		for (Iterator<JsonElement> it = items.iterator(); it.hasNext();) {
			JsonObject item = it.next().getAsJsonObject();
			if (item.has(key) && item.get(key).getAsString().equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}

	private static JsonArray violation(String entity, String message) {
		JsonObject violation = new JsonObject();
		violation.addProperty("entity", entity);
		violation.addProperty("message", message);
		violation.addProperty("type", "NotFound");
		JsonArray violations = new JsonArray();
		violations.add(violation);
		return violations;
	}

	private static String read(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

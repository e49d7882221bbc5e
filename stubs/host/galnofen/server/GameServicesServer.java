/*
 * Stand-in for the Galnofen game-services server (host side only). An HTTP server on loopback
 * (the JDK's com.sun.net.httpserver) that speaks the wire format written down in
 * galnofen.android.core.api.Api and does the work of each API method it knows. The API key it
 * accepts, the app status and the envars come from gameservices.json beside this file.
 *
 * Each API method is a Method in a map by name: registerMethods() lists them, and a part that
 * adds server calls adds its methods there (or a test with addMethod).
 *
 * Messages given to sendMessage go out in the "messages" list of the next answer. Under /files/
 * it serves the files of the folder "files" beside this file (HTTP Range for resumed downloads),
 * in small pieces a few milliseconds apart, like a slow network.
 */
package galnofen.server;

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
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServicesServer {

    public static final String DATA_FILE = "stubs/host/galnofen/server/gameservices.json";
    public static final String FILES_DIR = "stubs/host/galnofen/server/files";
    private static final int PIECE = 512;
    private static final int PIECE_DELAY_MS = 20;

    /** One API method: the answer's "result", or Refused. */
    public interface Method {
        JSONObject call(Call call) throws Exception;
    }

    /** One call as it arrived. */
    public static class Call {
        public final String method;
        public final JSONObject header;
        public final JSONObject params;

        public Call(String method, JSONObject header, JSONObject params) {
            this.method = method;
            this.header = header;
            this.params = params;
        }
    }

    /** The server refuses the call, with an error subtype (HTTP 400). */
    public static class Refused extends Exception {
        final String subtype;

        public Refused(String subtype, String message) {
            super(message);
            this.subtype = subtype;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    /** What the methods keep between calls. */
    private final Map<String, Object> stored = new ConcurrentHashMap<String, Object>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();

    public GameServicesServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // each exchange on its own thread: a slow call does not hold up other devices' calls
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        registerMethods();
    }

    private void registerMethods() {
        addMethod("init", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return init(call);
            }
        });
        addMethod("setAppState", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return setAppState(call);
            }
        });
        addMethod("getAppState", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return getAppState(call);
            }
        });
        addMethod("checkAppVersion", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return checkAppVersion(call);
            }
        });
        addMethod("reportCrash", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return reportCrash(call);
            }
        });
        addMethod("setPushToken", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return pushToken(call, true);
            }
        });
        addMethod("unsetPushToken", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return pushToken(call, false);
            }
        });
        addMethod("iapBeginTx", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return iapBeginTx(call);
            }
        });
        addMethod("iapEndTx", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                return iapEndTx(call);
            }
        });
        addMethod("iapAckEndTx", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                JSONObject tx = transaction(call);
                if (!tx.has("purchaseStatus")) {
                    throw new Refused("NOT_ENDED", "transaction not ended: " + tx.getString("txId"));
                }
                tx.put("acked", true);
                return new JSONObject().put("txId", tx.getString("txId"));
            }
        });
        addMethod("iapReportRestore", new Method() {
            @Override
            public JSONObject call(Call call) throws Exception {
                stored.put("iapRestore:" + call.header.optString("installId"), call.params);
                return new JSONObject();
            }
        });
    }

    public void addMethod(String name, Method method) {
        methods.put(name, method);
    }

    public Method getMethod(String name) {
        return methods.get(name);
    }

    public GameServicesServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL the app is pointed at. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api";
    }

    /** The data file's contents, which the methods answer from. */
    public JSONObject getData() {
        return data;
    }

    /** The URL of a file in FILES_DIR. */
    public String getFileUrl(String name) {
        return getUrl().replace("/api", "/files/") + name;
    }

    /** Sends the message with the next answer. */
    public void sendMessage(JSONObject message) {
        messages.add(message);
    }

    public Map<String, Object> getStored() {
        return stored;
    }

    /** The calls received, in order. */
    public List<Call> getCalls() {
        return calls;
    }

    private boolean isAuthorized(JSONObject header) {
        return data.optString("apiKey").equals(header.optString("apiKey"));
    }

    /**
     * init: checks the API key, echoes newInstall, and to an accepted key sends the app status,
     * the envars and the API URLs.
     */
    private JSONObject init(Call call) throws Exception {
        JSONObject result = new JSONObject().put("authorized", isAuthorized(call.header));
        if (call.params.has("newInstall")) {
            result.put("newInstall", call.params.get("newInstall"));
        }
        if (isAuthorized(call.header)) {
            stored.put("device:" + call.header.optString("installId"), call.params.optJSONObject("header").optJSONObject("device"));
            result.put("appStatus", data.getString("appStatus"));
            result.put("envars", data.getJSONObject("envars"));
            result.put("apiUrls", new JSONObject().put("_", new JSONArray().put(getUrl())));
        }
        return result;
    }

    /**
     * The checksum of an owner's data, by the same rule as the app's: the hex SHA-1 of the UTF-8
     * text made of each name that has a value, in name order, as name NUL value NUL.
     */
    static String checksum(JSONObject data) throws Exception {
        TreeSet<String> names = new TreeSet<String>();
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            names.add(it.next());
        }
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (!data.isNull(name)) {
                text.append(name).append('\0').append(data.getString(name)).append('\0');
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * setAppState: a backup is applied over the owner's data (a null value removes the name) if
     * its appChecksum is the one held, else refused; with replace the data is replaced whatever
     * the checksum. The owner's app state is kept as {header: {deviceName, lastModified}, data},
     * with its checksum beside it. Answers the new checksum.
     */
    private synchronized JSONObject setAppState(Call call) throws Exception {
        String owner = call.params.optString("owner").trim();
        JSONObject held = (JSONObject) stored.get("appState:" + owner);
        String heldChecksum = held == null ? checksum(new JSONObject()) : (String) stored.get("appChecksum:" + owner);
        boolean replace = call.params.optBoolean("replace");
        if (!replace && !heldChecksum.equals(call.params.optString("appChecksum"))) {
            throw new Refused("MISMATCHED_CHECKSUM", "the app state changed since this device last had it");
        }
        JSONObject data = held == null || replace ? new JSONObject() : new JSONObject(held.getJSONObject("data").toString());
        JSONObject sent = call.params.getJSONObject("appState").getJSONObject("data");
        for (Iterator<String> it = sent.keys(); it.hasNext();) {
            String name = it.next();
            data.put(name, sent.isNull(name) ? null : sent.getString(name));
        }
        JSONObject device = (JSONObject) stored.get("device:" + call.header.optString("installId"));
        JSONObject header = new JSONObject().put("deviceName", device == null ? "" : device.optString("model"))
                .put("lastModified", System.currentTimeMillis());
        stored.put("appState:" + owner, new JSONObject().put("header", header).put("data", data));
        stored.put("appChecksum:" + owner, checksum(data));
        return new JSONObject().put("appChecksum", stored.get("appChecksum:" + owner));
    }

    /** getAppState: the owner's app state and its checksum (that of no data when none is held). */
    private synchronized JSONObject getAppState(Call call) throws Exception {
        String owner = call.params.optString("owner").trim();
        JSONObject held = (JSONObject) stored.get("appState:" + owner);
        JSONObject result = new JSONObject().put("appChecksum", held == null ? checksum(new JSONObject()) : stored.get("appChecksum:" + owner));
        return held == null ? result : result.put("appState", held);
    }

    /**
     * checkAppVersion: when the data's latest version is newer than the app's ("appVersion", else
     * the header's), answers with the store URL, critical when the app's is older than the oldest
     * supported one; otherwise with nothing.
     */
    private JSONObject checkAppVersion(Call call) throws Exception {
        JSONObject versions = data.getJSONObject("appVersion");
        String version = call.params.optString("appVersion", call.header.optJSONObject("app").optString("version"));
        JSONObject result = new JSONObject();
        if (compareVersions(version, versions.getString("latest")) < 0) {
            result.put("appStoreUrl", versions.getString("appStoreUrl"));
            result.put("critical", compareVersions(version, versions.getString("oldestSupported")) < 0);
        }
        return result;
    }

    /** Compares dotted versions number by number ("1.10" is after "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** GET /files/name, whole or from the offset a "Range: bytes=offset-" asks for. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(FILES_DIR, name);
        if (name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int offset = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Expires", http.format(new Date(System.currentTimeMillis() + 86400000L)));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - offset);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = offset; i < content.length; i += PIECE) {
                out.write(content, i, Math.min(PIECE, content.length - i));
                out.flush();
                Thread.sleep(PIECE_DELAY_MS);
            }
        } catch (Exception e) {
            // the client went away (a paused download)
        } finally {
            exchange.close();
        }
    }

    /** reportCrash: keeps each report of the list "crashReports" under "crashes:" + the install. */
    private JSONObject reportCrash(Call call) throws Exception {
        JSONArray reports = call.params.optJSONArray("crashReports");
        if (reports == null) {
            throw new Refused("BAD_REQUEST", "crashReports is not a list");
        }
        String key = "crashes:" + call.header.optString("installId");
        stored.putIfAbsent(key, new JSONArray());
        JSONArray kept = (JSONArray) stored.get(key);
        for (int i = 0; i < reports.length(); i++) {
            kept.put(reports.getJSONObject(i));
        }
        return new JSONObject();
    }

    /** setPushToken / unsetPushToken: the install's push token, kept as "pushToken:" + the install. */
    private JSONObject pushToken(Call call, boolean set) throws Exception {
        String token = call.params.optString("pushToken", null);
        if (token == null) {
            throw new Refused("BAD_REQUEST", "no pushToken");
        }
        String key = "pushToken:" + call.header.optString("installId");
        if (set) {
            stored.put(key, token);
        } else {
            stored.remove(key, token);
        }
        return new JSONObject();
    }

    /**
     * iapBeginTx: a new transaction for the app sku in the store the header names, with that
     * store's sku from the data file's "iap" mappings; an sku the store does not sell is refused.
     */
    private JSONObject iapBeginTx(Call call) throws Exception {
        String appSku = call.params.optString("appSku");
        JSONObject app = call.header.optJSONObject("app");
        String appStore = app == null ? null : app.optString("appStore", null);
        JSONObject mappings = data.getJSONObject("iap").getJSONObject("mappings").optJSONObject(String.valueOf(appStore));
        String appStoreSku = mappings == null ? null : mappings.optString(appSku, null);
        if (appStoreSku == null) {
            throw new Refused("UNKNOWN_SKU", appSku + " is not sold in store " + appStore);
        }
        String txId = UUID.randomUUID().toString();
        JSONObject tx = new JSONObject().put("txId", txId).put("appSku", appSku).put("appStore", appStore)
                .put("appStoreSku", appStoreSku).put("installId", call.header.optString("installId"));
        stored.put("iapTx:" + txId, tx);
        return new JSONObject().put("iapPurchaseId", call.params.optString("iapPurchaseId")).put("txId", txId)
                .put("appStore", appStore).put("appStoreSku", appStoreSku).put("appSku", appSku);
    }

    /**
     * iapEndTx: records how the transaction ended. A completed purchase needs a receipt signed
     * with the store's key from the data file ("iap" publicKeys); one it cannot verify is refused
     * with BAD_RECEIPT.
     */
    private JSONObject iapEndTx(Call call) throws Exception {
        JSONObject tx = transaction(call);
        String status = call.params.optString("purchaseStatus", "");
        JSONObject receipt = call.params.optJSONObject("purchaseResponse");
        if (status.equals("COMPLETED") && !verified(tx.getString("appStore"), receipt)) {
            tx.put("purchaseStatus", "FAILED");
            throw new Refused("BAD_RECEIPT", "the receipt cannot be verified");
        }
        tx.put("purchaseStatus", status).put("purchaseResponse", receipt).putOpt("sdkError", call.params.opt("sdkError"));
        return new JSONObject().put("txId", tx.getString("txId"));
    }

    private boolean verified(String appStore, JSONObject receipt) {
        String key = data.optJSONObject("iap").optJSONObject("publicKeys").optString(appStore, "");
        if (key.isEmpty() || receipt == null || receipt.optString("signature").isEmpty()) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
            signature.update(receipt.optString("signedData").getBytes("UTF-8"));
            return signature.verify(Base64.getDecoder().decode(receipt.optString("signature")));
        } catch (Exception e) {
            return false;
        }
    }

    /** The transaction the call's txId names, as iapBeginTx made it. */
    private JSONObject transaction(Call call) throws Refused {
        Object tx = stored.get("iapTx:" + call.params.optString("txId"));
        if (tx == null) {
            throw new Refused("UNKNOWN_TX", "no transaction " + call.params.optString("txId"));
        }
        return (JSONObject) tx;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, n);
            }
            JSONObject request = new JSONObject(bytes.toString("UTF-8"));
            Call call = new Call(request.optString("method"), request.optJSONObject("header"), request.optJSONObject("params"));
            calls.add(call);
            Method method = methods.get(call.method);
            if (method == null) {
                throw new Refused("UNKNOWN_METHOD", "no such method: " + call.method);
            }
            if (!call.method.equals("init") && !isAuthorized(call.header)) {
                throw new Refused("UNAUTHORIZED", "the API key is not accepted");
            }
            answer.put("result", method.call(call));
            if (!messages.isEmpty()) {
                JSONArray sent = new JSONArray();
                for (JSONObject message : messages) {
                    sent.put(message);
                    messages.remove(message);
                }
                answer.put("messages", sent);
            }
        } catch (Refused e) {
            status = 400;
            answer = error(e.subtype, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error("SERVER_ERROR", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject error(String subtype, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("subtype", subtype).put("message", message));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}

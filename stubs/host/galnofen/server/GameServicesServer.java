/*
 * Stand-in for the Galnofen game-services server (host side only). An HTTP server on loopback
 * (the JDK's com.sun.net.httpserver) that speaks the wire format written down in
 * galnofen.android.core.api.Api and does the work of each API method it knows. The API key it
 * accepts, the app status and the envars come from gameservices.json beside this file.
 *
 * Each API method is a Method in a map by name: registerMethods() lists them, and a part that
 * adds server calls adds its methods there (or a test with addMethod).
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
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServicesServer {

    public static final String DATA_FILE = "stubs/host/galnofen/server/gameservices.json";

    /** One API method: the answer's "result", or Refused. */
    public interface Method {
        JSONObject call(Call call) throws Exception;
    }

    /** One call as it arrived. */
    public static class Call {
        public final String method;
        public final JSONObject header;
        public final JSONObject params;

        Call(String method, JSONObject header, JSONObject params) {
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

    public GameServicesServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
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

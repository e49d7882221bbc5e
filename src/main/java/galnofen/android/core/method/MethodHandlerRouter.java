/*
 * Dispatches method calls by name to handlers from a MethodHandlerRegistry, from four sources:
 * routeHmi calls handleWebInvoke, routePmi calls handlePushInvoke, routeSmi calls
 * handleServerInvoke and routeEmi calls handleEventInvoke. The URI forms of routeHmi and routePmi
 * take the method name from the URI host and the parameters from its query, then call the matching
 * name-based overload. A name with no handler is ignored, and every exception is logged rather
 * than thrown, so callers never see handler failures.
 */
package galnofen.android.core.method;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import galnofen.android.util.Logger;

import org.json.JSONObject;

public class MethodHandlerRouter {
    private static final Logger logger = new Logger(MethodHandler.class);

    /**
     * @param uri The URI of this browser is redirected
     * @return true if uri is handled, false otherwise.
     */
    public static boolean routeHmi(String webviewId, Uri uri, MethodHandlerRegistry methodHandlerRegistry) {
        // Only galnofen+hmi URIs that have a host are claimed; every other URI returns false.
        if (uri.getScheme()==null || uri.getHost()==null || !uri.getScheme().equals("galnofen+hmi")) {
            return false;
        }

        try {
            String method = getMethod(uri);
            JSONObject params = getParams(uri);
            routeHmi(webviewId, method, params, methodHandlerRegistry);
        } catch (Exception e) {
            logger.e(e);
        }
        // Returns true even when parsing or the handler failed, because the URI was claimed by its
        // scheme alone.
        return true;
    }

    public static void routeHmi(String webviewId, String method, JSONObject params, MethodHandlerRegistry methodHandlerRegistry) {
        try {
            MethodHandler handler = methodHandlerRegistry.getMethodHandler(method);
            // A null handler means nothing is registered under that name, and the call does
            // nothing.
            if (handler != null) {
                handler.handleWebInvoke(params, webviewId);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public static void routePmi(Uri uri, MethodHandlerRegistry methodHandlerRegistry) {
        // Same check for galnofen+pmi; other URIs are dropped without logging.
        if (uri.getScheme()==null || uri.getHost()==null || !uri.getScheme().equals("galnofen+pmi")) {
            return;
        }

        try {
            String method = getMethod(uri);
            JSONObject params = getParams(uri);
            routePmi(method, params, methodHandlerRegistry);
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public static void routePmi(String method, JSONObject params, MethodHandlerRegistry methodHandlerRegistry) {
        try {
            MethodHandler handler = methodHandlerRegistry.getMethodHandler(method);
            if (handler != null) {
                handler.handlePushInvoke(params);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public static void routeSmi(String method, JSONObject params, MethodHandlerRegistry methodHandlerRegistry) {
        try {
            MethodHandler handler = methodHandlerRegistry.getMethodHandler(method);
            if (handler != null) {
                handler.handleServerInvoke(params);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    public static void routeEmi(String method, JSONObject params, MethodHandlerRegistry methodHandlerRegistry, String eventName) {
      try {
          MethodHandler handler = methodHandlerRegistry.getMethodHandler(method);
          if (handler != null) {
              handler.handleEventInvoke(eventName, params);
          }
      } catch (Exception e) {
          logger.e(e);
      }
    }

    private static String getMethod(Uri uri) {
        return uri.getHost();
    }

    private static JSONObject getParams(Uri uri) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The encoded query, so an encoded & or = inside a value does not split it and each part is
        // decoded once; a value keeps any = after the first.
        String query = uri.getEncodedQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                String[] pair = p.split("=", 2);
                try {
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String val = "";
                    // A part without =, such as flag, becomes key flag with an empty string value.
                    if (pair.length > 1) {
                        val = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    // Duplicate keys keep the last value: a=1&a=2 yields a=2.
                    params.put(key, val);
                } catch (UnsupportedEncodingException e) {
                    logger.d(e);
                }
            }
        }

        // Every value is a string in the resulting JSON, so handlers parse numbers or booleans
        // themselves; a URI with no query gives an empty object.
        return new JSONObject(params);
    }
}

package com.nativex.common;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.net.ProxySelector;

/**
 * One exchange with the server. API calls are POSTs with a JSON body, other downloads are GETs.
 */
public abstract class Request {

	public enum HTTP_ACTION {
		GET, POST
	}

	/**
	 * Client used for every request while it is set; otherwise each request gets a new client
	 * that follows the JVM's proxy settings.
	 */
	public static HttpClient defaultClient = null;

	public interface OnResponseListener {
		/**
		 * @param response the answer, null when the request could not be sent
		 */
		void onResponse(Response response);
	}

	private String url;
	private String requestType;
	private String content;
	/**
	 * POST by default; a subclass calls setHttpAction only to send a GET.
	 */
	private HTTP_ACTION httpAction = HTTP_ACTION.POST;

	public abstract void generateRequest();

	public abstract Response generateResponse();

	/**
	 * A subclass returns false to skip sending; execute then returns null, the same as a failure.
	 */
	public boolean shouldExecute() {
		return true;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setHttpAction(HTTP_ACTION httpAction) {
		this.httpAction = httpAction;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return defaultClient when it is set, else a new client that follows the JVM's proxy
	 *         settings
	 */
	public static HttpClient getClient() {
		// Read once into a local, so a concurrent change of defaultClient cannot swap it mid-call.
		HttpClient client = defaultClient;
		if (client == null) {
			DefaultHttpClient newClient = new DefaultHttpClient();
			// Without this route planner the client would not consult ProxySelector.
			newClient.setRoutePlanner(new ProxySelectorRoutePlanner(newClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			client = newClient;
		}
		return client;
	}

	/**
	 * Sends the request on the calling thread.
	 * 
	 * @return the response, or null when the request was not sent or failed on the way
	 */
	public Response execute() {
		if (!shouldExecute()) {
			return null;
		}
		try {
			// Builds the content first, so the body and the log line below include what
			// generateRequest set.
			generateRequest();
			HttpUriRequest request;
			if (httpAction == HTTP_ACTION.GET) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				// A POST without content is sent with an empty body instead of failing.
				StringEntity entity = new StringEntity(content == null ? "" : content, "UTF-8");
				entity.setContentType("application/json");
				post.setEntity(entity);
				request = post;
			}
			// Logs the full body, but only while logging is enabled.
			Log.d("Request " + requestType + ": " + url + " " + (content == null ? "" : content));
			HttpResponse httpResponse = getClient().execute(request);
			Response response = generateResponse();
			// Every status is recorded, so 4xx and 5xx answers reach the listener as a Response
			// and not as null.
			response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			// A response without a body keeps null text.
			if (httpResponse.getEntity() != null) {
				response.setResponse(httpResponse.getEntity().getContent());
			}
			return response;
		} catch (Exception e) {
			Log.e("Request " + requestType + " to " + url + " failed", e);
			return null;
		}
	}

	/**
	 * Sends the request on a new thread and hands the response to the listener on the UI thread.
	 */
	public void executeAsync(final OnResponseListener listener) {
		// Bound to the main looper, so it can be built on any thread and still deliver on the UI
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts a new thread; there is no pool or limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				// Posted even for a null response, so a listener always hears back exactly once.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onResponse(response);
						}
					}
				});
			}
		}).start();
	}
}

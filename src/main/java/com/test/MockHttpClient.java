/*
 * A test HttpClient that answers requests in-process: subclasses implement only
 * execute(HttpUriRequest), and the seven other execute overloads delegate to it. They drop the
 * target host and context, and the overloads with a ResponseHandler pass the produced response to
 * handleResponse and return its result. The overloads that take a plain HttpRequest cast it to
 * HttpUriRequest, so they need requests of that type. getParams hands out the same empty parameter
 * set on every call.
 */
package com.test;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * An HttpClient that answers requests itself: a subclass gives the answers in
 * {@link #execute(HttpUriRequest)}, and every other form of execute goes through it.
 */
public abstract class MockHttpClient implements HttpClient
{
	/**
	 * One parameter object per client, created empty; getParams always returns this same instance.
	 */
	private final HttpParams params = new BasicHttpParams();

	@Override
	public abstract HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException;

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException
	{
		return execute(request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException
	{
		// The target host is not used; only the request reaches the subclass, after the cast to
		// HttpUriRequest.
		return execute((HttpUriRequest) request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException
	{
		return execute((HttpUriRequest) request);
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException
	{
		// Whatever execute or handleResponse throws reaches the caller unchanged.
		return handler.handleResponse(execute(request));
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException
	{
		return handler.handleResponse(execute(request));
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException
	{
		return handler.handleResponse(execute((HttpUriRequest) request));
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException
	{
		// The target, context and handler arguments follow the same path as the simpler overloads:
		// only the request reaches the subclass.
		return handler.handleResponse(execute((HttpUriRequest) request));
	}

	@Override
	public HttpParams getParams()
	{
		return params;
	}

	@Override
	public ClientConnectionManager getConnectionManager()
	{
		// Nothing is connected: the answers are made in this process.
		return null;
	}
}

package com.test;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * A 200 OK answer whose body is the given JSON text.
 */
public class MockHttpResponse extends BasicHttpResponse
{
	public MockHttpResponse(String body)
	{
		// Status 200 with reason phrase "OK" over HTTP/1.1.
		super(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
		// The content type is application/json with UTF-8 as the charset.
		setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
	}
}

/*
 * Lets the pooled client send a DELETE request that carries a body, because it extends the
 * entity-enclosing request base.
 */
package com.common.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public final class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
	
	@Override
	public final String getMethod() {
		return "DELETE";
	}

	public HttpDeleteWithBody(String url) {
		super();
		setURI(URI.create(url));
	}

	public HttpDeleteWithBody() {
		super();
	}
}

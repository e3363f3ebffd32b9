package com.weldabex.framework.rest.client;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * returns only the status line of the response, ignoring its body
 *
 */
public class VoidResponseHandler implements ResponseHandler<StatusLine> {

	public VoidResponseHandler() {
	}

	@Override
	public StatusLine handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
		// Only the status line is returned. This handler neither reads nor closes the response
		// body.
		return response.getStatusLine();
	}

}

/*
 * Builds a form-encoded HTTP request and reads its whole response as text or bytes. Callers add
 * parameters and an optional auth token first, then call post or get, which open the shared
 * connection field; post also sends the encoded parameters as the body at once, while get puts
 * them in the URL. A read method then runs the interceptor and listener against that connection,
 * drains the response and ends by disconnecting it.
 */
package nax.naxan.naxReader.logic;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import nax.naxan.naxReader.specific.GoogleReader.AuthException;

public final class HttpRequest {
	private String url;

	private HttpMethod method;

	public HttpURLConnection connection;

	/**
	 * Holds BasicNameValuePair entries in insertion order; duplicate keys are kept and each one is
	 * sent.
	 */
	private ArrayList params = new ArrayList();

	private String authToken = null;

	public final void addParam(final String key, final String value) {
		// Null values are dropped here, so buildQuery never has to encode a null value.
		if (value != null)
			params.add(new BasicNameValuePair(key, value));
	}

	public final void setAuthToken(final String value) {
		authToken = value;
	}

	public final void setListener(final ConnectionHandler value) {
		listener = value;
	}

	public final void post(final String url) throws IOException {
		method = HttpMethod.POST;
		this.url = url;

		connection = (HttpURLConnection) new URL(url).openConnection();
		// The Authorization header is added only once a token has been set through setAuthToken.
		if (authToken != null)
			connection.addRequestProperty("Authorization", "GoogleLogin auth=" + authToken);

		final String param = buildQuery();

		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// The length and the write below both call getBytes with the default charset, so the
		// declared length matches the bytes sent.
		connection.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));

		final OutputStream outputStream = connection.getOutputStream();
		outputStream.write(param.getBytes());
		outputStream.close();
	}

	/**
	 * Joins the pairs as key=value with "&", encoding only values: a=1 and b="x y" give
	 * "a=1&b=x+y", and an empty list gives "".
	 */
	private String buildQuery() {
		StringBuilder buffer = new StringBuilder();
		boolean isStart = true;
		for (Object oparam : params) {
			BasicNameValuePair param = (BasicNameValuePair)oparam;
			if (!isStart)
				buffer.append("&");
			isStart = false;

			buffer.append(param.getName());
			buffer.append("=");
			buffer.append(URLEncoder.encode(param.getValue()));
		}

		return buffer.toString();
	}

	/**
	 * Lines are rejoined with "\n", so "\r\n" endings become "\n" and the result always ends in a
	 * newline when any line was read.
	 */
	public final String readString() throws IOException,AuthException {
		try {
			InputStream response = openInputStream();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(response), 4096);

			final StringBuilder result = new StringBuilder();
			String line = reader.readLine();
			while (line != null) {
				result.append(line);
				result.append("\n");
				line = reader.readLine();
			}
			reader.close();

			return result.toString();
		} finally {
			// Disconnects even when reading throws, so a failed read still releases the
			// connection.
			connection.disconnect();
		}

	}

	public final ByteArrayInputStream openStream() throws IOException, AuthException {
		return new ByteArrayInputStream(readBytes());
	}

	/**
	 * The interceptor runs before the listener, and both run before the response stream is
	 * requested; an exception from either stops the read.
	 */
	final InputStream openInputStream() throws IOException, AuthException {
		if (interceptor != null)
			interceptor.run();

		if (listener != null)
			listener.handle(connection);

		return connection.getInputStream();
	}

	public final byte[] readBytes() throws IOException, AuthException {
		final ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		try {
			// Copies the stream in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int len;

			InputStream openInputStream = openInputStream();
			while ((len = openInputStream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}
		} finally {
			connection.disconnect();
		}
		return outstream.toByteArray();
	}

	private ConnectionHandler listener;
	// runs before every request is read
	private Task interceptor;
	{
		// The instance initializer gives every new request its own ResetCounter bound to this
		// object.
		interceptor = new ResetCounter(this);
	}

	public final void get(final String url) throws IOException {
		method = HttpMethod.GET;
		this.url = url;

		final String param = buildQuery();

		// "?" is added only for a non-empty query, so a url U with a=1 becomes "U?a=1".
		final URL httpurl = new URL(url + (TextUtils.isEmpty(param) ? "" : "?" + param));

		connection = (HttpURLConnection) httpurl.openConnection();

		if (authToken != null)
			connection.addRequestProperty("Authorization", "GoogleLogin auth=" + authToken);

	}

}

package org.fenmevex.moml.framework.pub.object.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Sends requests over HttpURLConnection and gives the response body as a stream. A request that
 * fails, or is answered with a status of 400 or more, gives a stream whose reading throws that
 * failure.
 */
public class HttpConnector
{
	private final MOMLContext momlContext;

	HttpConnector(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	/**
	 * A GET sends the parameters in the URL, a POST as a form body. Unless async, the body is read
	 * whole before this returns; async gives the open connection's stream.
	 */
	public InputStream getInputStream(Http.REQMETHOD_TYPE method, HttpRequest request, int timeout, boolean async)
	{
		try {
			boolean get = method == Http.REQMETHOD_TYPE.GET;
			HttpURLConnection connection = open(get ? withQuery(request) : request.getUrl(), method.name(), timeout);
			if (!get) {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(request.getParameters().getBytes("UTF-8"));
				out.close();
			}
			return response(connection, async);
		} catch (IOException e) {
			return failed(e);
		}
	}

	/**
	 * POSTs the request's files as multipart/form-data parts named "file", the parameters in the
	 * URL.
	 */
	public InputStream uploadFile(HttpRequest request)
	{
		String boundary = "moml" + System.nanoTime();
		try {
			HttpURLConnection connection = open(withQuery(request), "POST", Http.TIMEOUT);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			for (String file : request.getPostFiles()) {
				String name = file.substring(file.lastIndexOf('/') + 1);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream data = momlContext.getResFileManager().getResource(file);
				if (data == null) {
					throw new IOException("Cannot open " + file);
				}
				out.write(Http.read(data));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return response(connection, false);
		} catch (IOException e) {
			return failed(e);
		}
	}

	private static String withQuery(HttpRequest request)
	{
		String query = request.getParameters();
		String url = request.getUrl();
		return query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	private static HttpURLConnection open(String url, String method, int timeout) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod(method);
		connection.setDoOutput(method.equals("POST"));
		return connection;
	}

	private static InputStream response(HttpURLConnection connection, boolean async) throws IOException
	{
		int code = connection.getResponseCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return async ? connection.getInputStream() : new ByteArrayInputStream(Http.read(connection.getInputStream()));
	}

	private static InputStream failed(final IOException failure)
	{
		return new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				throw failure;
			}
		};
	}
}

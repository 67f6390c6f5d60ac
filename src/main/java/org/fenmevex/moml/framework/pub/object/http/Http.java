package org.fenmevex.moml.framework.pub.object.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.HttpGetTask;
import org.fenmevex.moml.core.framework.HttpPostTask;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "http": get and post send a request on a worker thread, with data as its
 * query string ("a=1&b=2"), and the callback gets ("success", body) or ("error", what failed).
 * Files added with addPostFile (MOML URLs) go with the next request; a post then uploads them.
 */
public class Http
{
	public enum REQMETHOD_TYPE
	{
		GET, POST
	}

	/** Connect and read timeout, in ms. */
	static final int TIMEOUT = 10000;

	private final HttpConnector connector;
	private ArrayList<String> postFiles = new ArrayList<String>();

	public Http(MOMLContext momlContext)
	{
		connector = new HttpConnector(momlContext);
	}

	public void get(CallContext context, String url, String data, String callback)
	{
		new Thread(new HttpGetTask(this, new ScriptObject(context, callback)).prepare(0, url, data)).start();
	}

	public void post(CallContext context, String url, String data, String callback)
	{
		new Thread(new HttpPostTask(this, true, new ScriptObject(context, callback)).prepare(0, url, data)).start();
	}

	public void addPostFile(String url)
	{
		postFiles.add(url);
	}

	/**
	 * The request takes the files added since the one before.
	 */
	public static HttpRequest createRequest(Http http, int flags)
	{
		HttpRequest request = new HttpRequest(http.postFiles);
		http.postFiles = new ArrayList<String>();
		return request;
	}

	public static HttpConnector getConnector(Http http)
	{
		return http.connector;
	}

	/**
	 * The timeout the connector uses.
	 */
	public static int getTimeout(Http http)
	{
		return TIMEOUT;
	}

	/**
	 * Reads the response as UTF-8 text for the callback; a failure to read it is the error.
	 */
	public static void handleResponse(Http http, InputStream response, ScriptObject callback)
	{
		try {
			callback.run("success", new String(read(response), "UTF-8"));
		} catch (IOException e) {
			callback.run("error", e.getMessage());
		}
	}

	/**
	 * All of the stream, which is closed.
	 */
	static byte[] read(InputStream input) throws IOException
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			input.close();
		}
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("http", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("get", null, 3, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("post", null, 3, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("addPostFile", null, 1, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

package org.fenmevex.moml.framework.pub.object.http;

import java.util.ArrayList;

/**
 * One request: its URL, its parameters (a query string, "a=1&b=2") and the files it uploads.
 */
public class HttpRequest
{
	private String url;
	private String parameters;
	private final ArrayList<String> postFiles;

	HttpRequest(ArrayList<String> postFiles)
	{
		this.postFiles = postFiles;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setParameters(String data)
	{
		this.parameters = data;
	}

	/**
	 * "" for none.
	 */
	public String getParameters()
	{
		return parameters == null ? "" : parameters;
	}

	public int getPostFileInfoSize()
	{
		return postFiles.size();
	}

	ArrayList<String> getPostFiles()
	{
		return postFiles;
	}
}

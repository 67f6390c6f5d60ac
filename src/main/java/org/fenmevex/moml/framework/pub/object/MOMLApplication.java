package org.fenmevex.moml.framework.pub.object;

import java.util.HashMap;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * An application descriptor (applicationInfo.xml): the root element's attributes startUrl,
 * themeUrl, dataPath and embedSrcCopy, and STR children (key, text) as string resources.
 * Relative URLs resolve against the descriptor's directory.
 */
public class MOMLApplication
{
	private final String baseUrl;
	private final String startUrl;
	private String themeUrl;
	private final String dataPath;
	private final String embedSrcCopy;
	private final HashMap<String, String> strings = new HashMap<String, String>();

	public MOMLApplication(String descriptorUrl, MOMLElement root)
	{
		baseUrl = MOMLMisc.getDirectory(descriptorUrl);
		startUrl = root.getAttrValue("startUrl");
		themeUrl = root.getAttrValue("themeUrl");
		dataPath = root.getAttrValue("dataPath");
		embedSrcCopy = root.getAttrValue("embedSrcCopy");
		for (int i = 0; i < root.getItemSize(); i++) {
			MOMLElement item = (MOMLElement) root.getItem(i);
			if (item.getName().equals("STR")) {
				strings.put(item.getAttrValue("key"), item.getAttrValue("text"));
			}
		}
	}

	/** The descriptor's directory, where URLs starting with / begin. */
	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getStartUrl()
	{
		return MOMLMisc.resolveUrl(baseUrl, startUrl);
	}

	public String getThemeUrl()
	{
		return themeUrl;
	}

	public void setThemeUrl(String themeUrl)
	{
		this.themeUrl = themeUrl;
	}

	public String getDataPath()
	{
		return dataPath;
	}

	public String getEmbedSrcCopy()
	{
		return embedSrcCopy;
	}

	public HashMap<String, String> getStrings()
	{
		return strings;
	}
}

package org.fenmevex.moml.framework.pub.object;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's string resources, read by scripts as res.str('key').
 */
public class MOMLRes
{
	private final HashMap<String, String> strings = new HashMap<String, String>();

	public void putAll(Map<String, String> map)
	{
		strings.putAll(map);
	}

	/**
	 * "" for a key that is not there.
	 */
	public String str(String key)
	{
		String value = strings.get(key);
		return value == null ? "" : value;
	}
}

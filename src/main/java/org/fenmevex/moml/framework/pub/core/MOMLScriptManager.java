package org.fenmevex.moml.framework.pub.core;

import java.util.HashMap;

/**
 * Local symbol tables (scopes). Table ids are positive; 0 means no local table is active, so
 * names go to the global scope.
 */
public class MOMLScriptManager
{
	private static final HashMap<Integer, HashMap<String, String>> tables = new HashMap<Integer, HashMap<String, String>>();
	private static int currentId;
	private static int lastId;

	/**
	 * Makes a new empty table current and returns the id of the table that was current.
	 */
	public static int createLocalSymbolTable()
	{
		int previous = currentId;
		currentId = ++lastId;
		tables.put(currentId, new HashMap<String, String>());
		return previous;
	}

	/**
	 * A copy of the current table under a new id, for a later restore; the current table stays.
	 */
	public static int cloneLocalSymbolTable()
	{
		HashMap<String, String> current = tables.get(currentId);
		tables.put(++lastId, current == null ? new HashMap<String, String>() : new HashMap<String, String>(current));
		return lastId;
	}

	public static long getLocalSymbolTableId()
	{
		return currentId;
	}

	/**
	 * Makes table id current and returns the id that was current. With release set, the table
	 * that is left is dropped.
	 */
	public static int restoreLocalSymbolTable(int id, boolean release)
	{
		int previous = currentId;
		if (release && previous > 0 && previous != id) {
			tables.remove(previous);
		}
		currentId = id;
		return previous;
	}

	/**
	 * The current table, or null when no local table is active.
	 */
	public static HashMap<String, String> getLocalSymbolTable()
	{
		return tables.get(currentId);
	}
}

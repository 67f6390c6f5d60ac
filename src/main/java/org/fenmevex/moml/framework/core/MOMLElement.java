package org.fenmevex.moml.framework.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * One element of a markup document: name, attributes (all strings), children and where it was
 * read from.
 */
public class MOMLElement
{
	private String name;
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private ArrayList<MOMLElement> childs = new ArrayList<MOMLElement>();
	private String documentId;
	private String filePath;
	private int lineNumber;
	private int columnNumber;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Null when the attribute is not set.
	 */
	public String getAttrValue(String attrName)
	{
		return attributes.get(attrName);
	}

	public void addAttr(String attrName, String value)
	{
		attributes.put(attrName, value);
	}

	public HashMap<String, String> getAttributes()
	{
		return attributes;
	}

	public int getItemSize()
	{
		return childs.size();
	}

	public Object getItem(int index)
	{
		return childs.get(index);
	}

	public ArrayList<MOMLElement> getChilds()
	{
		return childs;
	}

	public void setChilds(ArrayList<MOMLElement> childs)
	{
		this.childs = childs;
	}

	public void addChild(MOMLElement child)
	{
		childs.add(child);
	}

	public String getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public void setSrcFileInfo(String filePath, int lineNumber, int columnNumber)
	{
		this.filePath = filePath;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public int getColumnNumber()
	{
		return columnNumber;
	}

	/**
	 * The directory of the file the element was read from, the base of its relative URLs.
	 */
	public String getRelativePath()
	{
		return filePath == null ? null : MOMLMisc.getDirectory(filePath);
	}
}

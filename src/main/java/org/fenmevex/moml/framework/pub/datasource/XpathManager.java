package org.fenmevex.moml.framework.pub.datasource;

import android.util.Log;

import java.util.HashMap;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * The XPath context of each MOML context: the data-source row that XPath expressions, and the
 * script's xpath('...'), are evaluated against.
 */
public class XpathManager
{
	private static final HashMap<Integer, Node> rows = new HashMap<Integer, Node>();

	/** A row that the data source does not have leaves no context. */
	public void xpathSaveDataSource(int contextId, String dataSourceId, int rowIndex)
	{
		DataSourceManager manager = DataSourceManager.find(contextId, dataSourceId);
		rows.put(contextId, manager == null ? null : manager.getRow(rowIndex));
	}

	/**
	 * The expression's text value against the saved row; "" without a row, and for an invalid
	 * expression, which is logged as MOML's errors are.
	 */
	public String xpathEvaluate(int contextId, String xpath)
	{
		Node row = rows.get(contextId);
		if (row == null || xpath == null) {
			return "";
		}
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, row);
		} catch (XPathExpressionException e) {
			Log.w("MOML", "xpath.syntax [" + xpath + "]");
			return "";
		}
	}
}

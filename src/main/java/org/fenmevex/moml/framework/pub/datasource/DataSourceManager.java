package org.fenmevex.moml.framework.pub.datasource;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.DataSourceEntry;
import org.fenmevex.moml.core.framework.DataSourceRefresher;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A DATASOURCE element of a window: XML read from its src, relative to the page, whose rows are the
 * nodes its XPath path selects (the root element without one). Its PARAM children (name, value: a
 * script, default) are sent as the query. Controls name it by id in their dataSource attribute, and
 * scripts reach it by id: refresh() evaluates the params again, reads the data again, then binds
 * the controls in its window that name it anew.
 */
public class DataSourceManager
{
	public final ArrayList<DataSourceEntry> entries = new ArrayList<DataSourceEntry>();
	public final String managerId;

	private final MOMLContext momlContext;
	private final MOMLUIContainer container;
	private final String src;
	private final String path;
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private ArrayList<Node> rows = new ArrayList<Node>();

	public DataSourceManager(MOMLContext context, MOMLUIContainer container, MOMLElement element)
	{
		momlContext = context;
		this.container = container;
		managerId = element.getAttrValue("id");
		src = MOMLMisc.resolveUrl(element.getRelativePath(), element.getAttrValue("src"));
		path = element.getAttrValue("path");
		for (MOMLElement param : element.getChilds()) {
			if (param.getName().equals("PARAM")) {
				entries.add(new DataSourceEntry(param.getAttrValue("name"), param.getAttrValue("value"), param.getAttrValue("default")));
			}
		}
		context.addDataSource(this);
		context.getObjectManager().addObject(managerId, new MOMLObject(context, this));
	}

	public static MOMLContext getMomlContext(DataSourceManager manager)
	{
		return manager.momlContext;
	}

	/** Null when the context or the data source is gone. */
	static DataSourceManager find(int contextId, String dataSourceId)
	{
		for (Object context : MOMLContextManager.getInstance().getMomlContextList()) {
			if (((MOMLContext) context).getId() == contextId) {
				return ((MOMLContext) context).getDataSource(dataSourceId);
			}
		}
		return null;
	}

	public static void updateValue(DataSourceManager manager, int contextId, MOMLContext context, String managerId, String name, String value)
	{
		manager.values.put(name, value);
	}

	/** 0 until the data has been read. */
	public static int getDataSourceNodeSize(int contextId, String dataSourceId)
	{
		DataSourceManager manager = find(contextId, dataSourceId);
		return manager == null ? 0 : manager.rows.size();
	}

	/** Null past the last row. */
	Node getRow(int index)
	{
		return index >= 0 && index < rows.size() ? rows.get(index) : null;
	}

	public void refresh()
	{
		momlContext.mainUIHandler.post(new DataSourceRefresher(this).withContainer(container));
	}

	/**
	 * Reads the data off the main thread with the current param values; then, on the main thread,
	 * the rows are replaced and the controls in the container that name this source are bound anew.
	 */
	public void load(final MOMLUIContainer container)
	{
		final StringBuilder url = new StringBuilder(src);
		try {
			for (Map.Entry<String, String> value : values.entrySet()) {
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(value.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream input = momlContext.getResFileManager().getResource(url.toString());
					if (input == null) {
						return;
					}
					Document document;
					try {
						document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
					} finally {
						input.close();
					}
					final ArrayList<Node> list = new ArrayList<Node>();
					if (MOMLMisc.isNotEmpty(path)) {
						NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODESET);
						for (int i = 0; i < nodes.getLength(); i++) {
							list.add(nodes.item(i));
						}
					} else {
						list.add(document.getDocumentElement());
					}
					momlContext.mainUIHandler.post(new Runnable() {
						@Override
						public void run() {
							rows = list;
							bind(container);
						}
					});
				} catch (Exception e) {
					momlContext.setError("dataSource.load", e.toString(), url.toString());
				}
			}
		}).start();
	}

	private void bind(ControlHost host)
	{
		if (managerId.equals(host.getAttrValue("dataSource"))) {
			host.setDataSource(new CallContext(host), managerId);
		}
		for (Object child : host.childViews) {
			bind((ControlHost) child);
		}
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("DATASOURCE", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("refresh", null, 0, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

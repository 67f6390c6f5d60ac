package org.fenmevex.moml.framework.pub.ui;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * CONTAINER: a box whose children are laid out inside it. Its DATASOURCE children are read once
 * the page is built.
 */
public class MOMLUIContainer extends ControlHost
{
	private final ArrayList<DataSourceManager> dataSources = new ArrayList<DataSourceManager>();

	public MOMLUIContainer(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
		for (MOMLElement child : element.getChilds()) {
			if (child.getName().equals("DATASOURCE")) {
				dataSources.add(new DataSourceManager(context, this, child));
			}
		}
	}

	@Override
	protected void onInitialUpdate()
	{
		super.onInitialUpdate();
		for (DataSourceManager dataSource : dataSources) {
			dataSource.refresh();
		}
	}

	private String defaultLayout;
	private boolean loadedFromFile;

	/** The container this one lies in; itself for the page's root. */
	public MOMLUIContainer getParentContainer()
	{
		return superView instanceof MOMLUIContainer ? (MOMLUIContainer) superView : this;
	}

	/** Pixels per layout unit inside the container, across. */
	public float getWidthRatio()
	{
		return getParentWidthRatio();
	}

	/** Pixels per layout unit inside the container, down. */
	public float getHeightRatio()
	{
		return getParentHeightRatio();
	}

	/** The MOML view the container is attached to; null when it is not in one. */
	public MOMLUIFrameLayout getParentView()
	{
		return getParent() instanceof MOMLUIFrameLayout ? (MOMLUIFrameLayout) getParent() : null;
	}

	/** The layout the container was built with. */
	public void setDefaultLayout(String layout)
	{
		defaultLayout = layout;
	}

	/** Whether the container was built from markup read from a file. */
	public void setLoadedFromFile(boolean loaded)
	{
		loadedFromFile = loaded;
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTAINER", "1.0.0", "1.0.0", "", MOMLUIContainer.class.getSuperclass());
		}
		return objApiInfo;
	}
}

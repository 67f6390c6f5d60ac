/*
 * Registers two object classes, WallPaperManager and Image, by fully qualified name with the
 * object manager of the MOML context found for the given view.
 */
package org.fenmevex.moml.framework.dev.core;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MOMLDev {

	public static void init(MOMLView momlView) {
		MOMLContext momlContext = MOMLContextManager.getInstance().findMomlContext(momlView);
		momlContext.getObjectManager().registerBaseObjectClass(null,
				"org.fenmevex.moml.framework.pub.object.WallPaperManager");
		momlContext.getObjectManager().registerBaseObjectClass(null, "org.fenmevex.moml.framework.pub.object.Image");
	}
}

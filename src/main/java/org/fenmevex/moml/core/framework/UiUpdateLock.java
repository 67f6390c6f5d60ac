package org.fenmevex.moml.core.framework;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIScrollView;

/**
 * The UI manager of a context: which control class a markup tag makes, lookup of controls by id,
 * and a lock that holds posted UI updates while a command block runs.
 */
public final class UiUpdateLock {
    private final MOMLContext context;
    private final DelayedTaskQueue queue = new DelayedTaskQueue();
    private final HashMap<String, String> elementClasses = new HashMap<String, String>();

    public UiUpdateLock(MOMLContext context) {
        this.context = context;
    }

    public void lock() {
        queue.enter();
    }

    public void unlock() {
        queue.exit();
    }

    /** Runs the update now when unlocked, otherwise once the lock is released. */
    public void post(Runnable update) {
        queue.post(update);
    }

    public void registerElementClass(String tagName, String className) {
        elementClasses.put(tagName, className);
    }

    /**
     * The control with this id in the current page; null if none.
     */
    public MOMLUIFrameLayout findElementById(String id) {
        return findIn(context.getEngine().getRootContainer(), id);
    }

    /** view itself, or the control with the id inside it; null if none. */
    static MOMLUIFrameLayout findIn(MOMLUIFrameLayout view, String id) {
        if (view == null || id.equals(view.id)) {
            return view;
        }
        for (Object child : view.childViews) {
            MOMLUIFrameLayout found = findIn((MOMLUIFrameLayout) child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Makes the control for an element: the class registered for its tag (the scroll view for a
     * WINDOW with a scroll attribute), else a window for a registered UI component. Null for an
     * unknown tag.
     */
    ControlHost createControl(WindowElement element, MOMLUIFrameLayout parent) {
        String className = elementClasses.get(element.getName());
        if ("WINDOW".equals(element.getName()) && element.getAttrValue("scroll") != null) {
            className = MOMLUIScrollView.class.getName();
        }
        try {
            if (className != null) {
                Constructor<?> constructor = Class.forName(className).getConstructor(MOMLContext.class, MOMLUIFrameLayout.class, WindowElement.class);
                return (ControlHost) constructor.newInstance(context, parent, element);
            }
            MOMLUIFrameLayout window = context.getComponentRegistry().createWindow(element.getName(), context, parent, element);
            if (window != null) {
                return (ControlHost) window;
            }
        } catch (Exception e) {
            context.setError("ui.create", e.toString(), element.getName());
            return null;
        }
        context.setError("ui.unknownElement", null, element.getName());
        return null;
    }
}

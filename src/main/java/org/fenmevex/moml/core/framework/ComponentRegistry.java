package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A dictionary of available components.  Component definitions are looked up
 * by name and instantiated by reflection.
 *
 */
public final class ComponentRegistry {
    /* Member variables ------------------------------------------------------- */

    private MOMLContext context;

    /**
     * The definitions used to create UI components and windows.
     */
    private ArrayList uiComponentDefs;

    /**
     * The definitions used to create object components.
     */
    private ArrayList objectComponentDefs;

    /* Constructors ----------------------------------------------------------- */

    /**
     * Create and initialize the component registry.
     *
     * @param context     MOML context owning the registry
     */
    public ComponentRegistry(final MOMLContext context) {
        // The context supplies the Android Context for every initBase call, so getMomlView() must
        // be non-null when components are created.
        this.context = context;

        // These are two separate lists. uiComponentDefs serves registerUIComponent,
        // createUIComponent and createWindow. objectComponentDefs serves registerObjectComponent
        // and createComponent.
        uiComponentDefs = new ArrayList();
        objectComponentDefs = new ArrayList();
    }

    /* Private member functions ----------------------------------------------- */

    /**
     * Find and return a named UI component definition.
     *
     * @param componentName     the component name to find
     * @return the component definition if found; otherwise <var>null</var>
     */
    private ComponentDef findUIComponentDef(final String componentName) {
        return findDefIn(uiComponentDefs, componentName);
    }

    /**
     * Find and return a named component from a list.
     *
     * @param componentDefs   a list of component definitions
     * @param componentName   the component name to find
     * @return the component definition if found; otherwise <var>null</var>
     */
    static private ComponentDef findDefIn(final ArrayList componentDefs, final String componentName) {
        // Linear scan in which the first match wins. The register methods update a match rather
        // than adding a duplicate.
        for (Iterator i = componentDefs.iterator(); i.hasNext();) {
            final ComponentDef def = (ComponentDef) i.next();

            if (MOMLMisc.equalsOrBothEmpty(def.name, componentName)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Find and return a named object component definition.
     *
     * @param componentName   the component name to find
     * @return the component definition if found; otherwise <var>null</var>
     */
    private ComponentDef findObjectComponentDef(final String componentName) {
        return findDefIn(objectComponentDefs, componentName);
    }

    /** Registers an object component under the given name in every MOML context. */
    static private void registerObjectInAllContexts(final String componentName) {
        // A null name skips the per-context objects, though the caller has already stored the
        // definition.
        if (componentName == null) return;
        // Each context listed at this moment gets its own MOMLObjectComponent under the same name.
        for (final MOMLContext context : (ArrayList<MOMLContext>) MOMLContextManager.getInstance().getMomlContextList()) {
            final MOMLObjectComponent objectComp = new MOMLObjectComponent(context, componentName);
            context.getObjectManager().addObject(componentName, objectComp);
        }
    }

    /* Member functions ------------------------------------------------------- */

    /**
     * Remove an object component definition added by registerObjectComponent.
     *
     * @param componentName   the component name
     * @return <var>true</var> if a definition was removed
     */
    public final boolean unregisterObjectComponent(final String componentName) {
        return objectComponentDefs.remove(findObjectComponentDef(componentName));
    }

    /**
     * Remove a UI component definition added by registerUIComponent.
     *
     * @param componentName   the component name
     * @return <var>true</var> if a definition was removed
     */
    public final boolean unregisterUIComponent(final String componentName) {
        return uiComponentDefs.remove(findUIComponentDef(componentName));
    }

    /**
     * Create an object component with the specified type.
     *
     * @param componentName       the object component name
     * @param component           the component initialized for the root base name, and the fallback base
     * @param object            the parent object of the component
     * @return the new component instance, or <var>null</var> if none found
     */
    public final MOMLComponent createComponent(final String componentName, final MOMLComponent component, final MOMLObject object) {
        try {
            MOMLComponent objectComponent;
            MOMLComponent baseComponent;
            Object componentData;

            // The root base name initializes the passed component itself, without a base.
            if (componentName.equals("baseObject")) {
                objectComponent = component;
                baseComponent = null;
                componentData = null;
            } else {    // Look up the definition matching the name and instantiate it.
                ComponentDef componentDef = findObjectComponentDef(componentName);
                // An unknown name yields null, so a recursive caller falls back to the passed
                // component as the base.
                if (componentDef == null) return null;

                // A class that cannot be loaded or instantiated ends in a catch below, giving a
                // null result.
                Class componentClass = Class.forName(componentDef.className);
                componentData = componentDef.data;

                if (componentClass == null) return null;

                // Create the component object.
                objectComponent = (MOMLComponent) componentClass.newInstance();

                // Determine the base component recursively if necessary.
                baseComponent = null;
                // Each base level is a fresh instance built with the same fallback component and
                // object. Base names must not form a cycle, or the recursion never ends.
                if (componentDef.baseName != null) {
                    baseComponent = createComponent(componentDef.baseName, component, object);
                }
                // With no base name, or a base that failed to build, the passed component becomes
                // the base.
                if (baseComponent == null) {
                    baseComponent = component;
                }
            }

            // Initialize the component with the base component.
            objectComponent.initBase(context.getMomlView().getContext(), baseComponent, componentData, object);
            // initBase runs before returning, so callers only ever receive an initialized
            // instance.
            return objectComponent;
        } catch (ClassNotFoundException e) {
            // Only these three failures are caught. Each is printed and reported as null.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Create a UI component with the specified type.
     *
     * @param componentName       the UI component name
     * @param uiComponent         the component initialized for the root base name, and the fallback base
     * @param object            the parent object of the component
     * @return the new MOMLUIComponent object instance, or <var>null</var> if none found
     */
    public final MOMLUIComponent createUIComponent(final String componentName, final MOMLUIComponent uiComponent, final MOMLUIObject object) {
        try {
            MOMLUIComponent mUIComponent;
            MOMLUIComponent baseComponent;
            Object componentData;

            // The root base name initializes the passed component itself, without a base.
            if (componentName.equals("WINDOW")) {
                mUIComponent = uiComponent;
                baseComponent = null;
                componentData = null;
            } else {    // Look up the definition matching the name and instantiate it.
                ComponentDef componentDef = findUIComponentDef(componentName);
                if (componentDef == null) return null;

                Class componentClass = Class.forName(componentDef.className);
                componentData = componentDef.data;

                if (componentClass == null) return null;

                // Create the component object.
                mUIComponent = (MOMLUIComponent) componentClass.newInstance();

                // Determine the base component recursively if necessary.
                baseComponent = null;
                if (componentDef.baseName != null) {
                    // This is the same recursion as createComponent, but over uiComponentDefs.
                    // Cyclic base names never end.
                    baseComponent = createUIComponent(componentDef.baseName, uiComponent, object);
                }
                if (baseComponent == null) {
                    baseComponent = uiComponent;
                }
            }

            // Initialize the component with the base component.
            mUIComponent.initBase(context.getMomlView().getContext(), baseComponent, componentData, object);
            return mUIComponent;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Create a window with the specified type.
     * Window components are special types of UI components.
     *
     * @param componentName       the UI component name to use as a window
     * @param context           the MOML context of the window
     * @param frameLayout       the parent layout
     * @param momlElement       the window element
     * @return the new MOMLUIComponentWindow object instance, or <var>null</var> if none found
     */
    public final MOMLUIFrameLayout createWindow(final String componentName, final MOMLContext context, final MOMLUIFrameLayout frameLayout, final MOMLElement momlElement) {
        // Only the name's presence is checked; the definition's class, base and data go unused.
        // momlElement must be a WindowElement, or the cast throws.
        if (findUIComponentDef(componentName) == null) return null;

        return new MOMLUIComponentWindow(context, frameLayout, (WindowElement) momlElement);
    }

    /**
     * Register a UI component definition.
     *
     * @param className         the component class name
     * @param componentName     the component name
     * @param baseName          the base component name, or <var>null</var>
     * @param componentData     data passed to the component on initialization
     * @return <var>true</var> if the component was registered
     */
    public final boolean registerUIComponent(final String className, final String componentName, final String baseName, final Object componentData) {
        // Re-registering a name overwrites that definition in place and keeps its list position.
        // Always returns true.
        ComponentDef componentDef = findUIComponentDef(componentName);
        if (componentDef == null) {
            componentDef = new ComponentDef();
            uiComponentDefs.add(componentDef);
        }

        componentDef.name = componentName;
        componentDef.baseName = baseName;
        componentDef.className = className;
        componentDef.data = componentData;

        return true;
    }

    /**
     * Return the names of the registered UI components.
     *
     * @return the array of component names
     */
    public final String[] getComponentNames() {
        // Names come out in first-registration order, one per definition.
        final String[] componentArray = new String[uiComponentDefs.size()];

        // Get each component's name and add to the collection of names.
        for (int i = 0; i < componentArray.length; i++) {
            final ComponentDef componentDef = (ComponentDef) uiComponentDefs.get(i);
            componentArray[i] = componentDef.name;
        }

        return componentArray;
    }

    /**
     * Register an object component definition.
     *
     * @param className         the component class name
     * @param componentName     the component name
     * @param baseName          the base component name, or <var>null</var>
     * @param componentData     data passed to the component on initialization
     * @return <var>true</var> if the component was registered
     */
    public final boolean registerObjectComponent(final String className, final String componentName, final String baseName, final Object componentData) {
        // Writes to objectComponentDefs, the list createComponent searches, then adds an object in
        // every context.
        ComponentDef componentDef = findObjectComponentDef(componentName);
        if (componentDef == null) {
            componentDef = new ComponentDef();
            objectComponentDefs.add(componentDef);
        }

        componentDef.name = componentName;
        componentDef.baseName = baseName;
        componentDef.className = className;
        componentDef.data = componentData;

        // Also register the object under this name in every context.
        registerObjectInAllContexts(componentName);

        return true;
    }
}

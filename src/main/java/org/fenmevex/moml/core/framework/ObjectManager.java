package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/** A context's named script objects (the registered components and base objects). */
public class ObjectManager {
    private final MOMLContext momlContext;
    private final HashMap<String, MOMLObject> objects = new HashMap<String, MOMLObject>();

    public ObjectManager(MOMLContext momlContext) {
        this.momlContext = momlContext;
    }

    public void addObject(String name, MOMLObject object) {
        objects.put(name, object);
    }

    public void removeObject(String name) {
        objects.remove(name);
    }

    /** Null when no object has the name. */
    public MOMLObject getObject(String name) {
        return objects.get(name);
    }

    /**
     * Adds an object of the class, made with its (MOMLContext) constructor, under name, or with a
     * null name under the name of the class's API. A class that cannot be made is reported.
     */
    public void registerBaseObjectClass(String name, String className) {
        try {
            Class<?> cls = Class.forName(className);
            Object object = cls.getConstructor(MOMLContext.class).newInstance(momlContext);
            addObject(name != null ? name : ObjectApiInfo.of(cls).getName(), new MOMLObject(momlContext, object));
        } catch (Exception e) {
            momlContext.setError("object.register", e.toString(), className);
        }
    }
}

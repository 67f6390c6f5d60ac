package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLObject;

/** A context's named script objects (the registered components). */
public class ObjectManager {
    private final HashMap<String, MOMLObject> objects = new HashMap<String, MOMLObject>();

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
}

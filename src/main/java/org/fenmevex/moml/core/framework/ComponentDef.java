package org.fenmevex.moml.core.framework;

/** One registered component: its name, base name, class and registration data. */
public class ComponentDef {
    public String name;
    public String baseName;
    public String className;
    public Object data;
}

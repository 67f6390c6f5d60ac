package org.fenmevex.moml.core.framework;

/** A PARAM of a data source: its name, the script that gives its value, and the value when that gives "". */
public final class DataSourceEntry {
    public final String name;
    public final String expression;
    public final String defaultValue;

    public DataSourceEntry(String name, String expression, String defaultValue) {
        this.name = name;
        this.expression = expression;
        this.defaultValue = defaultValue;
    }
}

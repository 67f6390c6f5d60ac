package org.fenmevex.moml.core.framework;

/**
 * Layout of a function result array: status, value type name, value.
 */
public final class JniTypes {
    public static final int STATUS_OK = 1;
    public static final int RESULT_SIZE = 3;
    public static final int TYPE_INDEX = 1;
    public static final int VALUE_INDEX = 2;
}

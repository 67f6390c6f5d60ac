package org.fenmevex.moml.core.framework;

/**
 * One value of a chart series; NaN is left out.
 */
public final class DataPoint {
    public float value;

    public DataPoint(float value) {
        this.value = value;
    }
}

package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * The values of one chart series, in order.
 */
public final class DataSeries {
    public final ArrayList<DataPoint> points = new ArrayList<DataPoint>();
}

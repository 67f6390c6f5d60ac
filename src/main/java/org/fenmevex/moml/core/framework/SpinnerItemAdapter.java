/*
 * Adapts a list of texts for a MOMLUISpinner. Both the closed item and each drop-down row come
 * from the platform's ArrayAdapter and are then restyled by style() with the spinner's text colour
 * and, when it is set, its font size.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUISpinner;

/**
 * A SPINNER's texts, shown and dropped down in its text colour and font size.
 */
public final class SpinnerItemAdapter extends ArrayAdapter {
    private final MOMLUISpinner spinner;

    public SpinnerItemAdapter(MOMLUISpinner spinner, Context context, ArrayList texts) {
        super(context, android.R.layout.simple_spinner_item, texts);
        this.spinner = spinner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return style(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return style(super.getDropDownView(position, convertView, parent));
    }

    private View style(View view) {
        // The cast needs every row layout to be a bare TextView, as simple_spinner_item is.
        TextView text = (TextView) view;
        text.setTextColor(MOMLUISpinner.getTextColorValue(spinner));
        // A size of zero or less leaves the layout's own text size.
        if (MOMLUISpinner.getFontSizePx(spinner) > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, MOMLUISpinner.getFontSizePx(spinner));
        }
        return view;
    }
}

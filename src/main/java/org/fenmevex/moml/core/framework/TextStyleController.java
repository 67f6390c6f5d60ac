package org.fenmevex.moml.core.framework;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A controller for text styles
 */
public class TextStyleController {

    private ControlHost host;

    private int textColor = Color.BLACK;

    private int pressedTextColor = Color.WHITE;

    public TextStyleController(ControlHost host) {
        this.host = host;
    }

    private void applyTextColors(){
        final TextView view = getTextView();

        if (view == null) {
            return;
        }

        ColorStateList colorStateList;
        // A pressed color of white means "no pressed color": only one state is built, so a caller
        // who explicitly picks white as the pressed color gets the same result as "auto".
        if(pressedTextColor == Color.WHITE){
            colorStateList = new ColorStateList(
                    new int[][] {
                            new int[]{}
                    },
                    new int[] {
                            textColor
                    }
            );
        }else{
            // ColorStateList uses the first entry whose state set matches. The empty set matches
            // every state, so it has to stay last or the pressed color would never show.
            colorStateList = new ColorStateList(
                    new int[][] {
                            new int[]{ android.R.attr.state_pressed, -android.R.attr.state_focused },
                            new int[]{}
                    },
                    new int[] {
                            pressedTextColor,
                            textColor
                    }
            );
        }

        view.setTextColor(colorStateList);
    }

    /**
     * Returns null when the host's control view is not a TextView. Callers then do nothing.
     */
    public TextView getTextView() {
        final View ctrlView = host.getCtrlView();

        if (ctrlView instanceof TextView) {
            return (TextView) ctrlView;
        }

        return null;
    }

    /*
     * Sets the color of the text in this component to {@code color}.
     */
    public final void setTextColor(String color) {
        int colorValue = MOMLColor.parseColor(color);

        // INVALID is what parseColor returns for an unparsable color
        if (colorValue == MOMLColor.INVALID) return;

        this.textColor = colorValue;
        applyTextColors();

        // The attribute is recorded only after a successful parse. Unparsable input leaves both
        // the color and the attribute unchanged.
        host.setAttrValue("textColor", color);
    }

    /*
     * Set pressed text color
     */
    public final void setPressedTextColor(String color){
        int colorValue = MOMLColor.parseColor(color);

        if (colorValue != MOMLColor.INVALID) {
            this.pressedTextColor = colorValue;

            host.setAttrValue("pressedTextColor", color);
        }else{
            // Unparsable input resets to white, the "no pressed color" marker, and records the
            // attribute as "auto".
            this.pressedTextColor = Color.WHITE;

            host.setAttrValue("pressedTextColor", "auto");
        }
        applyTextColors();
    }
    /**
     * Sets the font of the text in this component to a font defined by
     * {@code fontName} or its substitute.
     *
     * @param fontName the font to use for the text displayed in this
     * component.
     */
    public final void setFont(String fontName) {
        final TextView view = getTextView();
        if (view == null) {
            return;
        }

        if (!MOMLMisc.isNotEmpty(fontName)) return;

        Typeface curFont = view.getTypeface();
        int fontStyle = Typeface.NORMAL;

        // Keeps the current bold or italic style on whichever typeface replaces it.
        if(curFont != null) fontStyle = curFont.getStyle();

        final char separator = '|';

        //If font name does not contain separator, then use ',' as a separator, otherwise use '|'
        String[] fontNames = fontName.split(fontName.indexOf(separator) < 0?",":"\\|");
        // Example: "a.ttf|b,c" gives ["a.ttf", "b,c"], while "a,b" gives ["a", "b"].
        int len = fontNames.length;

        for(int i = 0; i < len; i++){
            String fName = fontNames[i];

            String lowerName = fName.toLowerCase(Locale.US);

            // Font files are resolved against the element's relative path and then mapped to a
            // resource path. Other names go to the font manager unchanged.
            if(lowerName.endsWith(".ttf") || lowerName.endsWith(".otf")){
                String resFile = org.fenmevex.moml.framework.util.MOMLMisc.resolveUrl(host.uiElement.getRelativePath(), fName);
                fName = host.getMomlContext().getResFileManager().calculateResPath(resFile);
            }

            Typeface typeface = host.getMomlContext().getFontManager().getTypeface(fName, fontStyle);

            // Candidates are tried in order. Names that load nothing are skipped, and the first
            // typeface that loads is applied unless it is the one already shown.
            if(typeface != null){
                if(typeface != curFont) {
                    view.setTypeface(typeface);
                }
                break;
            }
        }
    }
}

package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The base of every control: its element's attributes, layout "x,y,w,h" (each a number, a
 * {script} or auto), visibility, background, events and the FUNCTIONs its element declares.
 */
public class ControlHost extends MOMLUIFrameLayout {
    public WindowElement uiElement;
    protected final MOMLContext momlContext;
    protected View ctrlView;
    private final MOMLUIObject uiObject;
    private final HashMap<String, FunctionTable> functions = new HashMap<String, FunctionTable>();
    private GestureDetector gestureDetector;
    protected boolean isInitialUpdated;
    /** The data source the control is bound to; null for none. */
    protected String dataSourceId;

    public ControlHost(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element) {
        super(context.getMomlView().getContext());
        momlContext = context;
        uiElement = element;
        superView = parent;
        String elementId = element.getAttrValue("id");
        id = elementId == null ? "" : elementId;
        uiObject = new MOMLUIObject(context, this);
        CallContext declared = new CallContext(this);
        for (MOMLElement child : element.getChilds()) {
            if (child.getName().equals("FUNCTION")) {
                functions.put(child.getAttrValue("name"), new FunctionTable(child));
                for (MOMLElement item : child.getChilds()) {
                    ((MomlElement) item).setCallContext(declared);
                }
            }
        }
    }

    public MOMLContext getMomlContext() {
        return momlContext;
    }

    public Context getWindowContext() {
        return getContext();
    }

    public MOMLUIObject getUIObject() {
        return uiObject;
    }

    public View getCtrlView() {
        return ctrlView;
    }

    /** Null when the function is not declared on this control. */
    public FunctionTable getFunction(String name) {
        return functions.get(name);
    }

    /** The element's value, else the default. */
    public String getAttrValue(String name) {
        String value = uiElement.getAttrValue(name);
        return value != null ? value : getDefaultAttrValue(name);
    }

    /** The theme's value for the element's tag; null without one. */
    protected String getDefaultAttrValue(String name) {
        Theme theme = momlContext.getEngine().getTheme();
        return theme == null ? null : theme.getValue(uiElement.getName(), name);
    }

    public void setAttrValue(String name, String value) {
        uiElement.addAttr(name, value);
    }

    /** The attribute's value with its {script} evaluated, kept as the attribute's value from then on. */
    protected String parseLayoutAttrScript(String name) {
        String value = getAttrScriptResult(name);
        if (value != null) {
            setAttrValue(name, value);
        }
        return value;
    }

    /** The value with a {script} in it replaced by the script's result. */
    private String evaluateScriptIn(String value) {
        if (value == null) {
            return null;
        }
        int start = value.indexOf('{');
        int end = value.lastIndexOf('}');
        if (start < 0 || end < start) {
            return value;
        }
        String result = ScriptEvaluator.evaluate(new CallContext(this), value.substring(start + 1, end));
        return value.substring(0, start) + result + value.substring(end + 1);
    }

    public void addChildView(MOMLUIFrameLayout child) {
        childViews.add(child);
        addView(child);
    }

    /** Applies the element's attributes to the view. */
    protected void setMOMLAttribute() {
        String bgColor = getAttrValue("bgColor");
        if (bgColor != null && MOMLColor.isColor(bgColor)) {
            setBackgroundColor(MOMLColor.parseColor(bgColor));
        }
        setVisible(getAttrValue("visible"));
        setTouchListener(ctrlView != null ? ctrlView : this);
    }

    private boolean hasAnyAttr(String... names) {
        for (String name : names) {
            if (getAttrValue(name) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the control to the data source with that id (none for an empty value); the XPath
     * context is then the source's first row.
     */
    public void setDataSource(CallContext context, String value) {
        _setDataSourceInternal(context, value);
        if (dataSourceId != null) {
            new XpathManager().xpathSaveDataSource(momlContext.getId(), dataSourceId, 0);
        }
    }

    protected void _setDataSourceInternal(CallContext context, String value) {
        dataSourceId = MOMLMisc.isNotEmpty(value) ? value : null;
    }

    /** The view that scripts reach as name[index...]; none here. */
    protected MOMLUIFrameLayout getArrayUIView(String name, List index) {
        return null;
    }

    /** Once the whole page is built: this control, then its children, then onCreate. */
    public void initialUpdate() {
        onInitialUpdate();
        requestImageLoading();
        for (Object child : childViews) {
            ((ControlHost) child).initialUpdate();
        }
        isInitialUpdated = true;
        fireEvent("onCreate");
    }

    /** When the page goes away: the children, then this control, get onDestroy. */
    public void destroyView() {
        for (Object child : childViews) {
            ((ControlHost) child).destroyView();
        }
        imgCache.release();
        fireEvent("onDestroy");
    }

    protected void onInitialUpdate() {
    }

    /**
     * Lays this control out in its parent from the layout attribute, then its children. Without a
     * layout the control fills its parent.
     */
    public void updateLayoutMOMLAttribute() {
        String[] parts = MOMLMisc.parseFourValues(getAttrValue("layout"));
        for (int i = 0; i < 4; i++) {
            String value = parts == null ? null : evaluateScriptIn(parts[i].trim());
            if (value == null || value.equals("auto")) {
                ctrlLayoutValues[i] = i < 2 ? 0 : (parts == null ? getParentSize(i) : -1);
            } else {
                ctrlLayoutValues[i] = (float) MOMLMisc.parseDoubleLenient(value);
            }
        }
        for (int i = 2; i < 4; i++) {
            float autoSize = ctrlLayoutValues[i] < 0 ? getMOMLAutoSize(i) : -1;
            if (autoSize >= 0) {
                ctrlLayoutValues[i] = autoSize;
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toPixels(ctrlLayoutValues[2], getParentWidthRatio()), toPixels(ctrlLayoutValues[3], getParentHeightRatio()));
        params.leftMargin = toPixels(ctrlLayoutValues[0], getParentWidthRatio());
        params.topMargin = toPixels(ctrlLayoutValues[1], getParentHeightRatio());
        setLayoutParams(params);
        for (Object child : childViews) {
            ((ControlHost) child).updateLayoutMOMLAttribute();
        }
    }

    private static int toPixels(float value, float ratio) {
        return value < 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : Math.round(value * ratio);
    }

    /** Width (2) or height (3) of the parent in layout units; the MOML view's for the root. */
    float getParentSize(int index) {
        if (superView != null) {
            return superView.ctrlLayoutValues[index];
        }
        View host = momlContext.getMomlView();
        return index == 2 ? host.getWidth() / getParentWidthRatio() : host.getHeight() / getParentHeightRatio();
    }

    public float getMOMLWidth(CallContext context) {
        return ctrlLayoutValues[2];
    }

    public float getMOMLHeight(CallContext context) {
        return ctrlLayoutValues[3];
    }

    public String getVisible() {
        return MOMLMisc.boolToString(getVisibility() == VISIBLE);
    }

    /**
     * Hidden only by a false value; null leaves the control shown. Once the page is built, a change
     * raises onShow or onHide.
     */
    public void setVisible(String value) {
        if (value != null) {
            setAttrValue("visible", value);
            int visibility = MOMLMisc.isTruthy(evaluateScriptIn(value)) ? VISIBLE : GONE;
            if (visibility != getVisibility()) {
                if (startVisibilityEffect(visibility, value)) {
                    return;
                }
                setPreVisibility(this, visibility, visibility, visibility);
                setVisibility(visibility);
                if (isInitialUpdated) {
                    fireEvent(visibility == VISIBLE ? "onShow" : "onHide");
                }
            }
        }
    }

    /**
     * Raises an event: the handlers added for this control's id get it first; unless one returns
     * "true", the control's script for the event runs.
     */
    public void fireEvent(String eventName) {
        fireEventWithScript(eventName, getAttrValue(eventName));
    }

    void fireEventWithScript(String eventName, String script) {
        String handled = momlContext.getEngine().dispatchUIEvent(uiObject, id, eventName);
        if (!"true".equals(handled) && MOMLMisc.isNotEmpty(script)) {
            runAction(script);
        }
    }

    void runAction(String script) {
        ScriptEvaluator.evaluate(new CallContext(this), script);
    }

    /** The control's images: its handle into the image cache, and its default and pressed images. */
    protected final ImageTarget imgCache = new ImageTarget(this);
    protected Drawable defaultDw;
    protected Drawable pressedDw;

    /** The view that shows the control's image: its control view, else the control itself. */
    public View getImgView() {
        return ctrlView != null ? ctrlView : this;
    }

    /** Once the page is built: the images named by defaultImg and pressedImg. */
    protected void requestImageLoading() {
        setDefaultImg(getAttrValue("defaultImg"));
        requestImage("pressedImg", getAttrValue("pressedImg"));
    }

    /** Shows value, an image URL or a #colour, as the control's image. */
    public void setDefaultImg(String value) {
        if (value != null) {
            setAttrValue("defaultImg", value);
        }
        requestImage("defaultImg", value);
    }

    /**
     * An image for key goes to updateImage: a #colour at once as a ColorDrawable, a URL (relative to
     * the page) once loaded, at most the control's size. Nothing for no value.
     */
    private void requestImage(String key, String value) {
        value = evaluateScriptIn(value);
        if (!MOMLMisc.isNotEmpty(value)) {
            return;
        }
        if (value.charAt(0) == '#') {
            updateImage(key, new ColorDrawable(MOMLColor.parseColor(value)), value);
            return;
        }
        DisplayMetrics screen = getResources().getDisplayMetrics();
        int width = Math.round(ctrlLayoutValues[2] * getParentWidthRatio());
        int height = Math.round(ctrlLayoutValues[3] * getParentHeightRatio());
        imgCache.requestImage(momlContext, MOMLMisc.resolveUrl(uiElement.getRelativePath(), value), key,
                width > 0 ? width : screen.widthPixels, height > 0 ? height : screen.heightPixels, "SHOW");
    }

    /**
     * An image arrived for key (null: it went away); path is where it came from. The default image
     * becomes the image view's background.
     */
    public void updateImage(String key, Drawable drawable, String path) {
        preUpdateImage(key, drawable);
        if (key.equals("defaultImg")) {
            getImgView().setBackgroundDrawable(defaultDw);
        }
        postUpdateImage(key, path);
    }

    /** Keeps the image: defaultImg's as defaultDw, and as pressedDw too without a pressedImg; pressedImg's as pressedDw. */
    protected void preUpdateImage(String key, Drawable drawable) {
        if (key.equals("defaultImg")) {
            defaultDw = drawable;
            if (!MOMLMisc.isNotEmpty(getAttrValue("pressedImg"))) {
                pressedDw = drawable;
            }
        } else if (key.equals("pressedImg")) {
            pressedDw = drawable;
        }
    }

    /** The control is drawn again with its new image. */
    protected void postUpdateImage(String key, String path) {
        invalidate();
    }

    /** A bitmap with the corners roundRect names (all four without it) rounded by roundValue dp; any other image as it is. */
    protected Drawable roundCornerImage(Drawable drawable) {
        String radius = getAttrValue("roundValue");
        if (!(drawable instanceof BitmapDrawable) || !MOMLMisc.isNotEmpty(radius)) {
            return drawable;
        }
        String corners = getAttrValue("roundRect");
        return new BitmapFilter(getWindowContext()).filterDrawable(drawable, radius,
                corners != null ? corners.split(",") : new String[] {"true", "true", "true", "true"}, null);
    }

    /** Touches on view raise the control's click and gesture events; a control that is a click listener hears its clicks. */
    protected void setTouchListener(View view) {
        if (getAttrValue("onClick") != null || view.isClickable()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ControlHost.this instanceof OnClickListener) {
                        ((OnClickListener) ControlHost.this).onClick(v);
                    }
                    fireEvent("onClick");
                }
            });
        }
        if (hasAnyAttr("onDoubleClick", "onTouchIn", "onFlickLeft", "onFlickRight", "onFlickUp", "onFlickDown")) {
            gestureDetector = new GestureDetector(getContext(), new GestureHandler(this));
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A clickable view still gets the events for its click.
                    return gestureDetector.onTouchEvent(event) && !v.isClickable();
                }
            });
        }
    }

    /** The touch events the element has scripts for: 1 onClick, 2 a gesture, 4 none. */
    protected int getFunctionCallType() {
        int type = getAttrValue("onClick") != null ? 1 : 0;
        if (hasAnyAttr("onDoubleClick", "onTouchIn", "onFlickLeft", "onFlickRight", "onFlickUp", "onFlickDown")) {
            type |= 2;
        }
        return type == 0 ? 4 : type;
    }

    /** x, y, width and height as last laid out, in layout units. */
    protected float[] getMomlUpdateLayoutValues() {
        return ctrlLayoutValues;
    }

    /** Which sizes are auto in the layout: 1 the width, 2 the height, 3 both; 0 none. */
    protected int getAutoSizeMode() {
        String[] parts = MOMLMisc.parseFourValues(getAttrValue("layout"));
        if (parts == null) {
            return 0;
        }
        return (parts[2].trim().equals("auto") ? 1 : 0) | (parts[3].trim().equals("auto") ? 2 : 0);
    }

    /** The size an auto width (2) or height (3) takes from the content; negative for none. */
    public float getMOMLAutoSize(int dimension) {
        return -1;
    }

    /** Lays the control out again. */
    protected void invalidateMomlLayout() {
        updateLayoutMOMLAttribute();
    }

    /** After a new image: a control with an auto size is laid out again to fit it. */
    protected void initAutoWidthHeight(View view) {
        if (getAutoSizeMode() != 0) {
            invalidateMomlLayout();
        }
    }

    /** The attribute's value with its {script} evaluated. */
    public String getAttrScriptResult(String name) {
        return evaluateScriptIn(getAttrValue(name));
    }

    /** Hook before the control's visibility changes. */
    protected void preVisibility(ControlHost sender, int visibility, int windowVisibility, int parentVisibility) {
    }

    /**
     * Before sender is shown or hidden, it and every control inside it hear the visibilities it goes
     * to (setVisible and the show/hide effects pass the new one three times; VISIBLE is 0).
     */
    public void setPreVisibility(ControlHost sender, int visibility, int windowVisibility, int parentVisibility) {
        preVisibility(sender, visibility, windowVisibility, parentVisibility);
        for (Object child : childViews) {
            ((ControlHost) child).setPreVisibility(sender, visibility, windowVisibility, parentVisibility);
        }
    }

    /** Hook of a control whose rows are built from data: child, in row id, changes visibility. */
    protected void notifyChildPreVisibility(int id, ControlHost child, int type, int depth) {
    }

    /** The data source and row of the list row the control is built in; null and -1 outside rows. */
    protected String parentDataSourceId;
    protected int parentDataSourcePos = -1;

    public void setParentDataSourceInfo(String parentDataSourceId, int parentDataSourcePos) {
        this.parentDataSourceId = parentDataSourceId;
        this.parentDataSourcePos = parentDataSourcePos;
    }

    /** The attributes join the element's, replacing those of the same name. */
    public void setLayoutAttrs(HashMap attrs) {
        for (Object name : attrs.keySet()) {
            setAttrValue((String) name, (String) attrs.get(name));
        }
    }

    /**
     * Builds the controls of element's children (FUNCTIONs and DATASOURCEs are the control's own,
     * not views) inside this one: each is laid out, then gets its own children.
     */
    public void setChildElement(WindowElement element, String parentDataSourceId, int parentDataSourcePos) {
        for (int i = 0; i < element.getItemSize(); i++) {
            Object child = element.getItem(i);
            String name = ((MOMLElement) child).getName();
            if (child instanceof WindowElement && !name.equals("FUNCTION") && !name.equals("DATASOURCE")) {
                MOMLUIFrameLayout childView = ((WindowElement) child).createLayout(momlContext, this);
                if (childView != null) {
                    addChildView(childView);
                    ((ControlHost) childView).updateLayoutMOMLAttribute();
                    ((ControlHost) childView).setChildElement((WindowElement) child, parentDataSourceId, parentDataSourcePos);
                }
            }
        }
    }

    /** A deprecated attribute's value is taken under its new name, unless the new one is set. */
    protected void copyDeprecatedAttr(String oldName, String newName) {
        String value = uiElement.getAttrValue(oldName);
        if (value != null && uiElement.getAttrValue(newName) == null) {
            setAttrValue(newName, value);
        }
    }

    /** Part idx of the layout (2 the width, 3 the height) as written; auto without a layout. */
    public String getLayoutValueStr(int idx) {
        String[] parts = MOMLMisc.parseFourValues(getAttrValue("layout"));
        return parts == null ? "auto" : parts[idx].trim();
    }

    /** The padding attribute's value for side, in layout units ("left,top,right,bottom"); 0 without one. */
    public float getLayoutPadding(ScreenSide side) {
        String[] parts = MOMLMisc.parseFourValues(getAttrValue("padding"));
        return parts == null ? 0 : (float) MOMLMisc.parseDoubleLenient(evaluateScriptIn(parts[side.ordinal()].trim()));
    }

    /**
     * Takes the control away for good: the controls inside it first, then it gets onDestroy and
     * leaves its parent.
     */
    public void remove() {
        for (Object child : new ArrayList<Object>(childViews)) {
            ((ControlHost) child).remove();
        }
        destroyView();
        if (superView != null) {
            superView.childViews.remove(this);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** For each event, the script added for it and the context it runs in; a later one replaces it. */
    private final HashMap<String, String> eventScripts = new HashMap<String, String>();
    private final HashMap<String, CallContext> eventContexts = new HashMap<String, CallContext>();

    public void addEventListener(CallContext context, String eventName, String script) {
        eventScripts.put(eventName, script);
        eventContexts.put(eventName, context);
    }

    /**
     * Runs the script added for the event: a function reference gets the values of the name/value
     * list as its arguments. False when the event has no script.
     */
    public boolean dispatchEvent(String eventName, ArrayList<String> nameValuePairs) {
        String script = eventScripts.get(eventName);
        if (!MOMLMisc.isNotEmpty(script)) {
            return false;
        }
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 1; i < nameValuePairs.size(); i += 2) {
            values.add(nameValuePairs.get(i));
        }
        MOMLHelper.runFunction(eventContexts.get(eventName), script, values.toArray());
        return true;
    }

    /**
     * Once the page is built, a control with a transition ("fade", "slide:ms,direction") shown in its
     * parent is shown or hidden by that effect, which applies the visibility at its start or end
     * (VisibilityAnimationListener); false when there is no effect to run.
     */
    private boolean startVisibilityEffect(int visibility, String value) {
        String transition = getAttrValue("transition");
        if (!isInitialUpdated || !MOMLMisc.isNotEmpty(transition) || !(getParent() instanceof FrameLayout) || !((View) getParent()).isShown()) {
            return false;
        }
        ViewEffectEngine.addActiveView(this);
        ViewEffectEngine.applyEffect(getContext(), momlContext.getMomlView(), (FrameLayout) getParent(), this, visibility == VISIBLE,
                TransitionParser.getEffectName(transition), TransitionParser.getDuration(transition), TransitionParser.getDirection(transition),
                new VisibilityAnimationListener(this).configure(visibility, value, false));
        return true;
    }

    /** The end of a show/hide effect: the control takes the visibility of visible and hears onShow or onHide. */
    static void updateVisibleState(ControlHost view, String visible) {
        int visibility = MOMLMisc.isTruthy(view.evaluateScriptIn(visible)) ? VISIBLE : GONE;
        view.setVisibility(visibility);
        view.fireEvent(visibility == VISIBLE ? "onShow" : "onHide");
    }

    private static ObjectApiInfo objApiInfo;

    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo("CONTROL", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
            objApiInfo.registerProperty("visible", null, "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("width", "MOMLWidth", "1.0.0", "1.0.0", "");
            objApiInfo.registerProperty("height", "MOMLHeight", "1.0.0", "1.0.0", "");
            objApiInfo.registerMethod("fireEvent", null, 1, "1.0.0", "1.0.0", "");
        }
        return objApiInfo;
    }
}

package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Xml;
import android.view.KeyEvent;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.dev.core.MOMLDev;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;
import org.fenmevex.moml.framework.pub.object.MOMLDevice;
import org.fenmevex.moml.framework.pub.object.MOMLRes;
import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;
import org.fenmevex.moml.framework.pub.ui.MOMLUIBase64Image;
import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;
import org.fenmevex.moml.framework.pub.object.appLauncher.AppLauncher;
import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.ui.MOMLUIButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIImage;
import org.fenmevex.moml.framework.pub.ui.MOMLUILabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUIShapeButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIShapeImage;
import org.fenmevex.moml.framework.pub.ui.MOMLUIShapeLabel;
import org.fenmevex.moml.framework.pub.ui.MOMLUISrcViewButton;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;
import org.fenmevex.moml.framework.pub.ui.MOMLUISpinner;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;
import org.fenmevex.moml.framework.pub.ui.MOMLUISeekBar;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.MOMLWebKit;

/**
 * Runs a MOML application in a MOMLView: reads the descriptor and its pages (XML, fetched off the
 * main thread), builds the page's controls and keeps the context they run in. Until a page is
 * shown the root is an empty window with id "root".
 */
public class MOMLEngine {
    private final MOMLView momlView;
    private MOMLContext context;
    private MOMLUIContainer rootContainer;
    private MOMLApplication application;
    private Theme theme;
    private final MOMLRes res = new MOMLRes();
    private final HashMap<String, ArrayList<MOMLUIObjectHandler>> handlers = new HashMap<String, ArrayList<MOMLUIObjectHandler>>();

    public MOMLEngine(MOMLView momlView) {
        this.momlView = momlView;
    }

    public void initialize(Context androidContext) {
        context = new MOMLContext(this, momlView);
        MOMLContextManager.getInstance().addMomlContext(context);
        UiUpdateLock uiManager = context.getUIManager();
        uiManager.registerElementClass("WINDOW", MOMLUIWindow.class.getName());
        uiManager.registerElementClass("CONTAINER", MOMLUIContainer.class.getName());
        uiManager.registerElementClass("LABEL", MOMLUILabel.class.getName());
        uiManager.registerElementClass("BUTTON", MOMLUIButton.class.getName());
        uiManager.registerElementClass("IMAGE", MOMLUIImage.class.getName());
        uiManager.registerElementClass("SHAPEIMAGE", MOMLUIShapeImage.class.getName());
        uiManager.registerElementClass("SHAPEBUTTON", MOMLUIShapeButton.class.getName());
        uiManager.registerElementClass("SHAPELABEL", MOMLUIShapeLabel.class.getName());
        uiManager.registerElementClass("BASE64IMAGE", MOMLUIBase64Image.class.getName());
        uiManager.registerElementClass("SRCVIEWBUTTON", MOMLUISrcViewButton.class.getName());
        uiManager.registerElementClass("LIST", MOMLUIList.class.getName());
        uiManager.registerElementClass("LIST2", MOMLUIList2.class.getName());
        uiManager.registerElementClass("SPINNER", MOMLUISpinner.class.getName());
        uiManager.registerElementClass("GALLERY", MOMLUIGallery.class.getName());
        uiManager.registerElementClass("SLIDER", MOMLUISeekBar.class.getName());
        uiManager.registerElementClass("CAMERA", MOMLUICamera.class.getName());
        uiManager.registerElementClass("ACCELHOLEIN", MOMLUIAccelHoleIn.class.getName());
        registerBaseObjects();
        showPage(blank());
    }

    private static WindowElement blank() {
        WindowElement empty = new WindowElement();
        empty.setName("WINDOW");
        empty.addAttr("id", "root");
        return empty;
    }

    /** No licence is held by this build, so no check passes. */
    public static String checkLicense() {
        return "false";
    }

    /**
     * Reads the descriptor, its theme and its start page, then shows the page.
     */
    public void loadApplication(final String appUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MOMLApplication app = new MOMLApplication(appUrl, read(appUrl));
                    final Theme appTheme = readTheme(app);
                    final MOMLElement page = read(app.getStartUrl());
                    context.mainUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            useApplication(app);
                            theme = appTheme;
                            showPage((WindowElement) page);
                        }
                    });
                } catch (Exception e) {
                    context.setError("application.load", e.toString(), appUrl);
                }
            }
        }).start();
    }

    public void loadUrl(final String pageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MOMLElement page = read(pageUrl);
                    context.mainUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPage((WindowElement) page);
                        }
                    });
                } catch (Exception e) {
                    context.setError("page.load", e.toString(), pageUrl);
                }
            }
        }).start();
    }

    /**
     * Parses a document. Elements inside a FUNCTION are function items; all others become views.
     */
    private MOMLElement read(String url) throws Exception {
        InputStream input = context.getResFileManager().getResource(url);
        if (input == null) {
            throw new IOException("Cannot open " + url);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, null);
            ArrayDeque<MOMLElement> open = new ArrayDeque<MOMLElement>();
            MOMLElement root = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    MOMLElement parent = open.peek();
                    boolean item = parent instanceof MomlElement || (parent != null && parent.getName().equals("FUNCTION"));
                    MOMLElement element = item ? new MomlElement() : new WindowElement();
                    element.setName(parser.getName());
                    element.setDocumentId(url);
                    element.setSrcFileInfo(url, parser.getLineNumber(), parser.getColumnNumber());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.addAttr(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (parent == null) {
                        root = element;
                    } else {
                        parent.addChild(element);
                    }
                    open.push(element);
                } else if (event == XmlPullParser.TEXT && !open.isEmpty() && parser.getText().trim().length() > 0 && open.peek().getAttrValue("text") == null) {
                    open.peek().addAttr("text", parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
            return root;
        } finally {
            input.close();
        }
    }

    /** The theme named by the application, relative to its descriptor; one with no defaults without a name. */
    private Theme readTheme(MOMLApplication app) throws Exception {
        String url = app.getThemeUrl();
        return new Theme(MOMLMisc.isNotEmpty(url) ? read(MOMLMisc.resolveUrl(app.getBaseUrl(), url)) : null);
    }

    /** Replaces the shown page: builds its controls, lays them out, then their initial update. */
    private void showPage(WindowElement page) {
        MOMLUIFrameLayout root = page.createLayout(context, null);
        if (!(root instanceof MOMLUIContainer)) {
            context.setError("page.root", "A page's root must be a WINDOW", page.getDocumentId());
            return;
        }
        ((MOMLUIContainer) root).setChildElement(page, null, -1);
        if (rootContainer != null) {
            rootContainer.remove();
        }
        rootContainer = (MOMLUIContainer) root;
        momlView.addView(rootContainer);
        rootContainer.updateLayoutMOMLAttribute();
        rootContainer.initialUpdate();
    }

    /**
     * Tells the handlers added for id of an event; "true" when one of them handled it.
     */
    String dispatchUIEvent(MOMLUIObject object, String id, String eventName, String... params) {
        ArrayList<MOMLUIObjectHandler> list = handlers.get(id);
        if (list != null) {
            for (MOMLUIObjectHandler handler : list) {
                if ("true".equals(handler.onEvent(object, eventName, params))) {
                    return "true";
                }
            }
        }
        return null;
    }

    public void addUIObjectHandler(String typeTag, MOMLUIObjectHandler handler) {
        if (!handlers.containsKey(typeTag)) {
            handlers.put(typeTag, new ArrayList<MOMLUIObjectHandler>());
        }
        handlers.get(typeTag).add(handler);
    }

    public void addMOMLResMap(HashMap resMap) {
        res.putAll(resMap);
    }

    public MOMLObject findBaseObject(String name) {
        return context.getObjectManager().getObject(name);
    }

    public MOMLUIObject findUIObject(String name) {
        MOMLUIFrameLayout view = context.getUIManager().findElementById(name);
        return view instanceof ControlHost ? ((ControlHost) view).getUIObject() : null;
    }

    public MOMLApplication getMOMLApplicationInfo() {
        return application;
    }

    public void setMOMLApplicationInfo(MOMLApplication application) {
        useApplication(application);
        reloadTheme();
    }

    /** Scripts reach the application as "application"; its strings join the resources. */
    private void useApplication(MOMLApplication app) {
        application = app;
        app.attach(this);
        context.getObjectManager().addObject("application", new MOMLObject(context, app));
        res.putAll(app.getStrings());
        applyOrientation();
    }

    public MOMLView getMomlView() {
        return momlView;
    }

    /**
     * Where the application allows orientations, an activity in one it does not allow is turned to
     * the other.
     */
    private void applyOrientation() {
        OrientationConfigManager orientations = application == null ? null : application.getOrientationConfig();
        if (orientations == null || !(momlView.getContext() instanceof Activity)) {
            return;
        }
        Orientation current = momlView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        if (orientations.resolveOrientation(current) != current) {
            ((Activity) momlView.getContext()).setRequestedOrientation(current == Orientation.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The page is closed, leaving the view empty; with finishHost the activity showing it finishes too. */
    public void terminate(boolean finishHost) {
        showPage(blank());
        if (finishHost && momlView.getContext() instanceof Activity) {
            ((Activity) momlView.getContext()).finish();
        }
    }

    public MOMLRes getMOMLRes() {
        return res;
    }

    public MOMLUIObject getRoot() {
        return rootContainer.getUIObject();
    }

    public MOMLUIContainer getRootContainer() {
        return rootContainer;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Reads the application's theme and the current page off the main thread, then shows the page
     * anew with the theme.
     */
    public void reloadTheme() {
        final String pageUrl = rootContainer.uiElement.getDocumentId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Theme appTheme = readTheme(application);
                    final MOMLElement page = pageUrl == null ? blank() : read(pageUrl);
                    context.mainUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            theme = appTheme;
                            showPage((WindowElement) page);
                        }
                    });
                } catch (Exception e) {
                    context.setError("theme.load", e.toString(), application.getThemeUrl());
                }
            }
        }).start();
    }

    public void handleConfigurationChanged() {
        applyOrientation();
        relayout();
    }

    public void handleDetachedFromWindow() {
        rootContainer.destroyView();
        MOMLContextManager.getInstance().removeMomlContext(context);
    }

    public void handleLayout(boolean changed) {
        if (changed) {
            relayout();
        }
    }

    /**
     * After the view's size changed, as the page's layout values may depend on it; held while a
     * command block runs.
     */
    private void relayout() {
        context.getUIManager().post(new Runnable() {
            @Override
            public void run() {
                rootContainer.updateLayoutMOMLAttribute();
            }
        });
    }

    /** The root gets onShow when the view's activity comes to the front, onHide when it leaves. */
    public void onActivate(boolean on) {
        rootContainer.fireEvent(on ? "onShow" : "onHide");
    }

    /** The root gets onUserLeaveHint when the user sends the activity away. */
    public void userLeaveHint(boolean on) {
        if (on) {
            rootContainer.fireEvent("onUserLeaveHint");
        }
    }

    /**
     * A key press goes to the root's onKeyDown handlers, then to its onKeyDown script (a function
     * reference is called with the key code); handled when one of them gives true. Back then goes back
     * through the action history.
     */
    public boolean relayKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        String code = String.valueOf(keyCode);
        return "true".equals(dispatchUIEvent(getRoot(), rootContainer.id, "onKeyDown", code))
                || MOMLMisc.isTruthy(MOMLHelper.runFunction(getRoot(), rootContainer.getAttrValue("onKeyDown"), code))
                || keyCode == KeyEvent.KEYCODE_BACK && context.getActionHistoryManager().goBack();
    }

    /** Object components are the registry's objectComponentDefs, which registerObjectComponent fills. */
    public boolean registerObjectComponent(String className, String name, String baseName, Object userObj) {
        return context.getComponentRegistry().registerObjectComponent(className, name, baseName, userObj);
    }

    /** UI components are the registry's uiComponentDefs, which its registerUIComponent fills. */
    public boolean registerUIComponent(String className, String name, String baseName, Object userObj) {
        return context.getComponentRegistry().registerUIComponent(className, name, baseName, userObj);
    }

    /** Scripts of every context lose the object; false when no such component was registered. */
    public boolean unregisterObjectComponent(String name) {
        for (Object other : MOMLContextManager.getInstance().getMomlContextList()) {
            ((MOMLContext) other).getObjectManager().removeObject(name);
        }
        return context.getComponentRegistry().unregisterObjectComponent(name);
    }

    /** Tags with the name make no component afterwards; false when none was registered. */
    public boolean unregisterUIComponent(String name) {
        return context.getComponentRegistry().unregisterUIComponent(name);
    }

    /** Scripts reach each base object by the name of its class's API. */
    private void registerBaseObjects() {
        ObjectManager objects = context.getObjectManager();
        objects.registerBaseObjectClass(null, Http.class.getName());
        objects.registerBaseObjectClass(null, MOMLDevice.class.getName());
        objects.registerBaseObjectClass(null, MOMLGpsDevice.class.getName());
        objects.registerBaseObjectClass(null, MOMLAudioRecord.class.getName());
        objects.registerBaseObjectClass(null, AppLauncher.class.getName());
        MOMLDev.init(momlView);
        MOMLWebKit.init(momlView);
    }
}

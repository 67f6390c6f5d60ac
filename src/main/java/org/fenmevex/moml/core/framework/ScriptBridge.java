package org.fenmevex.moml.core.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Lets scripts reach a Java object: methods and properties by the names its ObjectApiInfo
 * registers, attributes by name. A component window answers with its component's API first, then
 * with its own. Values cross as strings: arguments are converted to the parameter types (int,
 * long, float, double, boolean, String; a first CallContext parameter is passed the caller's), and
 * results back to text.
 */
public class ScriptBridge {
    private final MOMLContext momlContext;
    private final Object target;

    public ScriptBridge(MOMLContext momlContext, Object target) {
        this.momlContext = momlContext;
        this.target = target;
    }

    /** The objects that answer, each with its API, in the order they are asked. */
    private Object[] receivers() {
        if (target instanceof MOMLObjectComponent) {
            MOMLComponent component = ((MOMLObjectComponent) target).getComponent();
            return component == null ? new Object[0] : new Object[] {component, component.getObjectApiInfo()};
        }
        if (target instanceof MOMLUIComponentWindow) {
            MOMLComponent component = ((MOMLUIComponentWindow) target).getComponent();
            return new Object[] {component, component.getObjectApiInfo(), target, ObjectApiInfo.of(target.getClass())};
        }
        return target == null ? new Object[0] : new Object[] {target, ObjectApiInfo.of(target.getClass())};
    }

    private CallContext ownContext() {
        return new CallContext(target instanceof MOMLUIFrameLayout ? (MOMLUIFrameLayout) target : null);
    }

    /** Java values as the text a script sees. */
    public static String[] toTextArgs(Object[] params) {
        String[] args = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = String.valueOf(params[i]);
        }
        return args;
    }

    public Object callFunction(String name, Object[] params) {
        return callFunction(ownContext(), name, toTextArgs(params));
    }

    /**
     * The first receiver, with the Java name behind name, that registers it: as a method with
     * argCount arguments, or (argCount -1) as a property. Null when none does.
     */
    private Object[] find(String name, int argCount) {
        Object[] receivers = receivers();
        for (int i = 0; i < receivers.length; i += 2) {
            ObjectApiInfo info = (ObjectApiInfo) receivers[i + 1];
            String javaName = info == null ? null : argCount < 0 ? info.findProperty(name) : info.findMethod(name, argCount);
            if (javaName != null) {
                return new Object[] {receivers[i], javaName};
            }
        }
        return null;
    }

    /**
     * Calls the method registered under name with this many arguments; reports
     * script.methodNotFound and returns "" when there is none.
     */
    public String callFunction(CallContext context, String name, String[] args) {
        Object[] found = find(name, args.length);
        if (found == null) {
            momlContext.setError("script.methodNotFound", null, name + "(" + args.length + ")");
            return "";
        }
        return call(found[0], (String) found[1], context, args);
    }

    /** Calls the Java method that info registers for name; "" when the call fails. */
    public static String invoke(Object receiver, ObjectApiInfo info, CallContext context, String name, String[] args) {
        String javaName = info.findMethod(name, args.length);
        return javaName == null ? "" : call(receiver, javaName, context, args);
    }

    private static String call(Object receiver, String javaName, CallContext context, String[] args) {
        for (Method method : receiver.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int offset = types.length > 0 && types[0] == CallContext.class ? 1 : 0;
            if (!method.getName().equals(javaName) || types.length - offset != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            if (offset == 1) {
                values[0] = context;
            }
            for (int i = 0; i < args.length; i++) {
                values[i + offset] = convert(args[i], types[i + offset]);
            }
            try {
                return toText(method.invoke(receiver, values));
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
                return "";
            } catch (IllegalAccessException e) {
                return "";
            }
        }
        return "";
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return (int) MOMLMisc.parseDoubleLenient(value);
        }
        if (type == long.class || type == Long.class) {
            return (long) MOMLMisc.parseDoubleLenient(value);
        }
        if (type == float.class || type == Float.class) {
            return (float) MOMLMisc.parseDoubleLenient(value);
        }
        if (type == double.class || type == Double.class) {
            return MOMLMisc.parseDoubleLenient(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return MOMLMisc.isTruthy(value);
        }
        return value;
    }

    /** null is "", numbers without a fraction have no ".0". */
    public static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Float || value instanceof Double) {
            return ScriptEvaluator.formatNumber(((Number) value).doubleValue());
        }
        return value.toString();
    }

    public String getAttribute(String name) {
        return target instanceof ControlHost ? ((ControlHost) target).getAttrValue(name) : null;
    }

    public void setAttribute(String name, String value) {
        if (target instanceof ControlHost) {
            ((ControlHost) target).setAttrValue(name, value);
        }
    }

    public double getPropertyFloat(String name) {
        return MOMLMisc.parseDoubleLenient((String) getProperty(name));
    }

    public void setPropertyFloat(String name, double value) {
        setProperty(name, ScriptEvaluator.formatNumber(value));
    }

    /**
     * A registered property's getter; without one, a method with no arguments under that name,
     * then the attribute of that name.
     */
    public Object getProperty(String name) {
        Object[] property = find(name, -1);
        if (property != null && hasMethod(property[0], "get" + MOMLMisc.capitalize((String) property[1]))) {
            return call(property[0], "get" + MOMLMisc.capitalize((String) property[1]), ownContext(), new String[0]);
        }
        if (find(name, 0) != null) {
            return callFunction(ownContext(), name, new String[0]);
        }
        String attribute = getAttribute(name);
        return attribute == null ? "" : attribute;
    }

    /** A registered property's setter; without one, the attribute of that name. */
    public void setProperty(String name, Object value) {
        Object[] property = find(name, -1);
        if (property != null && hasMethod(property[0], "set" + MOMLMisc.capitalize((String) property[1]))) {
            call(property[0], "set" + MOMLMisc.capitalize((String) property[1]), ownContext(), new String[] {String.valueOf(value)});
        } else {
            setAttribute(name, String.valueOf(value));
        }
    }

    /** A property whose class has no getter or setter for it is kept as the attribute of its name. */
    private static boolean hasMethod(Object receiver, String javaName) {
        for (Method method : receiver.getClass().getMethods()) {
            if (method.getName().equals(javaName)) {
                return true;
            }
        }
        return false;
    }
}

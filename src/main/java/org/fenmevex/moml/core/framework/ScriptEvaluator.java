/*
 * Evaluates MOML script text to a text value, parsing and evaluating in one pass with a
 * recursive-descent Parser that reads names through the MOML context's objects, controls and
 * variable stores. Script function calls share static state. callFunction gives each call a new
 * frame id, stores its name and arguments in frames, and pushes the id on activeFrames while the
 * function manager runs it. Parameter names in the body then resolve through the frame on top of
 * that stack. beginFunction/endFunction and enterLevel/leaveLevel push and remove ids on the same
 * stack, so each begin needs a matching end for lookups to find the right frame.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Runs MOML scripts. A script is statements separated by ';'; its value is the last one's.
 * Values are text. Literals: numbers and 'quoted' (or "quoted") strings. Operators, loosest first:
 * || && ! (== != < > <= >=) (+ -) (* / %) unary -, and parentheses. + adds numbers and joins any
 * other text; comparisons are numeric when both sides are numbers. "", "0" and "false" are false;
 * operators that test give "true" or "false". Names are dotted paths, called with or without
 * parentheses: function.[window.]name(args), saveVariable.* (kept in SharedPreferences),
 * userVariable.* (in memory), res.str('key'), string.encode(value, 'urlQuery'), xpath('path')
 * (against the current data-source row), parent.* (the control's parent), then registered objects
 * and controls by id with their properties and methods. Between the first name and the last, each
 * name is a control with that id inside the one before, and name[i] the view that control gives
 * for the index (a LIST's items[i]). A plain name is a local variable, a parameter of the running
 * function or a global; "name = value" assigns to the first of those that has it (a new name goes to the local scope
 * when there is one).
 */
public class ScriptEvaluator {
    /**
     * Name of the private SharedPreferences file that holds every saveVariable.* value, read and
     * written through saveVariables().
     */
    private static final String SAVE_VARIABLES = "MOMLSaveVariable";

    /** A running function: its name as called and its arguments. */
    private static final class Frame {
        final String name;
        /**
         * The array is kept by reference, so setVariable writing a parameter changes what later
         * reads of that name see during the same call.
         */
        final String[] args;

        Frame(String name, String[] args) {
            this.name = name;
            this.args = args;
        }
    }

    /**
     * Frames by id. callFunction adds one per call and drops it on return, unless
     * getCurrentFunctionId handed the id out; such entries are not removed anywhere in this class.
     */
    private static final HashMap<Integer, Frame> frames = new HashMap<Integer, Frame>();
    /**
     * Running ids, innermost at the head (push/peek), so currentFrame always looks at the most
     * recent begin or call.
     */
    private static final ArrayDeque<Integer> activeFrames = new ArrayDeque<Integer>();
    /**
     * Ids returned by getCurrentFunctionId, whose frames must outlive their call so a later
     * beginFunction can still find the arguments.
     */
    private static final HashSet<Integer> savedFrames = new HashSet<Integer>();
    /**
     * Incremented before use, so the first id is 1 and 0 stays free to mean no function.
     */
    private static int lastFrameId;

    private final MOMLContext momlContext;
    private final CallContext callContext;

    public ScriptEvaluator(MOMLContext momlContext, CallContext callContext) {
        this.momlContext = momlContext;
        this.callContext = callContext;
    }

    /** The script's value, or defaultValue when that is "". */
    public String evaluate(String script, String defaultValue) {
        String value = evaluate(callContext, script);
        // A null defaultValue leaves an empty result as "".
        return value.isEmpty() && defaultValue != null ? defaultValue : value;
    }

    /** Null when the URL cannot be opened, which is reported. */
    public InputStream openStream(String url) {
        return momlContext.getResFileManager().getResource(url);
    }

    /** "" for no script, or when the context has no view; a script that does not parse is reported. */
    public static String evaluate(CallContext context, String script) {
        MOMLContext momlContext = context.getMomlContext();
        // Without a MOML context there is nothing to resolve names against, so nothing is parsed.
        if (script == null || momlContext == null) {
            return "";
        }
        try {
            // A new Parser for each call. Statements run as they are parsed, so side effects of
            // statements before a syntax error have already happened when "" is returned.
            return new Parser(context, script).run();
        } catch (IllegalArgumentException e) {
            momlContext.setError("script.syntax", e.getMessage(), script);
            return "";
        }
    }

    public static double evaluateNumber(CallContext context, String script) {
        // Goes through text: "2 + 3" evaluates to "5", which parses to 5.0.
        return MOMLMisc.parseDoubleLenient(evaluate(context, script));
    }

    public static long evaluateLong(CallContext context, String script) {
        // The cast truncates toward zero: "7 / 2" gives "3.5" and then 3.
        return (long) evaluateNumber(context, script);
    }

    public static void execute(CallContext context, String script) {
        evaluate(context, script);
    }

    /** The running function, or 0 outside any function. Its arguments stay for a later begin. */
    public static int getCurrentFunctionId() {
        Integer id = activeFrames.peek();
        if (id == null) {
            return 0;
        }
        // Marking the id keeps callFunction's finally block from dropping the frame.
        savedFrames.add(id);
        return id;
    }

    public static void beginFunction(int functionId) {
        // Until the matching end, variable lookups use this id's frame. An id with no frame in the
        // map gives no parameters.
        activeFrames.push(functionId);
    }

    public static void endFunction(int functionId) {
        // Removes the first occurrence, which is the most recent push of that id, so ends need not
        // come in reverse order of begins.
        activeFrames.remove(functionId);
    }

    public static void enterLevel(int level) {
        // A level number is pushed like a function id, so while it is on top currentFrame looks up
        // frames.get(level).
        beginFunction(level);
    }

    public static void leaveLevel(int level) {
        endFunction(level);
    }

    /**
     * Calls a script function with text arguments and returns its result. An unknown function is
     * reported as script.functionNotFound and gives "".
     */
    public static String callFunction(CallContext context, String name, String[] args) {
        MOMLContext momlContext = context.getMomlContext();
        if (momlContext == null) {
            return "";
        }
        // A new id for every call, so nested and recursive calls of the same function keep
        // separate arguments.
        int id = ++lastFrameId;
        frames.put(id, new Frame(name, args));
        // Pushed before the function runs so its body's parameter reads resolve against these
        // args.
        activeFrames.push(id);
        try {
            Object[] result = momlContext.getFuncManager().functionExecuteForJni(context, name);
            // Any status other than STATUS_OK gives "".
            return JniTypes.STATUS_OK == (Integer) result[0] ? (String) result[JniTypes.VALUE_INDEX] : "";
        } finally {
            // Runs even when the function throws, so the stack never keeps a finished call.
            activeFrames.remove(id);
            if (!savedFrames.contains(id)) {
                frames.remove(id);
            }
        }
    }

    public static String formatNumber(double value) {
        // Whole values under 1e15 print without a fraction: 3.0 gives "3" and -0.0 gives "0",
        // while 2.5 gives "2.5", 1e15 gives "1.0E15", NaN gives "NaN" and 1/0 gives "Infinity".
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    private static boolean isNumber(String text) {
        // The whole text must match: "12", "-3.5", ".5", "5." and "1e3" pass, while "", "+5" and "
        // 5" do not.
        return text.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    /** Evaluates while it parses; with exec off (the untaken side of && or ||) nothing runs. */
    private static final class Parser {
        private final CallContext context;
        private final MOMLContext momlContext;
        private final String src;
        private int pos;
        /**
         * Cleared while skipping the untaken side of || or && and during the assignment lookahead.
         * primary then returns "" without resolving names or calling anything.
         */
        private boolean exec = true;

        Parser(CallContext context, String src) {
            this.context = context;
            this.momlContext = context.getMomlContext();
            this.src = src;
        }

        String run() {
            String value = "";
            // Empty statements between semicolons are skipped. "a = 1;; a + 1" yields "2", and an
            // empty script yields "".
            while (true) {
                skipSpaces();
                if (pos >= src.length()) {
                    return value;
                }
                if (peek(";")) {
                    pos++;
                    continue;
                }
                value = statement();
                skipSpaces();
                // Only ';' or the end may follow a statement, so "1 2" or "1 < 2 < 3" throws.
                if (pos < src.length() && !peek(";")) {
                    throw new IllegalArgumentException("Unexpected '" + src.substring(pos) + "' in " + src);
                }
            }
        }

        private String statement() {
            int start = pos;
            // Only a statement that starts with a name can be an assignment.
            if (Character.isJavaIdentifierStart(current())) {
                // Looks ahead for "=" without running what an index holds.
                boolean saved = exec;
                // Index expressions inside the path are scanned, but their calls do not run on
                // this first pass.
                exec = false;
                path();
                exec = saved;
                skipSpaces();
                // "a == 1" stays a comparison rather than assigning "= 1".
                if (peek("=") && !peek("==")) {
                    // Rewinds and parses the path again with exec restored, so an index such as
                    // items[f()] is evaluated exactly once.
                    pos = start;
                    List<String> path = path();
                    take("=");
                    String value = expression();
                    if (exec) {
                        assign(path, value);
                    }
                    // The statement's value is the assigned text: "x = 3" yields "3".
                    return value;
                }
                pos = start;
            }
            return expression();
        }

        private String expression() {
            String left = and();
            while (take("||")) {
                boolean saved = exec;
                // When the left side is true, the right side is parsed with exec off, so its calls
                // never run. The result is always "true" or "false", never an operand: "'a' ||
                // 'b'" gives "true".
                boolean truth = MOMLMisc.isTruthy(left);
                exec = saved && !truth;
                String right = and();
                exec = saved;
                left = MOMLMisc.boolToString(truth || MOMLMisc.isTruthy(right));
            }
            return left;
        }

        private String and() {
            String left = not();
            while (take("&&")) {
                boolean saved = exec;
                boolean truth = MOMLMisc.isTruthy(left);
                // A false left side turns exec off for the right side, so "0 && f()" never calls
                // f.
                exec = saved && truth;
                String right = not();
                exec = saved;
                left = MOMLMisc.boolToString(truth && MOMLMisc.isTruthy(right));
            }
            return left;
        }

        private String not() {
            skipSpaces();
            if (peek("!") && !peek("!=")) {
                pos++;
                // Recursing allows "!!x", which turns any text into "true" or "false".
                return MOMLMisc.boolToString(!MOMLMisc.isTruthy(not()));
            }
            return comparison();
        }

        private String comparison() {
            String left = sum();
            // "<=" and ">=" are tried before "<" and ">" so they are not read as "<" followed by
            // "=". At most one comparison is taken per operand.
            for (String op : new String[] {"==", "!=", "<=", ">=", "<", ">"}) {
                if (take(op)) {
                    String right = sum();
                    // Numeric only when both sides are numbers: "10" > "9" is true, but "10" >
                    // "9a" compares text and is false.
                    int order = isNumber(left) && isNumber(right)
                            ? Double.compare(Double.parseDouble(left.trim()), Double.parseDouble(right.trim()))
                            : left.compareTo(right);
                    boolean result = op.equals("==") ? order == 0 : op.equals("!=") ? order != 0
                            : op.equals("<=") ? order <= 0 : op.equals(">=") ? order >= 0
                            : op.equals("<") ? order < 0 : order > 0;
                    return MOMLMisc.boolToString(result);
                }
            }
            return left;
        }

        private String sum() {
            String left = product();
            while (true) {
                if (take("+")) {
                    String right = product();
                    // "2" + "3" gives "5", "1.5" + "1.5" gives "3", and "2" + "x" gives "2x".
                    left = isNumber(left) && isNumber(right) ? formatNumber(Double.parseDouble(left.trim()) + Double.parseDouble(right.trim())) : left + right;
                } else if (take("-")) {
                    // Minus is always numeric, using lenient parsing of both sides.
                    left = formatNumber(MOMLMisc.parseDoubleLenient(left) - MOMLMisc.parseDoubleLenient(product()));
                } else {
                    return left;
                }
            }
        }

        private String product() {
            String left = unary();
            while (true) {
                char op = peekOperator("*/%");
                if (op == 0) {
                    return left;
                }
                pos++;
                double a = MOMLMisc.parseDoubleLenient(left);
                double b = MOMLMisc.parseDoubleLenient(unary());
                // 7 / 2 gives "3.5", 6 / 3 gives "2", 7 % 3 gives "1" and 1 / 0 gives "Infinity".
                left = formatNumber(op == '*' ? a * b : op == '/' ? a / b : a % b);
            }
        }

        private String unary() {
            if (take("-")) {
                // Recurses, so "--2" gives "2".
                return formatNumber(-MOMLMisc.parseDoubleLenient(unary()));
            }
            return primary();
        }

        private String primary() {
            skipSpaces();
            char c = current();
            if (c == '(') {
                pos++;
                String value = expression();
                expect(")");
                return value;
            }
            if (c == '\'' || c == '"') {
                return string(c);
            }
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                // Only digits and dots are scanned, with no exponent. "1.2.3" or a lone "." makes
                // parseDouble throw, which is reported as a syntax error.
                while (pos < src.length() && (Character.isDigit(current()) || current() == '.')) {
                    pos++;
                }
                // The literal is normalised: "007" gives "7" and "2.50" gives "2.5".
                return formatNumber(Double.parseDouble(src.substring(start, pos)));
            }
            if (Character.isJavaIdentifierStart(c)) {
                List<String> path = path();
                String[] args = null;
                // args stays null without parentheses, which tells "name" apart from "name()";
                // resolve relies on the difference.
                if (take("(")) {
                    ArrayList<String> list = new ArrayList<String>();
                    if (!take(")")) {
                        do {
                            list.add(expression());
                        } while (take(","));
                        expect(")");
                    }
                    args = list.toArray(new String[0]);
                }
                // Path and arguments are parsed even when exec is off, so pos still moves past
                // them.
                return exec ? resolve(path, args) : "";
            }
            throw new IllegalArgumentException("Unexpected '" + src.substring(pos) + "' in " + src);
        }

        private String string(char quote) {
            StringBuilder value = new StringBuilder();
            pos++;
            while (pos < src.length() && current() != quote) {
                // A backslash makes the next character literal: 'it\'s' gives it's, and 'a\nb'
                // gives anb.
                if (current() == '\\' && pos + 1 < src.length()) {
                    pos++;
                }
                value.append(current());
                pos++;
            }
            // An unterminated string reaches the end and throws here.
            expect(String.valueOf(quote));
            return value.toString();
        }

        private List<String> path() {
            ArrayList<String> path = new ArrayList<String>();
            do {
                skipSpaces();
                int start = pos;
                while (pos < src.length() && Character.isJavaIdentifierPart(current())) {
                    pos++;
                }
                StringBuilder name = new StringBuilder(src.substring(start, pos));
                while (take("[")) {
                    // The index is stored as evaluated text inside the name, so items[1+1] becomes
                    // "items[2]"; target splits it again.
                    name.append('[').append(expression()).append(']');
                    expect("]");
                }
                path.add(name.toString());
            } while (take("."));
            return path;
        }

        private String resolve(List<String> path, String[] args) {
            String head = path.get(0);
            String rest = join(path, 1);
            if (head.equals("function") && path.size() > 1) {
                // The rest of the path is the function name, so function.win.f(1) calls "win.f"
                // with ["1"].
                return callFunction(context, rest, args == null ? new String[0] : args);
            }
            if (head.equals("saveVariable") && path.size() > 1) {
                return saveVariables().getString(rest, "");
            }
            if (head.equals("userVariable") && path.size() > 1) {
                String value = momlContext.getUserVariables().get(rest);
                return value == null ? "" : value;
            }
            if (head.equals("res") && rest.equals("str") && args != null && args.length == 1) {
                return momlContext.getEngine().getMOMLRes().str(args[0]);
            }
            if (head.equals("string") && rest.equals("encode") && args != null && args.length == 2) {
                return encode(args[0], args[1]);
            }
            if (head.equals("xpath") && path.size() == 1 && args != null && args.length == 1) {
                return new XpathManager().xpathEvaluate(momlContext.getId(), args[0]);
            }
            if (path.size() == 1) {
                // A single name with arguments gives "". Without arguments it is a variable.
                return args == null ? variable(head) : "";
            }
            MOMLObject object = target(path);
            // parent.width and parent.height are answered from the context's parent view only when
            // no parent object was found and there are no arguments.
            if (head.equals("parent") && path.size() == 2 && object == null && args == null) {
                ControlHost host = (ControlHost) context.getParent();
                return rest.equals("width") ? formatNumber(host.getParentSize(2)) : rest.equals("height") ? formatNumber(host.getParentSize(3)) : "";
            }
            String name = path.get(path.size() - 1);
            if (object == null) {
                return "";
            }
            // With arguments the last name is a method called through the object. Otherwise it is
            // a property turned into text.
            if (args != null) {
                return object.internal.callFunction(context, name, args);
            }
            return ScriptBridge.toText(object.getProperty(name));
        }

        /** The object that the path's last name belongs to; null if there is none. */
        private MOMLObject target(List<String> path) {
            MOMLObject object = object(path.get(0));
            // Walks the middle names only, since the last one is the property or method. For
            // form.list[2].title.text, list[2] becomes getArrayUIView("list", [2]), then title is
            // found inside that view, and text is left for the caller.
            for (int i = 1; i < path.size() - 1 && object != null; i++) {
                MOMLUIFrameLayout view = object instanceof MOMLUIObject ? ((MOMLUIObject) object).getFrameLayout() : null;
                String name = path.get(i);
                int bracket = name.indexOf('[');
                if (view instanceof ControlHost && bracket > 0) {
                    ArrayList<Integer> index = new ArrayList<Integer>();
                    // Several indexes are split on "][": grid[1][2] gives [1, 2].
                    for (String value : name.substring(bracket + 1, name.length() - 1).split("\\]\\[")) {
                        index.add(MOMLMisc.parseIntLenient(value));
                    }
                    view = ((ControlHost) view).getArrayUIView(name.substring(0, bracket), index);
                } else if (view != null) {
                    view = UiUpdateLock.findIn(view, name);
                }
                // A view that is not a ControlHost, or none, ends the walk with null.
                object = view instanceof ControlHost ? ((ControlHost) view).getUIObject() : null;
            }
            return object;
        }

        private void assign(List<String> path, String value) {
            String head = path.get(0);
            String rest = join(path, 1);
            if (head.equals("saveVariable") && path.size() > 1) {
                // commit writes before returning, so a following read sees the value.
                saveVariables().edit().putString(rest, value).commit();
            } else if (head.equals("userVariable") && path.size() > 1) {
                momlContext.getUserVariables().put(rest, value);
            } else if (path.size() == 1) {
                setVariable(head, value);
            } else {
                // When no target object is found, the assignment is dropped and nothing is
                // reported.
                MOMLObject object = target(path);
                if (object != null) {
                    object.setProperty(path.get(path.size() - 1), value);
                }
            }
        }

        /** parent, a registered object, or the control with that id. */
        private MOMLObject object(String name) {
            if (name.equals("parent")) {
                MOMLUIFrameLayout view = context.getParent();
                // parent is the superView of the context's parent view, one level above the
                // control's host.
                MOMLUIFrameLayout parent = view == null ? null : view.superView;
                return parent instanceof ControlHost ? ((ControlHost) parent).getUIObject() : null;
            }
            // A registered object wins over a control with the same id.
            MOMLObject object = momlContext.getObjectManager().getObject(name);
            if (object != null) {
                return object;
            }
            MOMLUIFrameLayout view = momlContext.getUIManager().findElementById(name);
            return view instanceof ControlHost ? ((ControlHost) view).getUIObject() : null;
        }

        private String variable(String name) {
            HashMap<String, String> locals = MOMLScriptManager.getLocalSymbolTable();
            if (locals != null && locals.containsKey(name)) {
                return locals.get(name);
            }
            Frame frame = currentFrame();
            int index = frame == null ? -1 : momlContext.getFuncManager().getParameterIndexForJni(context, frame.name, name);
            if (index >= 0) {
                // A parameter with no supplied argument reads as "".
                return index < frame.args.length ? frame.args[index] : "";
            }
            String value = momlContext.getGlobalVariables().get(name);
            return value == null ? "" : value;
        }

        private void setVariable(String name, String value) {
            HashMap<String, String> locals = MOMLScriptManager.getLocalSymbolTable();
            if (locals != null && locals.containsKey(name)) {
                locals.put(name, value);
                return;
            }
            Frame frame = currentFrame();
            int index = frame == null ? -1 : momlContext.getFuncManager().getParameterIndexForJni(context, frame.name, name);
            // A parameter beyond the supplied arguments is not written there; it falls through to
            // the local scope, or to globals when there is none.
            if (index >= 0 && index < frame.args.length) {
                frame.args[index] = value;
            } else if (locals != null) {
                locals.put(name, value);
            } else {
                momlContext.getGlobalVariables().put(name, value);
            }
        }

        private Frame currentFrame() {
            Integer id = activeFrames.peek();
            return id == null ? null : frames.get(id);
        }

        private SharedPreferences saveVariables() {
            return momlContext.getMomlView().getContext().getSharedPreferences(SAVE_VARIABLES, Context.MODE_PRIVATE);
        }

        private String encode(String value, String mode) {
            // Any mode other than urlQuery returns the value unchanged. URLEncoder uses form
            // encoding, so "a b&c" becomes "a+b%26c".
            if (!mode.equals("urlQuery")) {
                return value;
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        private static String join(List<String> path, int from) {
            StringBuilder joined = new StringBuilder();
            for (int i = from; i < path.size(); i++) {
                // join(["a", "b", "c"], 1) gives "b.c".
                joined.append(i > from ? "." : "").append(path.get(i));
            }
            return joined.toString();
        }

        private char current() {
            // Gives char 0 at the end; primary accepts no branch for it, so a missing operand
            // throws.
            return pos < src.length() ? src.charAt(pos) : 0;
        }

        private void skipSpaces() {
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
                pos++;
            }
        }

        private boolean peek(String token) {
            // peek does not skip spaces, but take and peekOperator do before comparing.
            return src.startsWith(token, pos);
        }

        private char peekOperator(String operators) {
            skipSpaces();
            return pos < src.length() && operators.indexOf(current()) >= 0 ? current() : 0;
        }

        private boolean take(String token) {
            skipSpaces();
            if (peek(token)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!take(token)) {
                throw new IllegalArgumentException("Expected '" + token + "' in " + src);
            }
        }
    }
}

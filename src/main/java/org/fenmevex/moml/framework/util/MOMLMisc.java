/*
 * Static helpers for a UI framework: formatting and escaping strings, reading booleans, numbers
 * and flags from attribute text, big-endian int and byte conversion, resolving paths and URLs,
 * fitting rectangles to an aspect ratio, and checking whether a view is visible. Most methods are
 * pure functions of their arguments. The only shared state is the constant TRUE_VALUES and
 * FALSE_VALUES arrays, which parseBooleanOr and normalizeBooleanString both read. resolveUrl
 * chains hasAnyUrlPrefix (built on matchesUrlType), hasUrlScheme and normalizePath. fitRect
 * delegates to fitRectByWidth or fitRectByHeight, and fitRectAtTop shifts the result of
 * fitRectKeepAspect.
 */
package org.fenmevex.moml.framework.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.fenmevex.moml.core.framework.ResultProducer;
import org.fenmevex.moml.core.framework.ResultRunnableFactory;
import org.fenmevex.moml.core.framework.StorageType;
import org.fenmevex.moml.framework.gl.MOMLTransitionNative;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLMisc {

    static {
        new HashMap<>();
        new HashMap<>();
        Pattern.compile("[\\x00-\\x20]*[+-]?(((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*");
    }

    /** The URL as one file name: every character but letters, digits, '.', '-', '*' and '_' is %-encoded. */
    public static String encodeForFileName(String URL) {
        try {
            // URLEncoder turns a space into '+' rather than "%20".
            return URLEncoder.encode(URL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run; it wraps the
            // checked exception in an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String appendStringNum(String format, int num) {
        // Uses the default locale; format must hold one conversion that accepts an int, so
        // "item_%d" with 3 gives "item_3".
        return String.format(format, num);
    }

    public static String appendString(String format,String val) {
        return String.format(format, val);
    }

    /**
     * Reads the first four bytes big-endian; fewer than four throws
     * ArrayIndexOutOfBoundsException, and extra bytes are ignored. Each "& 0xff" stops sign
     * extension, without which a byte 0x80 would become -128 and set every higher bit. Example:
     * {0,0,1,2} gives 258.
     */
    public static int bytesToInt(byte[] in) {
        int ret = 0;
        ret |= (in[0] & 0xff) << 24;
        ret |= (in[1] & 0xff) << 16;
        ret |= (in[2] & 0xff) << 8;
        ret |= (in[3] & 0xff);
        return ret;
    }

    /**
     * Inverse of bytesToInt: each cast keeps only the low 8 bits of the shifted value, so 258
     * gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int in) {
        final int configIntSize = 4;
        byte[] ret = new byte[configIntSize];
        ret[3] = (byte) in;
        ret[2] = (byte) (in >> 8);
        ret[1] = (byte) (in >> 16);
        ret[0] = (byte) (in >> 24);
        return ret;
    }

    public static float parseTransitionFloat(float v, String type) {
        return MOMLTransitionNative.interpolate(v, type);
    }

    /**
     * Expands a shorthand the way margins are written: one value fills all four slots, two values
     * give a,b,a,b, and four are returned as they are. Three, five or more tokens, null and "" all
     * give null. Only the whole string is trimmed, not each token, so "1, 2" yields "1" and " 2".
     * String.split drops trailing empty tokens, so "1," counts as one token, and "   " trims to ""
     * and gives four empty strings.
     */
    public static final String[] parseFourValues(String in) {
        if (isNotEmpty(in)) {
            String[] tokens = in.trim().split(",");
            if (tokens.length == 1) {
                return new String[]{tokens[0], tokens[0], tokens[0], tokens[0]};
            } else if (tokens.length == 2) {
                return new String[]{tokens[0], tokens[1], tokens[0], tokens[1]};
            } else if (tokens.length == 4) {
                return tokens;
            } else {
                return null;
            }
        }
        return null;
    }

    // same as parseFourValues().
    public static final String[] parseRectValues(String in) {
        return parseFourValues(in);
    }

    public static boolean isNotEmpty(String s) {
        return (null != s && s.length() > 0);
    }

    public static boolean isEmpty(String s) {
        return (null == s || s.length() == 0);
    }

    public static String escapeString(String txt) {
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again. Example: a tab becomes a backslash followed by 't'. A null txt
        // throws NullPointerException.
        if (txt.indexOf('\\') >= 0) txt = txt.replace("\\", "\\\\");
        if (txt.indexOf('\n') >= 0) txt = txt.replace("\n", "\\n");
        if (txt.indexOf('\r') >= 0) txt = txt.replace("\r", "\\r");
        if (txt.indexOf('\t') >= 0) txt = txt.replace("\t", "\\t");
        if (txt.indexOf('\'') >= 0) txt = txt.replace("'", "\\'");
        return txt;
    }

    public static String unescapeString(String txt) {
        // Does nothing unless at least one known escape sequence is present.
        if (txt.indexOf('\\') >= 0 &&
                (txt.contains("\\\\") ||
                        txt.contains("\\'") ||
                        txt.contains("\\r") ||
                        txt.contains("\\n") ||
                        txt.contains("\\t")
                )
        ) {
            // An escaped backslash is first parked as the \1 control character, so a backslash
            // followed by "n" in the input is not later read as a newline escape. Any \1 already
            // in the text also comes out as a backslash at the end.
            txt = txt.replace("\\\\", "\1");
            txt = txt.replace("\\'", "'");
            txt = txt.replace("\\r", "\r");
            txt = txt.replace("\\n", "\n");
            txt = txt.replace("\\t", "\t");
            txt = txt.replace("\1", "\\");
        }
        return txt;
    }

    // 파라메터로 전달되는 문자열 중 앞 글자 하나만 대문자로 전환하고 그 결과를 반환한다.
    public static String capitalize(String txt) {
        return changeFirstLetterCase(true, txt);
    }

    public static String uncapitalize(String txt) {
        return changeFirstLetterCase(false, txt);
    }

    /**
     * Null and "" come back unchanged. Only the first char is touched, and only when it is a
     * letter, so "1abc" stays "1abc". The loop body runs exactly once.
     */
    private static String changeFirstLetterCase(boolean upper, String txt) {
        if (null == txt || txt.length() == 0) {
            return txt;
        }
        char[] ch_array = txt.toCharArray();
        if (ch_array.length <= 0) {
            return txt;
        }
        for (int i = 0; i <= 0; i++) {
            if (Character.isLetter(ch_array[0])) {
                if (upper) {
                    ch_array[0] = Character.toUpperCase(ch_array[0]);
                } else {
                    ch_array[0] = Character.toLowerCase(ch_array[0]);
                }
            }
        }
        return String.valueOf(ch_array);
    }

    public static boolean isTrue(String s) {
        // True only for "true" or "1" in any case; null and every other value give false.
        return parseBooleanOr(s, false);
    }

    public static String boolToString(boolean v) {
        if (v) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * The equality checks are case-sensitive, so "False" falls through to the letter test and
     * counts as true. Any value starting with an ASCII letter is true. Otherwise a value that
     * parses to zero ("00", "-0", " 0", "0e5") is false, and one that does not parse at all, such
     * as "#", is true.
     */
    public static boolean isTruthy(String value) {
        if (value == null || value.length() == 0 || value.equals("false") || value.equals("0") || value.equals("0.0")) {
            return false;
        }
        char c = value.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        try {
            double d = Double.parseDouble(value);
            if (d == 0.0) return false;
        } catch (NumberFormatException ignored) {
        }
        return true;
    }

    // 결과값을 전달하는 Thread를 만들고,
    // 해당 스레드에서 결과가 날라올 때까지 기다렸다가 그 결과를 반환한다.
    public static Object runOnThreadAndWait(ResultProducer rp) {
        Object lock = new Object();
        Object[] result = new Object[1];

        // Holding the lock while starting the thread means a worker that has to synchronize on the
        // same lock before notifying cannot do so until wait() has released it.
        synchronized (lock) {
            ResultRunnableFactory factory = new ResultRunnableFactory(result);
            (new Thread(factory.createRunnable(rp, lock))).start();

            try {
                // If interrupted, the stack trace is printed and the method goes on to return
                // result[0], which is null when nothing has been stored yet.
                lock.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // result[0] holds whatever the runnable from the factory placed in the shared array.
        return result[0];
    }

    // '.' 세그먼트는 지우고, '..' 세그먼트는 앞 세그먼트와 함께 지운다.
    public static String normalizePath(String path) {
        // lp marks the start of the current segment and rp scans to its end. cnt counts the
        // segments kept so far that a later ".." may remove. Trace of "a/./b/../c": "." is cut to
        // give "a/b/../c", then ".." removes "b" to give "a/c". A ".." with nothing to cancel, as
        // in "../x", is kept.
        int lp = 0;
        int rp = 0;
        int cnt = 0;
        while ( rp <= path.length() ) {
            int next;
            if ( rp == path.length() ) {
                next = rp;
            } else if ( path.charAt( rp ) == '/' ) {
                next = rp + 1;
            } else {
                rp++;
                continue;
            }

            if ( rp == lp + 1 && path.regionMatches( lp, ".", 0, 1 ) ) {
                path = path.substring( 0, lp ) + path.substring( next );
            } else if ( rp == lp + 2 && path.regionMatches( lp, "..", 0, 2 ) ) {
                if ( cnt > 0 ) {
                    cnt--;
                    lp -= 2;
                    // lp - 2 skips back over the '/' before ".." into the previous segment. The
                    // slash found before that point, plus one, is where that segment starts, or 0
                    // when there is no slash. In "a/b/../c", lp moves from 4 to 2, lastIndexOf
                    // gives 1, and lp becomes 2.
                    lp = path.lastIndexOf( '/', lp ) + 1;
                    path = path.substring( 0, lp ) + path.substring( next );
                } else {
                    lp = rp + 1;
                }
            } else { 
                // An empty first segment, as in a leading "/", is not counted, so "/../x" stays as
                // it is.
                if ( rp > 0 ) cnt++;
                lp = rp + 1;
            }
            // After a cut, lp is where the following text now starts, so scanning resumes there.
            rp = lp;
        }
        return path;
    }

    /**
     * right and bottom are coordinates, not sizes. The result fully covers the
     * area, so one side may extend past it. For a 100x200 area at ratio 1:1 the result is 200x200,
     * 50 wider on each side.
     */
    public static Rect fitRect(int aspectratioW, int aspectratioH, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;

        // The shortcut applies only when the ratio numbers equal the pixel size exactly, as in
        // 100:200 for a 100x200 area; 1:2 goes through the calculation.
        if (aspectratioW == width && aspectratioH == height) {
            return new Rect(left, top, right, bottom);
        }

        // Cross-multiplying compares height/width against aspectratioH/aspectratioW without
        // integer division. When the area is relatively taller, the result is driven by the height
        // and grows wider than the area.
        if (height * aspectratioW > width * aspectratioH) {
            return fitRectByHeight(aspectratioW, aspectratioH, left, top, right, bottom);
        } else {
            return fitRectByWidth(aspectratioW, aspectratioH, left, top, right, bottom);
        }
    }

    /**
     * Example: a 100x200 area with top 0 at 1:1 gets rows 50..150 from fitRectKeepAspect, which
     * are then moved to 0..100.
     */
    public static Rect fitRectAtTop(int aspectratioW, int aspectratioH, int left, int top, int right, int bottom) {
        Rect result = fitRectKeepAspect(aspectratioW, aspectratioH, left, top, right, bottom);

        // Moves the kept-aspect rect up to the area's top. The height is unchanged, and any
        // spare space ends up below.
        int offset = result.top - top;
        result.top -= offset;
        result.bottom -= offset;

        return result;
    }

    /**
     * The opposite of fitRect: the result lies inside the area, centred, with spare space on two
     * sides. For a 100x200 area at 1:1, marginH = (200 - 100)/2 = 50, giving 100x100. Integer
     * division rounds each margin down, so an odd amount of spare space leaves the result one
     * pixel larger than exact.
     */
    public static Rect fitRectKeepAspect(int aspectratioW, int aspectratioH, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;

        if (aspectratioW == width && aspectratioH == height) {
            return new Rect(left, top, right, bottom);
        }

        if (height * aspectratioW > width * aspectratioH) {
            int marginH = (height - width * aspectratioH/aspectratioW)/2;
            return new Rect(left, top + marginH, right, bottom - marginH);
        } else {
            int marginW = (width - height * aspectratioW/aspectratioH)/2;
            return new Rect(left + marginW, top, right - marginW, bottom);
        }
    }

    /**
     * Keeps the full width and derives the height as aspectratioH * width / aspectratioW, so
     * aspectratioW must not be zero. The margin goes negative when the fitted height exceeds the
     * area: a 200x100 area at 1:1 gives fittedHeight 200 and marginH -50, so the rect runs 50 past
     * both the top and the bottom.
     */
    public static Rect fitRectByWidth(int aspectratioW, int aspectratioH, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;

        if (aspectratioW == width && aspectratioH == height) {
            return new Rect(left, top, right, bottom);
        }

        int fittedHeight = aspectratioH * width/aspectratioW;
        int marginH = (height - fittedHeight)/2;

        return new Rect(left, top + marginH, right, bottom - marginH);
    }


    /**
     * Mirror of fitRectByWidth: keeps the full height, and the margin is negative when the fitted
     * width is wider than the area. aspectratioH must not be zero.
     */
    public static Rect fitRectByHeight(int aspectratioW, int aspectratioH, int left, int top, int right, int bottom) {
        int height = bottom - top;
        int width = right - left;

        if (aspectratioW == width && aspectratioH == height) {
            return new Rect(left, top, right, bottom);
        }

        int fittedWidth = aspectratioW * height/aspectratioH;
        int marginW = (width - fittedWidth)/2;

        return new Rect(left + marginW, top, right - marginW, bottom);
    }

    // 부모 View 들을 따라 올라가며 모두 보이는 상태인지 검사한다.
    public static boolean isViewVisible(View v) {
        if (v == null)
            return false;

        // Each ancestor must be VISIBLE; INVISIBLE or GONE on any of them gives false. Alpha and
        // on-screen bounds are not checked.
        for (View view = v; view != null; ) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }

            ViewParent parent = view.getParent();
            if (parent == null) {
                // A detached MOMLUIFrameLayout continues through its superView. A null superView
                // counts as not shown, but any other view without a parent ends the walk with
                // true.
                if (view instanceof MOMLUIFrameLayout) {
                    parent = ((MOMLUIFrameLayout) view).superView;
                    if (parent == null)
                        return false;
                }
            }

            if (parent instanceof View) {
                view = (View) parent;
            } else {
                // Reached at the top of the hierarchy, where the parent is not a View.
                break;
            }
        }

        return true;
    }

    /**
     * Treats null and "" as equal; otherwise compares case-sensitively. (null, "") gives true and
     * (null, "a") gives false.
     */
    public static boolean equalsOrBothEmpty(String first, String second) {
        boolean ret = false;
        if (first == null && second == null) {
            ret = true;
        } else if (first == null && second != null) {
            ret = second.equals("");
        } else if (first != null && second == null) {
            ret = first.equals("");
        } else {
            ret = first.equals(second);
        }
        return ret;
    }

    /**
     * Only a null first argument counts as empty, so (null, "") gives true while ("", null) gives
     * false.
     */
    public static boolean equalsIgnoreCaseOrEmpty(String first, String second) {
        boolean ret = false;
        if (first == null && (second == null || second.equals(""))) {
            ret = true;
        } else if (first != null) {
            first.equals("");
            ret = first.equalsIgnoreCase(second);
        }
        return ret;
    }

    public static boolean matchesUrlType(StorageType type, String url) {
        if (url == null) {
            return false;
        }

        // NONE means the URL matches none of the five known kinds, so even "" is NONE.
        if (type == StorageType.NONE) {
            if (matchesUrlType(StorageType.BASEURL, url) ||
                    matchesUrlType(StorageType.HTTP, url) ||
                    matchesUrlType(StorageType.HTTPS, url) ||
                    matchesUrlType(StorageType.STORAGE, url) ||
                    matchesUrlType(StorageType.EMBED, url)) {
                return false;
            }
            return true;
        }

        if (type == StorageType.BASEURL) {
            return url.startsWith("/");
        }

        int sep = url.indexOf(':');
        if (sep == -1)
            return false;

        String prefix = url.substring(0, sep + 1);
        if (type == StorageType.HTTP && prefix.equals("http:") ||
                type == StorageType.EMBED && prefix.equals("embed:") ||
                type == StorageType.STORAGE && prefix.equals("storage:") ||
                type == StorageType.HTTPS && prefix.equals("https:"))
            return true;

        return false;
    }

    // NONE 과 END 사이의 모든 URL 종류 중 하나라도 맞으면 true.
    private static boolean hasAnyUrlPrefix(String url) {
        // Tests every StorageType declared strictly between NONE and END, so this depends on NONE
        // being declared before END.
        int i = StorageType.NONE.ordinal();
        while (++i != StorageType.END.ordinal()) {
            StorageType type = StorageType.values()[i];
            if (matchesUrlType(type, url)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAngleBracketed(String url) {
        return url.startsWith("<");
    }

    /**
     * A colon before the first slash counts as a scheme: "mailto:x" gives true and "dir/a:b" gives
     * false. With no slash, a colon at index 0 does not count.
     */
    private static boolean hasUrlScheme(String url) {
        if (url == null || url.length() == 0) {
            return  false;
        }

        int colonPosition = url.indexOf(':');
        if (colonPosition < 0) {
            return false;
        }

        int slashPosition = url.indexOf('/');
        if (slashPosition < 0) {
            return (colonPosition > 0) ? true : false;
        } else {
            return (colonPosition < slashPosition) ? true : false;
        }
    }

    public static String resolveUrl(String baseUrl, String relativeUrl) {

        // An empty or null base returns relativeUrl unchanged, even null, whereas an empty
        // relativeUrl gives "".
        if (baseUrl == null || baseUrl.length() == 0) {
            return relativeUrl;
        }

        if (relativeUrl == null || relativeUrl.length() == 0) {
            return "";
        }

        if (isAngleBracketed(relativeUrl)) {
            return relativeUrl;
        }

        // non url versus url check.
        if (hasAnyUrlPrefix(relativeUrl)) {
            return relativeUrl;
        }

        if (hasUrlScheme(relativeUrl)) {
            return relativeUrl;
        }

        String url = "";
        String dir;
        if (baseUrl.startsWith("http://")) {
            dir = baseUrl.substring(7);
            url = "http://";
        } else if (baseUrl.startsWith("embed:/")) {
            dir = baseUrl.substring(7);
            url = "embed:/";
        } else {
            if (baseUrl.startsWith("/")) {
                dir = baseUrl.substring(1);
                url = "/";
            } else
                dir = baseUrl;
        }

        // baseUrl 에 directory 만 넣었을경우 마지막에 / 가 생략되는 문제가 있다. 이 문제를 해결하자.
        if (dir.length() > 0 && dir.endsWith("/") == false)
            dir = dir + "/";

        url += normalizePath(dir + relativeUrl);
        return url;
    }

    public static String getDirectory(String filePath) {
        // A path with no slash is given "embed:/" as its directory; otherwise the trailing slash
        // is kept, so "embed:/ui/main.xml" gives "embed:/ui/".
        if (filePath.indexOf('/') < 0) {
            return "embed:/";
        }
        return filePath.substring(0, filePath.lastIndexOf("/") + 1);
    }

    public static String joinPath(String directory, String fileName) {
        // Exactly one slash joins the two parts: "a" + "/b" and "a/" + "b" both give "a/b". Only
        // one leading slash is stripped, so "//b" still leaves a double slash, and a null fileName
        // throws.
        if (directory == null) {
            return fileName;
        }
        String dir = directory;
        if (dir.endsWith("/") == false) {
            dir = directory + "/";
        }
        String file = fileName;
        if (fileName.startsWith("/")) {
            file = fileName.substring(1);
        }
        return dir + file;
    }

    /**
     * The text after the last slash, so a trailing slash gives "".
     */
    public static String getFileName(String filePath) {
        if (null == filePath || filePath.length() == 0) {
            return "";
        }
        int lastSlashPosition = filePath.lastIndexOf("/");
        if (lastSlashPosition != -1) {
            return filePath.substring(lastSlashPosition + 1);
        }

        return filePath;
    }

    /**
     * Removes the directory, then only the last extension: "dir/a.tar.gz" gives "a.tar" and
     * ".hidden" gives "".
     */
    public static String getFileBaseName(String filePath) {
        if (null == filePath || filePath.length() == 0) {
            return "";
        }
        int lastSlashPosition = filePath.lastIndexOf("/");
        if (lastSlashPosition != -1) {
            filePath = filePath.substring(lastSlashPosition + 1);
        }

        int lastDotPosition = filePath.lastIndexOf(".");
        if (lastDotPosition != -1) {
            return filePath.substring(0, lastDotPosition);
        }

        return filePath;
    }

    /**
     * The directory is dropped first, so a dot there is ignored: "dir.v1/file" gives "" and
     * "a.tar.gz" gives "gz".
     */
    public static String getFileExtension(String filePath) {
        if (null == filePath || filePath.length() == 0) {
            return "";
        }
        int lastSlashPosition = filePath.lastIndexOf("/");
        if (lastSlashPosition != -1) {
            filePath = filePath.substring(lastSlashPosition + 1);
        }
        int lastDotPosition = filePath.lastIndexOf(".");
        if (lastDotPosition != -1) {
            return filePath.substring(lastDotPosition + 1);
        }
        return "";
    }

    /**
     * Cuts at the last slash without keeping it: "a/b/c" and "a/b/" both give "a/b", while "/a"
     * and "a" give "".
     */
    public static String getParentDir(String dirStr) {
        if (dirStr == null || dirStr.length() == 0) {
            return "";
        }
        int lastSlashPosition = dirStr.lastIndexOf("/");
        if (lastSlashPosition != -1) {
            return dirStr.substring(0, lastSlashPosition);
        }

        return "";
    }

    // parses the leading number of the text; returns 0.0 when nothing can be parsed.
    public static double parseDoubleLenient(String text) {
        // Only space, tab, CR and LF are skipped. The text passed to parseDouble keeps that
        // leading whitespace, which parseDouble trims itself.
        if (text == null) return 0.0;
        int i = 0;
        int len = text.length();
        // skip leading whitespace
        while (i < len) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') i++;
            else break;
        }
        // allow leading sign
        if (i < text.length()) {
            char c = text.charAt(i);
            if (c == '+' || c == '-') i++;
        }
        // accept digits; dot, exponent and a sign after the exponent at most once
        boolean seenDot = false, seenExp = false, seenExpSign = false;
        // Stops at the first character that cannot continue the number, so "12px" parses as 12.0.
        // Text with no number at all, such as "abc", ends up empty and gives 0.0. A sign right after
        // the exponent's 'e' is accepted, so "1e+5" gives 100000.0.
        for (; i < len; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') continue;
            // A second dot stops the scan, so "1.2.3" gives 1.2. A dot after the exponent is still
            // accepted, so "1e5.3" fails to parse and falls back to 1.0.
            if (!seenDot && c == '.') { seenDot = true; continue; }
            if (!seenExp && (c == 'E' || c == 'e')) { seenExp = true; continue; }
            if (seenExp && !seenExpSign && (c == '-' || c == '+') && Character.toLowerCase(text.charAt(i - 1)) == 'e') { seenExpSign = true; continue; }
            // truncate at first invalid character
            text = text.substring(0, i);
            break;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            // An exponent with no digits ("12em", "1e-") is left out.
            int exp = Math.max(text.indexOf('e'), text.indexOf('E'));
            // The substring holds no exponent letter, so the recursion goes only one level deep.
            // Text that is only a sign, such as "-" or "-abc", and names such as "NaN", end up as
            // 0.0.
            return exp > 0 ? parseDoubleLenient(text.substring(0, exp)) : 0.0;
        }
    }

    public static float parseFloatLenient(String text) {
        return (float) parseDoubleLenient(text);
    }

    public static int parseIntLenient(String text) {
        // The cast truncates toward zero, so "-3.7" gives -3, and values beyond the int range
        // clamp to Integer.MAX_VALUE or MIN_VALUE.
        return (int) parseDoubleLenient(text);
    }

    /**
     * flags is a '|'-separated list of bare names or name=value / name:value pairs. For
     * "fast|size=12|mode:dark", "size" gives "12", "fast" gives "true", a missing name gives
     * defaultValue and "size=" gives "". A hit counts only when it starts the string or follows
     * '|', so "a" is not found inside "ba". The first proper hit wins.
     */
    public static String getFlagValue(String flags, String flag, String defaultValue) {
        if (flags == null) {
            return defaultValue;
        }

        int flagsLength = flags.length();
        int flagLength = flag.length();

        int idx = -1;
        int valueStart;
        while (true) {
            // Moves one past the previous hit, so the first search starts at index 0.
            idx++;
            idx = flags.indexOf(flag, idx);
            if (idx < 0) {
                return defaultValue;
            }
            if (idx != 0 && flags.charAt(idx - 1) != '|') {
                continue;
            }
            valueStart = idx + flagLength;
            if (valueStart == flagsLength || flags.charAt(valueStart) == '|') {
                return "true";
            }
            if (flags.charAt(valueStart) == '=' || flags.charAt(valueStart) == ':') {
                break;
            }
        }
        int end = flags.indexOf('|', valueStart);
        if (end < 0) {
            end = flagsLength;
        }
        return flags.substring(valueStart + 1, end);
    }

    /**
     * Uses the same scan as getFlagValue. A bare flag is true; otherwise the value must be exactly
     * lowercase "true" followed by the end or '|', so "=TRUE", "=1" and "=trueish" are false.
     * Later occurrences of the flag are not looked at.
     */
    public static boolean isFlagTrue(String flags, String flag) {
        if (flags == null) {
            return false;
        }

        int flagsLength = flags.length();
        int flagLength = flag.length();

        int idx = -1;
        int valueStart;
        while (true) {
            idx = flags.indexOf(flag, idx + 1);
            if (idx < 0) {
                return false;
            }
            if (idx != 0 && flags.charAt(idx - 1) != '|') {
                continue;
            }
            valueStart = idx + flagLength;
            if (valueStart == flagsLength || flags.charAt(valueStart) == '|') {
                return true;
            }
            if (flags.charAt(valueStart) == '=' || flags.charAt(valueStart) == ':') {
                break;
            }
        }
        valueStart += 1;
        if (valueStart + 4 <= flagsLength) {
            if (valueStart + 4 == flagsLength || flags.charAt(valueStart + 4) == '|') {
                char ch1 = flags.charAt(valueStart);
                char ch2 = flags.charAt(valueStart + 1);
                char ch3 = flags.charAt(valueStart + 2);
                char ch4 = flags.charAt(valueStart + 3);
                if (ch1 == 't' && ch2 == 'r' && ch3 == 'u' && ch4 == 'e') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matched case-insensitively by parseBooleanOr and normalizeBooleanString.
     */
    private static final String[] TRUE_VALUES = {
            "true",
            "1"
    };
    private static final String[] FALSE_VALUES = {
            "false",
            "0"
    };

    /**
     * No trimming: "TRUE" gives true and "False" gives false, but " true" and "yes" give
     * defaultValue.
     */
    public static boolean parseBooleanOr(String str, boolean defaultValue) {
        if (str != null) {
            for (String trueStr : TRUE_VALUES)
                if (str.equalsIgnoreCase(trueStr))
                    return true;
            for (String falseStr : FALSE_VALUES)
                if (str.equalsIgnoreCase(falseStr))
                    return false;
        }
        return defaultValue;
    }

    public static String normalizeBooleanString(String str) {
        if (str != null) {
            for (String trueStr : TRUE_VALUES)
                if (str.equalsIgnoreCase(trueStr))
                    return "true";
            for (String falseStr : FALSE_VALUES)
                if (str.equalsIgnoreCase(falseStr))
                    return "false";
        }
        // Null and any value outside both arrays map to "auto".
        return "auto";
    }

    // splitList (Split a '|'- or comma-separated list into tokens, trimming spaces.)
    public static String[] splitList(String str) {
        // If the string contains '|', treat it as a '|'-separated list;
        // else treat it as a comma-separated list.
        String sep;
        // '|' takes precedence: "a|b,c" gives "a" and "b,c". A null str throws
        // NullPointerException.
        if (str.indexOf('|') >= 0) {
            sep = "\\|";
        } else {
            sep = ",";
        }

        // String.split drops trailing empty tokens, so "a,b," gives two, while "a, ,b" keeps an
        // empty middle token after trimming.
        String[] toks = str.split(sep);
        for (int i = 0; i < toks.length; i++) {
            toks[i] = toks[i].trim();
        }
        return toks;
    }
}

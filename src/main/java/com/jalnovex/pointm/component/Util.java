/*
 * Exposes device, file, time, formatting and view helpers to MOML scripts as the object "util".
 * createObjectApiInfo registers the callable method names with their argument counts, and the
 * script runtime calls the public methods of the same names. initBase stores the Context that the
 * Wi-Fi and preference methods read. getActivity and getMomlView resolve the hosting screen from
 * userObj. downloadImages, its Picasso callbacks and targetDone share targetCount and targets, and
 * the page's finishedDownloadImages function is called once the batch is done. The static helpers
 * convert timestamps and numbers and build an order-detail HTML page from an InvoiceItem.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalnovex.pointm.JalnovexApplication;
import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.R;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.Invoices;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * A MOML object component: scripts reach only the methods listed in createObjectApiInfo, while the
 * remaining public and static helpers serve Java callers.
 */
public class Util extends DefaultObjectComponent {
    private static final String TAG = Util.class.getSimpleName();

    private static String initVector = "RandomInitVector";
    private static String key = "PLACEHOLDER_KEY_";

    /**
     * Set only in initBase, so getAddressIP, getWiFiSSID and the shared-preference methods need
     * initBase to have run before they are called.
     */
    Context mContext;

    @Override
    public void initBase(Context ct, MOMLComponent base, Object concreteBase, MOMLObject hostObject) {
        // Stored before delegating, so mContext is already set when the base class finishes its
        // own initialisation.
        mContext = ct;
        super.initBase(ct, base, concreteBase, hostObject);
        Log.d("cgy", "util initBase");
    }

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // In each registration the third argument equals the Java method's parameter count; for
        // example, setBlur takes three and writeFile takes two. A script-visible method needs both
        // a public method and an entry here.
        ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("util", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());

        info.registerMethod("printPhone", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("DEBUG", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getAddressIP", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getWiFiSSID", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("downloadImages", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("makeDir", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("scanMedia", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("writeFile", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("killMedia", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("removeMediaData", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getRunningProcessList", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("restart", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("encryptString", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("decryptString", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("isExist", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("getDateFromTimestamp", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("getTimestamp", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getTimestampFromDate", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("sharedPreferencesPut", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("sharedPreferencesGetValue", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("setBlur", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("resetBlur", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("setStaticList", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("formatPhoneNumber", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("canDrawOverlays", null, 0, "1.0.0", "1.0.0", "");
        return info;
    }

    public Activity getActivity() {
        if (userObj instanceof Activity) {
            return ((Activity) userObj);
        }
        // Registered with the service: the main activity, which the popup's view is built on.
        return JalnovexApplication.getMainActivity();
    }

    /**
     * Returns null when the host is not an IMOMLBaseActivityProxy. targetDone, setBlur, resetBlur
     * and setStaticList dereference the result directly, so they need a proxy host.
     */
    public MOMLView getMomlView() {
        if (userObj instanceof IMOMLBaseActivityProxy) {
            return ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }
        return null;
    }

    /**
     * From Lollipop on, the number is formatted for the country of the default locale; older
     * releases use the single-argument overload, which takes no region.
     */
    public String printPhone(String phoneNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PhoneNumberUtils.formatNumber(phoneNum, Locale.getDefault().getCountry());
        } else {
            return PhoneNumberUtils.formatNumber(phoneNum);
        }
    }

    public String getAddressIP() {
        String ipAddressString = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        // toByteArray gives the minimal two's-complement form, so negative values such as
        // 0xC0A80105 yield four bytes. An address of 0 (no connection) yields a single byte, which
        // getByAddress rejects, so the method returns "".
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            ipAddressString = "";
            Log.e("WIFIIP", "Unable to get host address.");
        }

        return ipAddressString;
    }

    public String getWiFiSSID() {
        String ssidString = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        // Returned exactly as WifiInfo reports it, so any surrounding quotes or placeholder text
        // are passed through to the caller.
        ssidString = connectionInfo.getSSID();

        return ssidString;
    }

    /**
     * Number of downloads in the current batch that have not yet finished. It is decremented only
     * through targetDone.
     */
    private int targetCount = 0;
    /**
     * Picasso holds its Targets weakly, so this list keeps each anonymous Target reachable until
     * its callback fires. Failed targets are removed in onBitmapFailed.
     */
    private ArrayList<Target> targets = new ArrayList<Target>();

    public String downloadImages(String subOrigin) {
        targetCount = 0;
        // Files go into a "shopimages" folder under the activity's external cache directory, which
        // is created if it is missing.
        String prefixPath = getActivity().getExternalCacheDir().getPath() + "/shopimages";
        File prefixFile = new File(prefixPath);
        if(!prefixFile.exists()){
            prefixFile.mkdirs();
        }

        String retPath = "";
        String[] tokens = subOrigin.split("`");
        for (String token : tokens) {

            String[] tokens1 = token.split("&");
            for (String token1 : tokens1) {
                final String fileName;
                if (token1.startsWith("iname=")) {
                    fileName = token1.replace("iname=", "");
                    final File file = new File(prefixPath + "/" + fileName);
                    Uri savedUri = Uri.parse("file://" + prefixPath + "/" + fileName);

                    retPath += prefixPath + "/" + fileName + "`";

                    // The old file is deleted before loading, so a failed download cannot leave an
                    // earlier image at the path returned for it.
                    if (file.exists()) {
                        file.delete();
                    }
                    final String savePath = prefixPath;
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Picasso delivers the bitmap on the main thread, so the JPEG
                            // compression and file write run on a new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File file1 = new File(savePath + "/" + fileName);
                                    try {
                                        file1.createNewFile();

                                        FileOutputStream ostream = new FileOutputStream(file1);
                                        // Quality 100 is the maximum JPEG quality. The file name's
                                        // extension is not checked, so the bytes are JPEG whatever
                                        // the name says.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                        ostream.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Called after a failed write as well, so a write error still
                                    // counts the image as finished.
                                    targetDone();
                                }
                            }).start();

                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            targets.remove(this);
                            targetDone();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };

                    // The whole token, including its iname parameter, is used as the request URL.
                    Picasso
                            .with(context)
                            .load(token)
                            .into(target);

                    // The target is stored and counted only after into() has been called for it.
                    targets.add(target);
                    targetCount++;
                }
            }
        }

        return retPath;
    }

    // Saved or failed: after the last image, the page is told.
    private synchronized void targetDone() {
        // Synchronized because decrements come from the saving threads and from onBitmapFailed on
        // the main thread. With three images the count starts at 3, and the third completion
        // brings it to 0 and triggers the callback.
        targetCount--;

        if (targetCount == 0) {
            // Posting to the MOML view's handler runs the script function on that handler's
            // thread, not on the saving thread, after a 10 ms delay.
            getMomlView().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.finishedDownloadImages", "");
                }
            }, 10);
        }
    }

    public void makeDir(String dirPath) {
        File prefixFile = new File(dirPath);
        if (!prefixFile.exists()) {
            // mkdirs also creates missing parents. Its result is ignored, so a failure is silent.
            prefixFile.mkdirs();
        }
    }

    public void scanMedia(String path) {
        // Asks the media scanner to index the path. The null MIME array and null callback let the
        // scanner infer the type and report nothing back.
        MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * FileWriter without the append flag truncates any existing file, and the text is written in
     * the platform default charset. Errors are only printed, so the caller learns nothing of a
     * failed write.
     */
    public void writeFile(String path, String data) {
        File file = new File(path);
        FileWriter fw;
        try {
            fw = new FileWriter(file);
            BufferedWriter fos = new BufferedWriter(fw);
            fos.write(data);
            // Closing the BufferedWriter also closes the FileWriter beneath it, so the second
            // close finds it already closed.
            fos.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to end the background processes of the media-provider package; this needs
     * the KILL_BACKGROUND_PROCESSES permission. The installed-application list is only logged. Any
     * exception is printed and swallowed.
     */
    public void killMedia() {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = getActivity().getPackageManager();
            //get a list of installed apps.
            packages = pm.getInstalledApplications(0);

            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String myPackage = "com.android.providers.media";
            mActivityManager.killBackgroundProcesses(myPackage);

            for (ApplicationInfo packageInfo : packages) {
                Log.d("MOML", packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getRunningProcessList() {
        // Before Lollipop the running processes are read from ActivityManager and their names
        // logged. Later releases use UsageStatsManager, which gives data only when usage access
        // has been granted to the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                Log.d("MyService", "...." + processInfo.processName);
            }
        } else {
            UsageStatsManager usage = (UsageStatsManager) context.getSystemService("usagestats");
            long time = System.currentTimeMillis();

            // 1,000,000 ms is 16 minutes 40 seconds, so only usage recorded in that window before
            // now is queried.
            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000000, time);
            if (stats != null) {
                // A TreeMap keyed by last-used time orders entries from oldest to newest; two
                // packages with the same time keep only the one put last.
                SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                }
            }
        }
    }

    /**
     * Linear scan of every installed package. Returns the label of the first package whose name
     * matches exactly, or null if none does.
     */
    String getApplicationName(String package_name) {
        final PackageManager pm = getActivity().getPackageManager();//get a list of installed apps.
        List<PackageInfo> pa = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (int i = 0; i < pa.size(); i++) {
            PackageInfo pi = pa.get(i);
            if (package_name.equals(pi.packageName)) {
                return pi.applicationInfo.loadLabel(getActivity().getPackageManager()).toString();
            }
        }

        return null;
    }

    public void removeMediaData() {
        // Recursively deletes the media provider's data directory. Entries the app cannot remove
        // stay in place, because File.delete only returns false.
        deleteDir(new File("/data/data/com.android.providers.media"));
    }

    /**
     * Deletes depth first: File.delete fails on a non-empty directory, so the children are removed
     * before the directory itself. The returned value reflects only the top-level delete.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
                Log.d(TAG, "**************** File " + dir.getPath() + "/" + children[i] + " DELETED *******************");
            }
        }
        return dir.delete();
    }

    public void restart() {
        // The launcher intent of the app's own package restarts it at its entry activity.
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        // CLEAR_TASK together with NEW_TASK drops every activity in the existing task, so the app
        // comes back as a fresh task rather than on top of the old screens.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(mStartActivity);
    }

    /**
     * Maps the five listed importance constants to their names; any other value yields null.
     */
    String getProcessImportance(int importance) {
        if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY == importance)
    		return "IMPORTANCE_EMPTY";
		else if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND == importance)
			return "IMPORTANCE_BACKGROUND";
		else if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE == importance)
    		return "IMPORTANCE_SERVICE";
		else if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE == importance)
			return "IMPORTANCE_VISIBLE";
		else if(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == importance)
			return "IMPORTANCE_FOREGROUND";
		
		return null;
    }

    /**
     * AES in CBC mode with PKCS5 padding, using the class's key and IV, so decryptString reverses
     * it. The input is encoded with the platform default charset. The ciphertext is Base64 without
     * line breaks, so it fits on one line. Any failure returns null.
     */
    public static String encryptString(String srcString) {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            return Base64.encodeToString((cipher.doFinal(srcString.getBytes())), Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decryptString(String srcString) {
        try {
            // Restores "+" characters that URL form decoding turns into spaces. Otherwise the
            // Base64 text would not decode to the original ciphertext.
            srcString = srcString.replace(" ", "+");
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            // The DEFAULT decoder also accepts the NO_WRAP output of encryptString. Wrong padding
            // or malformed input throws, and the method then returns null.
            byte[] original = cipher.doFinal(Base64.decode(srcString, Base64.DEFAULT));

            return new String(original);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int isExist(String name) {
        Log.d("D/MOML", "isExist" + name);
        // Names match case-insensitively, so "qrscanner" also returns 1. Five names return 1; any
        // other name, including null, returns 0.
        if ("QRSCANNER".equalsIgnoreCase(name)) {
            return 1;
        } else if ("POINT_M".equalsIgnoreCase(name)) {
            return 1;
        } else if ("ORDERLIST".equalsIgnoreCase(name)) {
            return 1;
        } else if ("TCP_RECV".equalsIgnoreCase(name)) {
            return 1;
        } else if ("TCP_PORT".equalsIgnoreCase(name)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * _timestamp is milliseconds since the epoch and is formatted in the default time zone. A
     * decimal string is truncated by the cast, so "1500000000000.7" becomes 1500000000000. A
     * malformed number throws to the caller because parsing happens before the try, while a bad
     * pattern returns "".
     */
    public static String getDateFromTimestamp(String _timestamp, String _format) {

        long timestamp;

        boolean isDouble = _timestamp.contains(".");

        if (isDouble) {
            timestamp = (long) Double.parseDouble(_timestamp);
        } else {
            timestamp = Long.parseLong(_timestamp);
        }

        try {

            SimpleDateFormat sdf = new SimpleDateFormat(_format);

            Date date = new Date(timestamp);

            return sdf.format(date);

        } catch (Exception e) {

            e.printStackTrace();
            return "";

        }

    }

    public static String getTimestamp() {

        // Milliseconds since the epoch, which is the unit getDateFromTimestamp expects; dividing
        // by one leaves the value unchanged.
        Long timestamp = System.currentTimeMillis() / 1;

        return timestamp.toString();

    }

    /**
     * Returns null when the text does not match the pattern. An invalid pattern throws from the
     * constructor, outside the try.
     */
    public static Date getDateFromString(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date rDate = null;
        try {
            rDate = formatter.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rDate;
    }

    /**
     * No exception handling: a null date or an invalid pattern throws to the caller.
     */
    public static String getStringFromDate(Date date, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);

    }

    /**
     * Returns milliseconds. A parse failure returns 0, which cannot be told apart from the epoch
     * itself. The log line shows the value in seconds.
     */
    public static long getTimestampFromDate(String _date, String _format) {
        SimpleDateFormat formatter = new SimpleDateFormat(_format);
        long recordTime = 0;
        try {
            Date dateObj = formatter.parse(_date);
            recordTime = dateObj.getTime();
            Log.e("timestamp", recordTime / 1000 + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return recordTime;
    }

    public static final String PREF_INTRO_USER_AGREEMENT = "PREF_USER_AGREEMENT";
    public static final String PREF_MAIN_VALUE = "PREF_MAIN_VALUE";
    /**
     * Both preference methods read and write the single private preferences file with this name.
     */
    private final String PREF_NAME = "com.jalnovex.pointm";

    public void sharedPreferencesPut(String key, String val) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        // commit writes to storage synchronously before returning, so a value is durable as soon
        // as the call ends; its success flag is ignored.
        editor.commit();
    }

    public String sharedPreferencesGetValue(String key, String def) {
        String value = "";
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        try {
            // getString throws ClassCastException when the key holds a non-string value; the catch
            // then returns def.
            value = pref.getString(key, def);

        } catch (Exception ex) {
            value = def;
        }

        return value;
    }

    public static Bitmap blur(Context ct, Bitmap sentBitmap, int radius) {

        // The mutable copy receives the blurred result, so the caller's bitmap is not modified.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        final RenderScript rs = RenderScript.create(ct);
        final Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 processes four 8-bit channels, which matches the ARGB_8888 bitmaps that setBlur
        // creates.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii greater than 0 and up to 25, so a radius outside that
        // range makes setRadius throw.
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);

        return bitmap;
    }

    /**
     * Draws srcId's frame layout into a bitmap of its current size, blurs it, and places it as a
     * full-size ImageView over targetId's layout. Both objects must already be laid out, because a
     * width or height of 0 makes createBitmap throw. value is the blur radius and must be from 1
     * to 25.
     */
    public void setBlur(String srcId, String targetId, int value) {
        float parentWidthRatio = 0;
        float parentHeightRatio = 0;
        MOMLUIObject obj = getMomlView().findUIObject(srcId);
        MOMLUIFrameLayout frameLayout = obj.getFrameLayout();
        parentWidthRatio = frameLayout.getParentWidthRatio();
        parentHeightRatio = frameLayout.getParentHeightRatio();

        Log.d("D/MOML", getActivity().getExternalCacheDir().getPath());
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        frameLayout.draw(canvas);

        Bitmap blurredBitmap = blur(getActivity(), bitmap, value);

        //targetId 레이아웃에 블러 처리된 imageView를 부착

        obj = getMomlView().findUIObject(targetId);

        MOMLUIFrameLayout frameLayout1 = obj.getFrameLayout();

        ImageView blurredView = new ImageView(getActivity());

        blurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredView.setImageBitmap(blurredBitmap);
        // resetBlur finds the view by this tag. Each setBlur call adds another view, and each
        // resetBlur call removes one.
        blurredView.setTag("blurredImageView");

        RelativeLayout.LayoutParams framelayoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        blurredView.setLayoutParams(framelayoutparams);

        frameLayout1.addView(blurredView);
        int sChildCount = frameLayout1.childViews.size();
    }

    public void resetBlur(String targetId) {
        //targetId 레이아웃에서 블러 imageView를 제거
        MOMLUIObject obj = getMomlView().findUIObject(targetId);

        MOMLUIFrameLayout frameLayout1 = obj.getFrameLayout();

        // findViewWithTag returns the first view carrying the tag, so repeated blurs are removed
        // one per call.
        View blurredView = frameLayout1.findViewWithTag("blurredImageView");

        frameLayout1.removeView(blurredView);
    }

    public static String decodeUrlQuery(String query) {
        // A null query returns "" at once. Malformed escapes make decode throw, and the original
        // query is then returned unchanged; for example, "a%20b+c" decodes to "a b c".
        String result = query == null ? "" : query;

        if (query == null)
            return result;

        try {
            result = URLDecoder.decode(query, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * tempDate is epoch milliseconds. Each branch divides diffTime further, so the unit goes from
     * seconds to minutes, hours, days and months. A gap of 7,200 s becomes 120 minutes, then 2
     * hours, giving "2" followed by hours_ago. Months count as 30 days and years as 12 such
     * months. A future time gives a negative difference and shows just_now.
     */
    public static String formatTimeString(Context context, String tempDate) {

        String result = "";

        long curTime = System.currentTimeMillis();
        long regTime = Long.parseLong(tempDate);
        long diffTime = (curTime - regTime) / 1000;

        String msg = null;
        if (diffTime < 60) {
            // sec
            msg = context.getApplicationContext().getString(R.string.just_now);
        } else if ((diffTime /= 60) < 60) {
            // min
            msg = diffTime + context.getApplicationContext().getString(R.string.minutes_ago);
        } else if ((diffTime /= 60) < 24) {
            // hour
            msg = (diffTime) + context.getApplicationContext().getString(R.string.hours_ago);
        } else if ((diffTime /= 24) < 30) {
            // day
            msg = (diffTime) + context.getApplicationContext().getString(R.string.days_ago);
        } else if ((diffTime /= 30) < 12) {
            // month
            msg = (diffTime) + context.getApplicationContext().getString(R.string.months_ago);
        } else {
            // year
            msg = (diffTime / 12) + context.getApplicationContext().getString(R.string.years_ago);
        }

        result = msg;

        return result;

    }

    /**
     * Signed difference regTime minus now, in milliseconds. Under 60 s it shows whole seconds;
     * otherwise it shows whole minutes, truncated. A time 150,000 ms in the past gives 150 s and
     * is shown as "-2" followed by minutes.
     */
    public static String diffTimeStampString(Context context, String tempDate) {

        long curTime = System.currentTimeMillis();
        long regTime = Long.parseLong(tempDate);
        long diffTime = regTime - curTime;

        String msg = null;
        if (Math.abs(diffTime) / 1000 < 60) {
            if (diffTime < 0) {
                msg = "-" + (Math.abs(diffTime) / 1000) + context.getApplicationContext().getString(R.string.sec);
            } else {
                msg = (Math.abs(diffTime) / 1000) + context.getApplicationContext().getString(R.string.sec);
            }
        } else {
            if (diffTime < 0) {
                msg = "-" + ((Math.abs(diffTime) / 1000) / 60) + context.getApplicationContext().getString(R.string.minutes);
            } else {
                msg = ((Math.abs(diffTime) / 1000) / 60) + context.getApplicationContext().getString(R.string.minutes);
            }


        }

        return msg;

    }

    public static int getScreenHeight(Context c) {
        int result = 0;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Height in pixels from Display.getSize, so it follows the current orientation.
        result = size.y;

        return result;
    }

    /*
     * Set a touch listener on the ListView of the given uiobject
     * sourceid : uiobject id of ListView
     * */
    public void setStaticList(final String sourceid) {
        // The ListView is looked up inside onCreate, when the framework reports that the object
        // has been created, rather than at call time. Its listener returns false, so every touch
        // still reaches the ListView's own handling.
        getMomlView().addUIObjectHandler(sourceid, new DefaultUIObjectHandler() {
            @Override
            public boolean onCreate(MOMLUIObject obj) {

                ListView lv = (ListView) MOMLHelper.findViewByClass(obj.getFrameLayout(), ListView.class );
                lv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });

                return false;
            }
        });
    }

    /**
     * Parsed with the default locale's country as the region and printed in NATIONAL format; for
     * example, "01012345678" with a Korean locale becomes "010-1234-5678". Text that cannot be
     * parsed is returned unchanged.
     */
    public String formatPhoneNumber(final String srcNumber) {
        String retNumber = srcNumber;
        String countryCode = Locale.getDefault().getCountry();
        try {
            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(srcNumber, countryCode);
            retNumber = PhoneNumberUtil.getInstance().format(
                    phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        } catch (NumberParseException ex) {

        }

        return retNumber;
    }

    public static String orderDetailHtml(Context ct, InvoiceItem invoiceItem) {
        // Builds one HTML page in this order: the order header, an item table, amount rows,
        // payment, buyer and an optional request section. Each value taken from the invoice passes
        // through htmlText before insertion.
        String html = "<html><head><meta charset='utf-8'><link rel='stylesheet' href='http://assets.example/wcc/assets/css/dashforge.css'>" +
                "<link rel='stylesheet' href='http://assets.example/wcc/assets/css/dashforge.css'></head>" +
                "<body style='font-family:dotum;'>" +
                "<div class='content tx-13' style='margin:30px 30px 30px 30px'>";

        // getCreatedStamp is handed to getDateFromTimestamp as a string, so it must be in
        // milliseconds.
        html += "<h2 class='mg-b-30'>주문 정보</h2><p class='mg-b-30'><span style='color:#777'>주문일시:</span>" + getDateFromTimestamp(Long.toString(invoiceItem.getCreatedStamp()), "yyyy/MM/dd HH:mm:ss");
        html += "&nbsp; &nbsp; &nbsp; &nbsp<span style='color:#777'>주문번호:</span> " + htmlText(invoiceItem.getInvoiceId()) + "<br>";

        // Statuses E, R and D each add a second timestamp with its own label, taken from the last
        // update; any other status just closes the paragraph.
        if (invoiceItem.getStatus().equals("E")) { //완료
            html += "<span style='color:#777'>완료일시:</span>" + getDateFromTimestamp(Long.toString(invoiceItem.getLastUpdatedStamp()), "yyyy/MM/dd HH:mm:ss") + "</p>";
        } else if (invoiceItem.getStatus().equals("R")) { //접수
            html += "<span style='color:#777'>접수일시:</span>" + getDateFromTimestamp(Long.toString(invoiceItem.getLastUpdatedStamp()), "yyyy/MM/dd HH:mm:ss") + "</p>";
        } else if (invoiceItem.getStatus().equals("D")) { //배달
            html += "<span style='color:#777'>배달일시:</span>" + getDateFromTimestamp(Long.toString(invoiceItem.getLastUpdatedStamp()), "yyyy/MM/dd HH:mm:ss") + "</p>";
        } else {
            html += "</p>";
        }

        html += "<div class='row' style='margin:0px'><table class='table table-bordered' style='width:89%'>" +
                "   <tr>" +
                "        <th>주문명</th> " +
                "<th>개수</th> " +
                "<th>가격</th>" +
                "   </tr>";

        List<Invoices> it = invoiceItem.getInvoices();

        String shipOrderName = "";
        String shipPhoneNO = "";
        String shipAddress1 = "";
        String shipAddress2 = "";

        long total = 0;

        // When the invoice list is null, the table keeps only its header and the summary rows, and
        // the purchase amount is 0.
        if (it != null) {
            for (Invoices invoices : invoiceItem.getInvoices()) {
                html += "   <tr> ";

                html += "<td><table class='table mg-b-0' style='width: 100%; border: #ffffff solid;'>   <tr>";

                //메뉴명
                html += "<td>" + htmlText(invoices.getTitle()) + "</td><td style='text-align:right;'></td></tr> ";

                //옵션
                html += "<tr><td>└ 옵션: " + htmlText(isEmptyString(invoices.getOptionTitle(), "없음")) + "</td><td></td></tr>";

                //하위옵션
                html += "<tr><td>&nbsp;&nbsp;└ 하위옵션: " + htmlText(isEmptyString(invoices.getSubOptionTitle(), "없음")) + "</td><td></td></tr>";

                html += "</table>";

                // Each add-on entry has the form "name(count):price", and entries are joined by
                // "|". "Cheese(2):₩1,000|Bacon(1):₩500" gives the rows Cheese/2/₩1,000 and
                // Bacon/1/₩500. Every entry needs "(", ")" and ":" for the substring and index
                // calls to succeed.
                if (!"".equals(isEmptyString(invoices.getAddCompositionIds()))) {
                    html += "<table class='table table-bordered mg-b-0' style='width: 100%'>" +
                            "   <tr>" +
                            "        <th>추가상품</th> " +
                            "<th>개수</th> " +
                            "<th>가격</th>" +
                            "   </tr>";

                    // "|" is escaped because split takes a regular expression, where a bare "|"
                    // means alternation.
                    String[] tokens1 = invoices.getAddCompositionIds().split("\\|");
                    for (String token1 : tokens1) {
                        html += "   <tr> ";

                        String[] tokens2 = token1.split(":");
                        // s points just past the last "(" and l at the last ")", so substring(s,
                        // l) yields the count, and substring(0, s - 1) yields the name without the
                        // bracket.
                        int s = tokens2[0].lastIndexOf("(") + 1;
                        int l = tokens2[0].lastIndexOf(')');
                        String cnt = tokens2[0].substring(s, l);

                        //메뉴명
                        html += "<td>" + htmlText(tokens2[0].substring(0, s - 1)) + "</td>";
                        //개수
                        html += "<td style='text-align:center'>" + htmlText(cnt) + "</td>";
                        //가격
                        html += "<td style='text-align:right; padding-right:10px'>" + htmlText(tokens2[1]) + "</td>";

                        html += "   </tr> ";
                    }

                    html += "</table> ";
                }

                html += "</td>";

                //개수
                html += "<td style='text-align:center'><br>" + htmlText(invoices.getQuantity()) + "</td>";

                //가격
                html += "<td style='text-align:right; padding-right:10px'><br>" + htmlText(invoices.getAmount()) + "</td>";

                html += "   </tr> ";

                // Every non-digit is stripped before summing, so "₩12,000" adds 12000. An amount
                // with no digits makes parseLong throw.
                total += Long.parseLong(invoices.getAmount().replaceAll("[^0-9]", ""));
            }
        }

        //구매 금액
        html += "   <tr> ";
        // toNumFormat parses the sum as an int, so it must stay within the int range. 12000 is
        // shown as "12,000". The grand total row further down shows getTotal, not this sum.
        html += "<td colspan=2 style='text-align:right; padding-right:10px;'>구매 금액</td><td style='text-align:right; padding-right:10px;'>" + toNumFormat(String.valueOf(total)) + "</td>";
        html += "   </tr> ";

        //쿠폰사용
        html += "   <tr> ";
        html += "<td colspan=2 style='text-align:right; padding-right:10px; color:#ff0000;'>쿠폰으로 할인받은 금액</td><td style='text-align:right; padding-right:10px; color:#ff0000;'>-" + htmlText(isEmptyString(invoiceItem.getCouponDiscount(), "₩0")) + "</td>";
        html += "   </tr> ";

        //방문포장할인.
        html += "   <tr> ";
        html += "<td colspan=2 style='text-align:right; padding-right:10px; color:#ff0000;'>방문포장할인</td><td style='text-align:right; padding-right:10px; color:#ff0000;'>-" + htmlText(isEmptyString(invoiceItem.getTakeOutDiscount(), "₩0")) + "</td>";
        html += "   </tr> ";

        //포인트사용
        html += "   <tr> ";
        // The point discount goes through toNumFormat and must therefore be a plain integer
        // string; it defaults to "0".
        html += "<td colspan=2 style='text-align:right; padding-right:10px; color:#ff0000;'>포인트사용</td><td style='text-align:right; padding-right:10px; color:#ff0000;'>-" + toNumFormat(isEmptyString(invoiceItem.getPointDiscount(), "0")) + "</td>";
        html += "   </tr> ";

        //배송비
        html += "   <tr> ";
        html += "<td colspan=2 style='text-align:right; padding-right:10px'>배송비</td><td style='text-align:right; padding-right:10px'>" + htmlText(isEmptyString(invoiceItem.getShipAmount(), "₩0")) + "</td>";
        html += "   </tr> ";

        //합계
        html += "   <tr> ";
        html += "<td colspan=2 style='text-align:right; padding-right:10px'>합계</td><td style='text-align:right; padding-right:10px'>" + htmlText(invoiceItem.getTotal()) + "</td>";
        html += "   </tr> ";
        html += "</table></div><br><br>";


        //결재정보
        String payTypeStr;
        // A missing, empty or "null" pay type becomes "EP" and uses the generic pay_type string;
        // only CP and MP have their own strings.
        String payType = isEmptyString(invoiceItem.getPayType(), "EP");

        if (payType.equals("CP")) {
            payTypeStr = ct.getApplicationContext().getString(R.string.pay_type_cp);
        } else if (payType.equals("MP")) {
            payTypeStr = ct.getApplicationContext().getString(R.string.pay_type_mp);
        } else {
            payTypeStr = ct.getApplicationContext().getString(R.string.pay_type);
        }

        html += "<h2 class='mg-b-30'>결제 정보</h2><div class='wizard clearfix mg-b-10' style='padding=10px 10px 10px 10px; border-color:#f0f0f0;'>";
        html += "<p class='mg-b-30'>" +
                payTypeStr +
                "</p></div><br><br>";


        // Without ship info the four fields stay "", and the lines below show placeholder text in
        // their place.
        if (invoiceItem.getShipInfo() != null) {
            shipOrderName = isEmptyString(invoiceItem.getShipInfo().getOrderName(), "미기재");
            shipPhoneNO = isEmptyString(invoiceItem.getShipInfo().getPhoneNumber(), "미기재");
            shipAddress1 = isEmptyString(invoiceItem.getShipInfo().getShipAddress1());
            shipAddress2 = isEmptyString(invoiceItem.getShipInfo().getShipAddress2());
        }

        //구매자 정보
        html += "<h2 class='mg-b-30'>구매자 정보</h2><div class='wizard clearfix mg-b-50' style='padding=10px 10px 10px 10px; border-color:#f0f0f0;'>";

        html += "<p class='mg-b-10'><span style='color:#777'>이름    :</span> " +
                htmlText(isEmptyString(shipOrderName, "미기재")) + " (" + htmlText(isEmptyString(invoiceItem.getOrderId())) + ")" +
                "</p>";

        html += "<p class='mg-b-10'><span style='color:#777'>전화번호:</span> " +
                htmlText(toPhoneFormat(isEmptyString(shipPhoneNO, "미기재"))) +
                "</p>";

        html += "<p class='mg-b-10'><span style='color:#777'>주소    :</span> " +
                htmlText(isEmptyString(shipAddress1)) + " " + htmlText(isEmptyString(shipAddress2, "미기재")) +
                "</p></div>";

        // The request section appears only when both the subscription and its description are
        // non-null.
        if (invoiceItem.getSubscription() != null && invoiceItem.getSubscription().getDescription() != null) {

            //요청사항
            html += "<h2 class='mg-b-30'>요청사항</h2><div class='wizard clearfix'><pre class='body current' style='font-size: 16px; padding=10px 10px 10px 10px; border-color:#f0f0f0;'>" +
                    htmlText(isEmptyString(invoiceItem.getSubscription().getDescription())) +
                    "</pre></div>";
        }
        html += "</div>" +
                "</div><br><br>" +
                "</body></html>";

        return html;
    }

    private static String htmlText(Object value) {
        // String.valueOf turns null into the text "null" before escaping. htmlEncode escapes <, >,
        // &, ' and ".
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * null, "" and "null" in any letter case all give replace; for example, "NULL" returns
     * replace.
     */
    public static String isEmptyString(String str, String replace) {
        if (str == null) return replace;
        else if (str.equalsIgnoreCase("")) return replace;
        else if (str.equalsIgnoreCase("null")) return replace;
        else return str;
    }

    public static String isEmptyString(String str){
        if(str==null) return "";
        else if(str.equalsIgnoreCase("")) return "";
        else if(str.equalsIgnoreCase("null")) return "";
        else return str;
    }

    /**
     * Adds a hyphen after the 3rd and 7th characters: "01012345678" becomes "010-1234-5678", and
     * "0101234" becomes "010-1234-". Empty input returns "".
     */
    public static String toPhoneFormat(String data) {
        String formatStr = "";
        if (data.length() > 0) {
            int i = 1;
            for (char temp : data.toCharArray()) {
                formatStr += temp;
                if (i == 3) formatStr += "-";
                else if (i == 7) formatStr += "-";
                i++;
            }
        }
        return formatStr;
    }

    public static String toNumFormat(String num) {
        // Groups digits by the default locale, so "1234567" becomes "1,234,567" in an English
        // locale. Text that is not an int throws NumberFormatException.
        return String.format("%,d", Integer.parseInt(num.toString()));
    }

    public boolean canDrawOverlays() {
        // Before Android M, overlay drawing needs no runtime grant, so the method returns true. On
        // M and later, a missing grant opens the settings screen and returns false; the caller
        // learns the outcome through MainActivity's request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity().getApplicationContext())) {
            onObtainingPermissionOverlayWindow();
            return false;
        } else {
            return true;
        }
    }

    // 다른 앱 위에 그리기 권한 설정 화면으로 이동
    public void onObtainingPermissionOverlayWindow() {
        // The "package:" URI opens this app's own entry in the overlay-permission settings rather
        // than the full list.
        Intent myIntent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getBaseContext().getPackageName())
        );

        getActivity().startActivityForResult(myIntent, MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    public String DEBUG() {
        // Reports this build's BuildConfig.DEBUG flag as the text "true" or "false".
        if (com.jalnovex.pointm.BuildConfig.DEBUG) {
            return "true";
        } else {
            return "false";
        }
    }
}

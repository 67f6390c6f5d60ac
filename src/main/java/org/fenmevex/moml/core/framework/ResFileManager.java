package org.fenmevex.moml.core.framework;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Opens MOML URLs: http: and https: from the network, embed:/ from the app's assets, storage:
 * from device storage, and a leading / from the application's base (its descriptor's directory).
 */
public class ResFileManager {
    private final MOMLContext momlContext;

    public ResFileManager(MOMLContext momlContext) {
        this.momlContext = momlContext;
    }

    /**
     * The local path of a resource URL: an asset path for embed:, a file path for storage:; other
     * URLs are returned as they are.
     */
    public String calculateResPath(String url) {
        if (MOMLMisc.matchesUrlType(StorageType.EMBED, url)) {
            return url.substring(url.indexOf('/') + 1);
        }
        if (MOMLMisc.matchesUrlType(StorageType.STORAGE, url)) {
            return new File(Environment.getExternalStorageDirectory(), url.substring("storage:".length())).getPath();
        }
        return url;
    }

    /** Null when the URL cannot be opened, which is reported. */
    public InputStream getResource(String url) {
        MOMLApplication application = momlContext.getApplicationInfo();
        if (MOMLMisc.matchesUrlType(StorageType.BASEURL, url) && application != null) {
            url = application.getBaseUrl() + url.substring(1);
        }
        try {
            if (MOMLMisc.matchesUrlType(StorageType.HTTP, url) || MOMLMisc.matchesUrlType(StorageType.HTTPS, url)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                return connection.getInputStream();
            }
            if (MOMLMisc.matchesUrlType(StorageType.EMBED, url)) {
                return momlContext.getMomlView().getContext().getAssets().open(calculateResPath(url));
            }
            return new FileStream(calculateResPath(url));
        } catch (IOException e) {
            momlContext.setError("resource.open", e.toString(), url);
            return null;
        }
    }

    private ResVersionInfo resVersionInfo;

    /** The resources kept on the device, in the app's cache folder. */
    public ResVersionInfo getResVersionInfo() {
        if (resVersionInfo == null) {
            resVersionInfo = new ResVersionInfo(momlContext.getMomlView().getContext().getCacheDir().getPath() + "/moml/");
        }
        return resVersionInfo;
    }

    /** The file path of a storage: URL; other paths as they are. */
    public String convertStoragePathToAbolutePath(String path) {
        return MOMLMisc.matchesUrlType(StorageType.STORAGE, path) ? calculateResPath(path) : path;
    }

    /** The storage: URL of a file path in device storage; other paths as they are. */
    public String convertAbsolutePathToStoragePath(String path) {
        String root = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(root + "/") ? "storage:" + path.substring(root.length()) : path;
    }
}

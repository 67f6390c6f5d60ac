/*
 * Downloads an APK over HTTP into a Download directory and then opens the system package installer
 * on it, driven by the script method updateApplication. updateApplication joins the URL and hands
 * off to downloadUpdate. On Android O and later, downloadUpdate first needs the
 * install-unknown-apps permission; without it, it opens the settings screen and retries from an
 * activity-result handler. The download runs on a worker thread through downloadUpdateFile and
 * downloadFile, which post start, progress and completion messages to viewUpdateHandler on the
 * main looper. That handler runs the script function named in progressCallback, a field each
 * updateApplication call overwrites, so a later call redirects the callbacks of a download still
 * running.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.JalnovexApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class AutoUpdateApp extends DefaultObjectComponent {

	/**
	 * Name of the script function that viewUpdateHandler runs with a (current, total) pair; it is
	 * read when each message is handled, not when the download starts.
	 */
	private String progressCallback;
	private Context mContext;
	/**
	 * Request code passed to startActivityForResult and matched in the result handler, so results
	 * of other requests are ignored.
	 */
	public static final int AUTOUPDATEAPP_RESULT_CODE = 34567;

	/**
	 * Returns null unless userObj is an Activity; on Android O and later downloadUpdate
	 * dereferences this result, so the component must be attached to an Activity there.
	 */
	public Activity getActivity() {
		if (userObj instanceof Activity) {
			return (Activity) userObj;
		} else {
			return null;
		}
	}

	public MainActivity getMainActivity() {
		if (userObj instanceof MainActivity) {
			return (MainActivity) userObj;
		} else {
			return null;
		}
	}

	/**
	 * viewUpdateHandler calls getRoot on this result, so userObj must implement
	 * IMOMLBaseActivityProxy for the progress callbacks to run.
	 */
	public MOMLView getMomlView() {
		if (userObj instanceof IMOMLBaseActivityProxy) {
			return ((IMOMLBaseActivityProxy) userObj).getMomlView();
		} else {
			return null;
		}
	}

	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj,
			MOMLObject momlObject) {
		mContext = context;
		super.initBase(context, base, userObj, momlObject);
	}

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo objectApiInfoRet = null;

		objectApiInfoRet = ObjectApiInfo.createObjectApiInfo("AutoUpdateApp",
				"1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		// The count 5 matches the five String parameters of updateApplication.
		objectApiInfoRet.registerMethod("updateApplication",
				null, 5, "1.0.0", "1.0.0", "");

		return objectApiInfoRet;
	}

	/**
	 * External storage is used only when its state is MEDIA_MOUNTED (isUsableSDCard(true));
	 * otherwise the system root directory is used. The trailing slash matters because callers
	 * append the file name directly, e.g. storage path "/sd" gives "/sd/Download/" and then
	 * "/sd/Download/a.apk".
	 */
	public static String getDownloadDirectory() {
		return isUsableSDCard(true) ? (Environment.getExternalStorageDirectory()
				.getPath() + "/Download/") : (Environment
				.getRootDirectory().getAbsolutePath()
				+ "/Download/");
	}

	/**
	 * A read-only card counts as usable only when createIfNotExists is false, e.g.
	 * MEDIA_MOUNTED_READ_ONLY with true gives false, since writing needs read-write storage.
	 */
	public static boolean isUsableSDCard(boolean createIfNotExists) {
		String sdcardState = Environment.getExternalStorageState();
		boolean isUsableSD = false;
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			isUsableSD = true;
		} else if (!createIfNotExists
				&& Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(sdcardState)) {
			isUsableSD = true;
		}
		return isUsableSD;
	}
	
	public void updateApplication(String URLPath, String fileName,
			String id, String remove, String onProgress) {
		progressCallback = onProgress;
		String path = getDownloadDirectory();
		// No separator is inserted, so URLPath must end with "/": ".../app/" plus "a.apk" gives
		// ".../app/a.apk". fileName serves as both the app name and the local file name.
		downloadUpdate(URLPath + fileName, fileName, id, fileName, path);
	}

	/**
	 * Values carried in Message.what from the download thread to viewUpdateHandler.
	 */
	public static final int MESSAGE_DOWNLOAD_STARTING = 3;
	public static final int MESSAGE_DOWNLOAD_PROGRESS = 4;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 5;
	/**
	 * Bound to the main looper so that script callbacks run on the UI thread even though messages
	 * are sent from the download thread.
	 */
	public final Handler viewUpdateHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int cur = msg.arg1;
			int total = msg.arg2;

			// progress messages are not forwarded to the callback
			switch (msg.what) {
			// The starting message is built with Message.obtain and never sets arg1 or arg2, so
			// the callback receives (0, 0).
			case MESSAGE_DOWNLOAD_STARTING: {
				MOMLHelper.runFunction(getMomlView().getRoot(),
						progressCallback, cur, total);
				break;
			}
			case MESSAGE_DOWNLOAD_COMPLETE: {
				// Completion is reported as a fixed (100, 100), whatever the file size.
				MOMLHelper.runFunction(getMomlView().getRoot(),
						progressCallback, 100, 100);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void downloadUpdate(final String downloadFileUrl,
			final String appName, final String applicationId,
			final String fileName, final String localpath) {
		// Below O no per-app install permission exists, so the download starts at once; otherwise
		// it proceeds only if the permission is already granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getActivity().getPackageManager().canRequestPackageInstalls()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = Message.obtain();
					message.what = MESSAGE_DOWNLOAD_STARTING;
					message.obj = appName;

					// Must name the same path that downloadFile writes, localpath + fileName.
					File file = new File(localpath + fileName);

					Log.d("downloadUpdate", "경로1:" + localpath + fileName
							+ ",," + appName);

					viewUpdateHandler.sendMessage(message);

					// On failure the thread ends without a completion message or installer launch.
					if (!downloadUpdateFile(downloadFileUrl, fileName, localpath)) {
						return;
					}

					Intent newintent = new Intent(Intent.ACTION_VIEW);
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					newintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					// A content URI from FileProvider is needed to hand a private file to the
					// installer on newer Android; getUriForFile requires a provider declared with
					// the authority packageName + ".provider".
					Uri uri = FileProvider.getUriForFile(JalnovexApplication.getJalnovexApplicationContext(), JalnovexApplication.getJalnovexApplicationContext().getPackageName() + ".provider", file);

					newintent.setDataAndType(uri, "application/vnd.android.package-archive");
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(newintent);
				}
			}).start();

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getActivity().getPackageName()));
			// Once installs are allowed, the update goes on as asked.
			final MOMLFragmentActivity activity = (MOMLFragmentActivity) getActivity();
			// Registered before startActivityForResult so the result cannot arrive unhandled. It
			// removes itself on the matching code, so it fires once, and re-enters downloadUpdate,
			// which then takes the first branch if the user granted the permission.
			activity.addActivityResultHandler(new MOMLActivityResultHandler() {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode != AUTOUPDATEAPP_RESULT_CODE) return;
					activity.removeActivityResultHandler(this);
					if (activity.getPackageManager().canRequestPackageInstalls()) {
						downloadUpdate(downloadFileUrl, appName, applicationId, fileName, localpath);
					}
				}
			});
			getActivity().startActivityForResult(intent, AUTOUPDATEAPP_RESULT_CODE);
		}
	}

	/**
	 * Returns false without downloading unless external storage is mounted. Either creates the
	 * directory or deletes an earlier file of the same name, then delegates to downloadFile.
	 */
	public boolean downloadUpdateFile(String downloadFileUrl,
			String destinationFilename, String localPath) {
		boolean result = false;
		/* 사용자의 SDCARD를 사용할수 있는지를 먼저 체크!!! */
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED) == false) {
			return result;
		}
		File path = new File(localPath);
		Log.d("DOWNLOAD", "다운로드중");

		/* SDCARD에 디렉토리를 만들고 그안에 파일을 다운로드 */
		if (!path.exists()) {
			path.mkdirs();
		} else {
			File chkFile = new File(localPath + destinationFilename);
			if (chkFile.exists()) {
				chkFile.delete();
			}
		}
		result = downloadFile(downloadFileUrl, localPath, destinationFilename);
		return result;
	}

	/**
	 * Sends a GET with a 10 s connect timeout; only a 200 response is read. The body is streamed
	 * in 8 KiB chunks, and a progress message in KiB follows each chunk. Example: after reads of
	 * 8192, 8192 and 3616 bytes, count is 20000 and arg1 is 19. An unknown length (-1) gives arg2
	 * = -1/1024 = 0.
	 */
	public boolean downloadFile(String downloadFileUrl, String localPath,
			String destinationFilename) {
		boolean result = false;
		Message message = Message.obtain();

		try {
			URL url = new URL(downloadFileUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				Log.i("tag", "conn 연결");
				conn.setRequestProperty("Accept", "application/json");
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");

				// Any other code, redirects included, leaves result false and skips the body.
				int resCode = conn.getResponseCode(); // 200

				if (resCode == HttpURLConnection.HTTP_OK) { // 200
					int fileLength = conn.getContentLength();

					// inputStream
					InputStream is = new BufferedInputStream(
							conn.getInputStream());
					// fileoutputStream
					FileOutputStream fos = new FileOutputStream(new File(
							localPath + destinationFilename));
					byte[] buffer = new byte[8 * 1024];
					int byteReaded = 0;
					int count = 0;

					// read는 읽었으면 바이트를 반환하나 끝나면 -1이다. 다 끝날때 까지 반복
					while ((byteReaded = is.read(buffer)) > 0)
					{
						message = Message.obtain();
						message.what = MESSAGE_DOWNLOAD_PROGRESS;

						count += byteReaded;

						message.arg1 = count / 1024;
						message.arg2 = fileLength / 1024;

						viewUpdateHandler.sendMessage(message);
						fos.write(buffer, 0, byteReaded);
					}

					// closefileoutputStream
					is.close();
					fos.close();
					// Set only after both streams close without an exception, so a partial body
					// returns false.
					result = true;
				}

				// disconnection
				conn.disconnect();
			}
		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only a whole download is reported as complete.
		if (result) {
			message = Message.obtain();
			message.what = MESSAGE_DOWNLOAD_COMPLETE;
			viewUpdateHandler.sendMessage(message);
		}

		return result;
	}
}

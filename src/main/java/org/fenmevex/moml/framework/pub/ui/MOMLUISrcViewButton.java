/*
 * Turns a button into a viewer for the current UI file's source. The first click builds an overlay
 * on the MOML view's parent, with a toolbar (BACK, the relative path, and UP and DOWN for font
 * size) above a read-only text area. Later clicks only show that overlay again. When the
 * application's embedSrcCopy flag is "true", the file is read from under the application's data
 * path, after the asset has been copied there along with a ".bak" copy whenever the disk copy is
 * missing or differs; otherwise the asset is read directly. setMOMLAttribute must run before the
 * first click, since it sets the flag and the file path.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;

public class MOMLUISrcViewButton extends MOMLUIButton implements
		View.OnClickListener {

	/**
	 * Height in pixels of the toolbar. Its buttons and title are 10 pixels shorter.
	 */
	private static int buttonHeight = 50;
	private static String embedSrcCopyStateKey = "EmbedSrcCopyState";

	private String uiFilePath = null;
	/**
	 * Set only by resolveDataPath, so it stays null unless embed copying is on and application
	 * info exists. It serves both as the toolbar title and as the asset name to copy.
	 */
	private String relativePath = null;
	/**
	 * Matches the text area's initial size of 10. UP and DOWN keep it between 5 and 14.
	 */
	private int fontSizeLevel = 10;
	private EditText sourceView = null;
	private Button backButton = null;
	private Button upButton = null;
	private Button downButton = null;
	private FrameLayout parentFrame = null;
	private LinearLayout overlayLayout = null;
	private LinearLayout toolbar = null;
	private FrameLayout sourcePanel = null;

	private boolean embedCopyEnabled = false;

	public MOMLUISrcViewButton(MOMLContext momlContext,
			MOMLUIFrameLayout parent, WindowElement uiEle) {
		super(momlContext, parent, uiEle);
	}

	private String resolveDataPath(String uiFileName) {
		MOMLApplication application = this.getMomlContext()
				.getApplicationInfo();
		if (application != null) {
			// skip the scheme prefix and the character after the colon
			int idx = uiFileName.indexOf(":");
			++idx;
			// With no colon, idx goes from -1 to 0 and the whole name is kept. For example,
			// "embed:/ui/a.xml" has its colon at 5, so idx becomes 7 and relativePath is
			// "ui/a.xml".
			if (idx != 0) {
				++idx;
			}

			relativePath = uiFileName.substring(idx, uiFileName.length());
			// relativePath is appended to getDataPath() with no separator added.
			uiFileName = application.getDataPath() + relativePath;
		}
		return uiFileName;
	}

	private void buildToolbar() {
		Context context = this.getMomlContext().getMomlView().getContext();
		// The toolbar width is taken from the root container's width at the time of the click.
		MOMLUIContainer container = (MOMLUIContainer) this.getMomlContext()
				.getUIManager().findElementById("root");

		LinearLayout.LayoutParams linearParam;

		toolbar = new LinearLayout(context);
		toolbar.setLayoutParams(new FrameLayout.LayoutParams(
				container.getWidth(), buttonHeight));
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setPadding(10, 5, 10, 5);
		toolbar.setBackgroundColor(Color.parseColor("#ffffff"));

		backButton = new Button(context);
		backButton.setLayoutParams(new FrameLayout.LayoutParams(100,
				buttonHeight - 10));
		backButton.setText("BACK");
		backButton.setTextSize(8);
		backButton.setGravity(Gravity.CENTER);

		TextView titleView = new TextView(context);
		titleView.setLayoutParams(new FrameLayout.LayoutParams(200,
				buttonHeight - 10));
		titleView.setPadding(5, 0, 0, 0);
		titleView.setTextColor(Color.parseColor("#000000"));
		titleView.setText(relativePath);

		upButton = new Button(context);
		upButton.setLayoutParams(new FrameLayout.LayoutParams(70,
				buttonHeight - 10));
		upButton.setText("UP");
		upButton.setTextSize(8);
		upButton.setGravity(Gravity.CENTER);
		upButton.setOnClickListener(this);

		downButton = new Button(context);
		downButton.setLayoutParams(new FrameLayout.LayoutParams(70,
				buttonHeight - 10));
		downButton.setText("DOWN");
		downButton.setTextSize(8);
		downButton.setGravity(Gravity.CENTER);
		downButton.setOnClickListener(this);

		toolbar.addView(backButton);
		toolbar.addView(titleView);
		toolbar.addView(upButton);
		toolbar.addView(downButton);

		backButton.setOnClickListener(this);

		linearParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, buttonHeight);
		// showSourceOverlay creates overlayLayout before calling this; without it the toolbar
		// would not be attached.
		if (overlayLayout != null) {
			overlayLayout.addView(toolbar, linearParam);
		}
	}

	private void initUiPath(String path) {
		if (embedCopyEnabled) {
			if (path == null) {
				// A null path attribute falls back to the element's UI file name.
				path = uiElement.getUiFileName();
			}
			uiFilePath = resolveDataPath(path);
		} else {
			// Without embed copying, the path attribute is ignored.
			uiFilePath = uiElement.getUiFileName();
		}
	}

	private void buildSourcePanel() {
		FrameLayout.LayoutParams frameParam;
		LinearLayout.LayoutParams linearParam;

		Context context = this.getMomlContext().getMomlView().getContext();
		MOMLUIContainer container = (MOMLUIContainer) this.getMomlContext()
				.getUIManager().findElementById("root");

		sourcePanel = new FrameLayout(context);
		frameParam = new FrameLayout.LayoutParams(container.getWidth(),
				container.getHeight());
		sourcePanel.setLayoutParams(frameParam);
		sourcePanel.setPadding(10, 10, 10, 10);
		sourcePanel.setBackgroundColor(Color.parseColor("#D6D3CE"));

		sourceView = new EditText(context);
		sourceView.setBackgroundColor(Color.parseColor("#ffffff"));
		sourceView.setGravity(Gravity.LEFT);
		frameParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		sourceView.setLayoutParams(frameParam);

		sourceView.setPadding(10, 5, 10, 5);
		sourceView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		sourceView.setScrollContainer(true);
		sourceView.setScrollbarFadingEnabled(true);
		// Disabled, so the text cannot be edited.
		sourceView.setEnabled(false);
		// The disk copy is refreshed before reading, because in embed mode readXml reads
		// uiFilePath from disk. The refresh itself uses the asset name held in relativePath.
		refreshResourceCopy(relativePath);
		String sourceText = readXml(uiFilePath);
		sourceView.setText(sourceText);
		sourceView.setTextColor(Color.parseColor("#000000"));
		sourceView.setTextSize(10.0f);

		sourcePanel.addView(sourceView);

		linearParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (overlayLayout != null) {
			overlayLayout.addView(sourcePanel, linearParam);
		}

	}

	private void showSourceOverlay() {
		// A non-null parentFrame marks the overlay as already built; onClick relies on the same
		// test.
		if (parentFrame == null) {
			MOMLUIContainer container = (MOMLUIContainer) this
					.getMomlContext().getUIManager()
					.findElementById("root");

			// The MOML view's parent must be a FrameLayout. The overlay is added to it on top of
			// the MOML view.
			parentFrame = (FrameLayout) this.getMomlContext().getMomlView()
					.getParent();

			overlayLayout = new LinearLayout(this.getWindowContext());
			FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
					container.getWidth(), container.getHeight());
			overlayLayout.setLayoutParams(frameParam);
			overlayLayout.setOrientation(LinearLayout.VERTICAL);
			overlayLayout.setBackgroundColor(Color.parseColor("#ffffff"));

			buildToolbar();

			// Built in this order so the toolbar sits above the source panel in the vertical
			// layout.
			buildSourcePanel();

			// Starts from the MOML view's layout parameters, then zeroes the horizontal margins
			// and fills the parent.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					this.getMomlContext().getMomlView().getLayoutParams());
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
			layoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;

			parentFrame.addView(overlayLayout, layoutParams);
		}
	}

	/**
	 * The .bak copy is written from the asset when it is missing or differs from the resource copy
	 * on disk.
	 */
	public void checkedBackupFile(String url) {
		String bakPath = this.getSdCardPath() + url + ".bak";
		File file = new File(bakPath);

		if (checkedFile(file)) {
			if (!compareBackupFile(url)) {
				copyBackupFile(url);
			}
		} else {
			copyBackupFile(url);
		}
	}

	public boolean checkedFile(File file) {
		if (file.isFile()) {
			return true;
		}
		return false;
	}

	public boolean checkedResourceFile(String url) {
		boolean bResult = false;
		if (this.getSdCardPath() != null) {
			String resPath = this.getSdCardPath() + url;
			File file = new File(resPath);

			bResult = checkedFile(file);
		}
		return bResult;
	}

	/**
	 * Returns true only if the resource file has at least one line and every line compared
	 * matches. Lines past the end of the backup are not compared, so a resource of "a","b" against
	 * a backup of "a" gives true. Any IOException, including a missing file, gives false.
	 */
	public boolean compareBackupFile(String src) {
		String resPath = this.getSdCardPath() + src;
		String bakPath = this.getSdCardPath() + src + ".bak";

		boolean bResult = false;

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(new File(resPath));
			FileInputStream inputBakStream = new FileInputStream(new File(
					bakPath));

			BufferedReader srcBufferedReader = new BufferedReader(
					new InputStreamReader(inputStream), 8192);
			BufferedReader bakBufferedReader = new BufferedReader(
					new InputStreamReader(inputBakStream), 8192);

			String readLineSource = null;
			readLineSource = srcBufferedReader.readLine();
			while (readLineSource != null) {
				String readLineBackup = bakBufferedReader.readLine();
				if (readLineBackup != null) {
					if (readLineSource.equals(readLineBackup)) {
						bResult = true;
					} else {
						bResult = false;
						break;
					}
				}
				readLineSource = srcBufferedReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

	public boolean compareResFile(String url) {
		String resPath = this.getSdCardPath() + url;

		boolean bResult = false;

		InputStream assetInputStream = null;
		InputStream fileInputStream = null;
		try {
			assetInputStream = this.getWindowContext().getResources()
					.getAssets().open(url);

			fileInputStream = new FileInputStream(new File(resPath));

			BufferedReader assetBufferedReader = new BufferedReader(
					new InputStreamReader(assetInputStream), 8192);
			BufferedReader fileBufferedReader = new BufferedReader(
					new InputStreamReader(fileInputStream), 8192);

			String readLineFile = null;
			readLineFile = fileBufferedReader.readLine();
			// Returns true only if at least one line was read and none differed. An empty or
			// unreadable file yields false, so refreshResourceCopy recopies it.
			while (readLineFile != null) {
				String readLineAsset = assetBufferedReader.readLine();
				// File lines past the asset's end are skipped, and asset lines past the file's end
				// are never read.
				if (readLineAsset != null) {
					if (readLineFile.equals(readLineAsset)) {
						bResult = true;
					} else {
						bResult = false;
						break;
					}
				}
				readLineFile = fileBufferedReader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}

	/**
	 * The backup is copied from the asset itself, not from the disk copy.
	 */
	public boolean copyBackupFile(String url) {
		boolean bResult = false;

		String sdCardPath = this.getSdCardPath();
		if (sdCardPath != null) {
			String bakPath = sdCardPath + url + ".bak";
			bResult = this.saveFile(url, bakPath);
		}
		return bResult;
	}

	public boolean copyResourceFile(String url) {
		boolean bResult = false;

		String sdCardPath = this.getSdCardPath();
		if (sdCardPath != null) {
			String resPath = sdCardPath + url;
			bResult = this.saveFile(url, resPath);
		}
		return bResult;
	}

	/**
	 * Returns true when the disk copy already matches the asset or copying succeeded, and only
	 * then checks the backup. Always false when embed copying is off.
	 */
	public boolean refreshResourceCopy(String Url) {
		boolean bResult = false;

		if (!embedCopyEnabled) {
			return bResult;
		}

		if (checkedResourceFile(Url)) {
			if (compareResFile(Url)) {
				bResult = true;
			} else {
				bResult = copyResourceFile(Url);
			}
		} else {
			bResult = copyResourceFile(Url);
		}

		if (bResult) {
			checkedBackupFile(Url);
		}
		return bResult;
	}

	public String getSavePath(String url) {
		String savePath = "";

		// For example, "/data/ui/a.xml" gives "/data/ui", which is the directory saveFile creates.
		int index = url.lastIndexOf("/");
		savePath = url.substring(0, index);

		return savePath;
	}

	public String getSdCardPath() {
		MOMLApplication application = this.getMomlContext()
				.getApplicationInfo();
		// Returns null when the context has no application info; checkedResourceFile and the copy
		// methods then return false.
		if (application != null) {
			return application.getDataPath();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// One listener serves this button and the three toolbar buttons. Any other view is treated
		// as this button.
		if (backButton == v) {
			if (parentFrame != null) {
				// BACK only hides the overlay, so the next click shows the same views without
				// rereading the file.
				overlayLayout.setVisibility(View.GONE);
			}
		} else if (upButton == v) {
			// Going up stops at 14, and DOWN stops at 5.
			if (fontSizeLevel <= 13) {
				++fontSizeLevel;
				sourceView.setTextSize(fontSizeLevel);
			}
		} else if (downButton == v) {
			if (fontSizeLevel >= 6) {
				--fontSizeLevel;
				sourceView.setTextSize(fontSizeLevel);
			}
		} else {
			if (parentFrame != null) {
				overlayLayout.setVisibility(View.VISIBLE);
			} else {
				showSourceOverlay();
			}
		}
	}

	/**
	 * Puts a newline before each line, so lines "a" and "b" give a newline, "a", a newline, "b".
	 * On an IOException, the text read so far is returned, possibly empty.
	 */
	public String readXml(String xmlName) {
		String readLine = "";

		InputStream iputStream = null;
		BufferedReader bufferedReader = null;

		try {
			if (embedCopyEnabled) {
				File file = new File(xmlName);
				FileInputStream fileInput = new FileInputStream(file);
				bufferedReader = new BufferedReader(new InputStreamReader(
						fileInput), 8192);
			} else {
				if (xmlName.startsWith("embed:")) {
					// The first slash anywhere is used, so "embed:/ui/a.xml" gives "ui/a.xml" but
					// "embed:ui/a.xml" gives "a.xml". Without a slash, "embed:a.xml" is cut after
					// the colon to "a.xml".
					int idx = xmlName.indexOf("/");
					if (-1 == idx) {
						idx = xmlName.indexOf(":");
					}
					if (-1 != idx) {
						idx++;
						xmlName = xmlName.substring(idx);
					}
				}

				iputStream = getWindowContext().getAssets().open(xmlName);
				bufferedReader = new BufferedReader(new InputStreamReader(
						iputStream), 8192);
			}
			String buffer = null;
			while ((buffer = bufferedReader.readLine()) != null) {
				readLine += "\n" + buffer;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readLine;
	}

	public boolean saveFile(String url, String filePath) {
		boolean bResult = false;

		FileOutputStream fileOutputSteam = null;
		InputStream input = null;
		try {
			input = getWindowContext().getAssets().open(url);

			// The parent directory of the target path is created first if it does not exist.
			File file = new File(getSavePath(filePath));
			if (!file.isDirectory()) {
				file.mkdirs();
			}

			fileOutputSteam = new FileOutputStream(filePath);
			// The buffer is sized from available(), and the loop writes each chunk until read
			// returns 0 or -1.
			byte data[] = new byte[input.available()];
			int read;
			while ((read = input.read(data)) > 0) {
				fileOutputSteam.write(data, 0, read);
			}

			input.close();
			fileOutputSteam.close();

			// Reached only when the whole copy has finished; a FileNotFoundException or
			// IOException leaves the result false.
			bResult = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		MOMLApplication application = this.getMomlContext()
				.getApplicationInfo();
		if (application != null) {
			// Only the exact string "true" enables embed copying. Without application info, it
			// stays false.
			embedCopyEnabled = application.getEmbedSrcCopy().equals("true");
		}

		// Runs after the flag is set, because initUiPath branches on it.
		initUiPath(getAttrValue("path"));
	}
}

/*
 * Wraps an Android Spinner as a MOML control whose items come from a data source. setDataSource
 * evaluates valuePath and textPath on every node into the parallel lists values and texts, then
 * installs an adapter over texts. The "index" attribute holds the selection: selectItem writes it,
 * moves the Spinner, mirrors the matching text and value attributes, and fires onChange when the
 * index changes. setMOMLAttribute applies title, font size and color, then the data source, then
 * index, text and value in that order, so a later match overrides an earlier one. User picks reach
 * the same path through onItemSelected and setIndex.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.FontSizeHelper;
import org.fenmevex.moml.core.framework.SpinnerItemAdapter;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUISpinner extends ControlHost implements AdapterView.OnItemSelectedListener {
	/**
	 * values and texts get one entry per data source node and are filled together, so a single
	 * index picks from both. setDataSource is the only method that adds to them.
	 */
	private ArrayList values = new ArrayList();
	private ArrayList texts = new ArrayList();
	private ArrayAdapter adapter;
	/**
	 * Built once by getObjectApiInfo and shared by every instance.
	 */
	public static ObjectApiInfo objApiInfo = null;

	public MOMLUISpinner(MOMLContext momlContext, MOMLUIFrameLayout parent, WindowElement uiEle) {
		super(momlContext, parent, uiEle);
	}

	@Override
	protected final String getDefaultAttrValue(String attrName) {
		// An index of "-1" means nothing is selected. Attributes not listed here get null.
		if (attrName.equals("title")) {
			return "";
		} else if (attrName.equals("index")) {
			return "-1";
		} else if (attrName.equals("textColor")) {
			return "#000000";
		} else if (attrName.equals("fontSize")) {
			return "14";
		}
		return null;
	}

	/**
	 * Both hold 0 until setTextColor or setFontSize accepts a value.
	 */
	private int textColorValue;
	private float fontSizePx;

	// Static accessors for the spinner's text color and font size
	public static int getTextColorValue(MOMLUISpinner spinner) {
		return spinner.textColorValue;
	}

	public static float getFontSizePx(MOMLUISpinner spinner) {
		return spinner.fontSizePx;
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SPINNER", "1.1.2", "1.0.6", "", MOMLUISpinner.class.getSuperclass());

			objApiInfo.registerProperty("text", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("index", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("value", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerProperty("style", null, "1.1.2", "1.0.6", "");
			objApiInfo.registerProperty("title", null, "1.1.2", "1.0.6", "");
		}
		return objApiInfo;
	}

	@Override
	public Spinner getCtrlView() {
		// The Spinner is created and added to this host on first use. Later calls return the same
		// view.
		if (ctrlView == null) {
			ctrlView = new Spinner(this.getWindowContext());
			ctrlView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			this.addView(ctrlView);
		}
		return (Spinner) ctrlView;
	}

	@Override
	public View getImgView() {
		return this.getCtrlView();
	}

	public int getIndex() {
		// Reads the attribute, not the Spinner, so it reflects the last selectItem call.
		return MOMLMisc.parseIntLenient(this.getAttrValue("index"));
	}

	public String getText() {
		int idx = this.getIndex();
		// With three items, an index of -1 or 3 yields null.
		if (idx < 0 || idx >= texts.size()) {
			return null;
		}
		return (String) texts.get(idx);
	}

	public String getValue() {
		int idx = this.getIndex();
		if (idx < 0 || idx >= values.size()) {
			return null;
		}
		return (String) values.get(idx);
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();

	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// The spinner also reports the selections setIndex makes; the index has those already.
		if (pos != getIndex()) {
			setIndex(pos);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Deprecated
	public void saveFuncName(CallContext cc, String funcName) {
		// Only reports the deprecation; funcName is ignored.
		this.getMomlContext().setError("deprecated", null,
				"\"SPINNER.saveFuncName(1)\" is deprecated, use \"onChanged(2)\".");
	}

	@Override
	public void setDataSource(CallContext cc, String dataSourceId) {
		super.setDataSource(cc, dataSourceId);

		XpathManager xpathMgr = new XpathManager();

		// The lists are cleared even when no data source is set. In that case no new adapter is
		// installed.
		texts.clear();
		values.clear();

		if (this.dataSourceId != null) {
			int nodeCount = DataSourceManager.getDataSourceNodeSize(getMomlContext().getId(), this.dataSourceId);

			String valuePath = getAttrValue("valuePath");
			String textPath = getAttrValue("textPath");

			for (int i = 0; i < nodeCount; i++) {
				// Called with node i before that node's paths are evaluated.
				xpathMgr.xpathSaveDataSource(getMomlContext().getId(), this.dataSourceId, i);

				String xpathValue = "";
				String xpathText = "";
				if (MOMLMisc.isNotEmpty(valuePath)) {
					xpathValue = xpathMgr.xpathEvaluate(getMomlContext().getId(), valuePath);
				}
				if (MOMLMisc.isNotEmpty(textPath)) {
					xpathText = xpathMgr.xpathEvaluate(getMomlContext().getId(), textPath);
				}

				// When only one path is given, both lists get the same string. For example, with
				// only valuePath set, the shown text is the value.
				if (MOMLMisc.isNotEmpty(valuePath) && !MOMLMisc.isNotEmpty(textPath)) {
					xpathText = xpathValue;
				}

				if (MOMLMisc.isNotEmpty(textPath) && !MOMLMisc.isNotEmpty(valuePath)) {
					xpathValue = xpathText;
				}

				// When neither path is set or an evaluation returns null, empty strings are
				// stored, so there is still one entry per node.
				if (xpathValue == null)
					xpathValue = "";

				if (xpathText == null)
					xpathText = "";
				values.add(xpathValue);
				texts.add(xpathText);

			}

			adapter = new SpinnerItemAdapter(this, getWindowContext(), texts);
			String kind = this.getAttrValue("style");
			// Only the exact style "comboBox" picks simple_spinner_dropdown_item. A null or any
			// other style uses simple_dropdown_item_1line.
			if (kind != null && kind.equals("comboBox")) {
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			} else {
				adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			}
			this.getCtrlView().setAdapter(adapter);

			this.getCtrlView().setOnItemSelectedListener(this);

			// An index at or past the item count skips setSelection. For example, index 5 with 3
			// items leaves the Spinner at its own default position.
			int idx = MOMLMisc.parseIntLenient(this.getAttrValue("index"));
			if (idx < values.size()) {
				this.getCtrlView().setSelection(idx);
			}
		}
	}

	public void setFontSize(String size) {
		float f = FontSizeHelper.parseFontSize(size, this);
		// -1 marks an unparsable size, in which case neither the attribute nor fontSizePx changes.
		// notifyDataSetChanged makes the adapter redraw its rows.
		if (f != -1) {
			setAttrValue("fontSize", size);

			fontSizePx = f;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setIndex(int idx) {
		selectItem(idx, true, true);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		this.copyDeprecatedAttr("selected", "index");
		this.copyDeprecatedAttr("prompt", "title");
		this.copyDeprecatedAttr("dataValue", "valuePath");
		this.copyDeprecatedAttr("fontColor", "textColor");

		// style is handled before setDataSource, which reads it to choose the dropdown layout.
		this.parseLayoutAttrScript("style");
		this.setTitle(this.parseLayoutAttrScript("title"));
		this.setFontSize(this.parseLayoutAttrScript("fontSize"));
		this.setTextColor(this.parseLayoutAttrScript("textColor"));

		String data = this.getAttrValue("dataSource");
		// The data source is loaded before index, text and value, because those look up entries in
		// texts and values. With empty lists, setText and setValue only store the attribute.
		this.setDataSource(new CallContext(this), data);
		this.setIndex(MOMLMisc.parseIntLenient(this.parseLayoutAttrScript("index")));
		String text = this.parseLayoutAttrScript("text");
		if (MOMLMisc.isNotEmpty(text)) {
			this.setText(text);
		}
		String value = this.parseLayoutAttrScript("value");
		if (MOMLMisc.isNotEmpty(value)) {
			this.setValue(value);
		}
	}

	public void setText(String text) {
		this.setAttrValue("text", text);
		// Looks for an exact match among texts first, then among values. With duplicates, the
		// first match wins.
		if (this.texts == null || this.texts.size() == 0) {
			return;
		}
		int count = this.texts.size();
		for (int i = 0; i < count; i++) {
			String v = (String) this.texts.get(i);
			if (v.equals(text)) {
				// The text attribute already holds the caller's string, so only value is mirrored.
				this.selectItem(i, false, true);
				return;
			}
		}
		count = this.values.size();
		for (int i = 0; i < count; i++) {
			String v = (String) this.values.get(i);
			if (v.equals(text)) {
				this.selectItem(i, false, true);
				return;
			}
		}
	}

	public void setTextColor(String colorString) {
		// A string that is not a color is ignored entirely, attribute included.
		if (MOMLColor.isColor(colorString)) {
			this.textColorValue = MOMLColor.parseColor(colorString);
			this.setAttrValue("textColor", colorString);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void setTitle(String title) {
		this.setAttrValue("title", title);
		this.getCtrlView().setPrompt(title);
	}

	public void setValue(String value) {
		this.setAttrValue("value", value);
		if (this.values == null || this.values.size() == 0) {
			return;
		}
		int count = this.values.size();
		for (int i = 0; i < count; i++) {
			String v = (String) this.values.get(i);
			// With no match, the value attribute keeps the new string while index, text and the
			// Spinner stay as they were.
			if (v.equals(value)) {
				this.selectItem(i, true, false);
				return;
			}
		}
		return;
	}

	private void selectItem(int idx, boolean selText, boolean selValue) {
		// Read before the attribute is overwritten, so the change check below has the old index.
		int oldIdx = this.getIndex();

		setAttrValue("index", String.valueOf(idx));
		// The attribute is written before setSelection, so the callback it triggers sees the new
		// index.
		this.getCtrlView().setSelection(idx);

		// An out-of-range index such as -1 is still stored and passed to setSelection, but text
		// and value keep their old strings.
		if (idx >= 0 && idx < texts.size()) {
			if (selText) {
				this.setAttrValue("text", (String) texts.get(idx));
			}
			if (selValue) {
				this.setAttrValue("value", (String) values.get(idx));
			}
		}

		// Selecting the same index again fires nothing; for example, an old index of 2 and a new
		// index of 2.
		if (oldIdx != idx) {
			this.fireEvent("onChange");
		}
	}
}

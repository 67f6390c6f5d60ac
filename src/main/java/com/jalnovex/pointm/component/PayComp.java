/*
 * Connects a MOML script layer to an external card payment app and to the local database of card
 * payments and kiosk orders. acceptPay and cancelPay build a VIEW intent with fixed-width text
 * extras and hand it to startPay. startPay launches the app for a result and registers a one-shot
 * handler. That handler stores successful answers and calls the script function named in
 * resultCallback. The order methods turn "&"-joined key=value strings into order objects and JSON,
 * then store, read, re-status or replace order rows, often on new threads. lastBizNumber is
 * static, so a cancel from any instance sends the business number of the latest acceptPay made by
 * any instance.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnovex.pointm.JalnovexApplication;
import com.jalnovex.pointm.data.AppDatabase;
import com.jalnovex.pointm.data.pay.KioskOrderData;
import com.jalnovex.pointm.data.pay.PayCreditData;
import com.jalnovex.pointm.remote.KioskAddItem;
import com.jalnovex.pointm.remote.KioskOrder;
import com.jalnovex.pointm.remote.KioskOrderHistory;
import com.jalnovex.pointm.remote.KioskOrderInfo;
import com.jalnovex.pointm.remote.KioskOrderItem;
import com.jalnovex.pointm.remote.KioskPayInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLActivityResultHandler;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class PayComp extends DefaultObjectComponent {
	private static final String TAG = "PayComp";

	private static ArrayList<PayComp> instances = new ArrayList<PayComp>();
	private Context mContext;
	/**
	 * Name of the script function that startPay's result handler calls; each acceptPay or
	 * cancelPay overwrites it, so the handler uses the callback of the latest request.
	 */
	private String resultCallback = "";
	// The business number of the last payment asked for; its cancel is sent with the same number.
	private static String lastBizNumber = "1234567890";
	/**
	 * First argument passed to the payment callback: OK only when the payment app returned
	 * RESULT_OK, NG in every other case.
	 */
	public static final int MSG_STATE_OK = 1;
	public static final int MSG_STATE_NG = 2;
	/**
	 * Request code for the payment app; the result handler ignores results that carry any other
	 * code.
	 */
	public static final int MSG_REQUEST_OUTSIDEAPPR = 5679;

	public PayComp() {
		instances.add(this);
	}

	/**
	 * userObj is the object given to initBase; its root is the scope in which callbacks are looked
	 * up by name.
	 */
	public MOMLView getMomlView() {
		return (MOMLView) userObj;
	}

	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject moml) {
		// Stored before super.initBase; in this class it is read only by backupDb, while the other
		// methods use getContext().
		mContext = context;
		super.initBase(context, base, userObj, moml);
	}

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// The number after each method name equals that method's parameter count (acceptPay 5,
		// cancelPay 8, backupDb 0 and so on), so it has to change whenever a signature changes.
		ObjectApiInfo apiInfo = ObjectApiInfo.createObjectApiInfo("PayComp", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		apiInfo.registerMethod("acceptPay", null, 5, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("cancelPay", null, 8, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("getErrorMessage", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("backupDb", null, 0, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("restoreDb", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("getSales", null, 3, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("getSale", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("getSaleRaw", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("cancelSale", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("endSale", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("bellSale", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("updateSales", null, 4, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("getPay", null, 2, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("deleteOldPays", null, 1, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("makeKioskOrderJsonData", null, 7, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("makeCancelPayJsonData", null, 2, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("finishKioskOrder", null, 3, "1.0.0", "1.0.0", "");
		apiInfo.registerMethod("setServed", null, 3, "1.0.0", "1.0.0", "");
		return apiInfo;
	}

	/**
	 * Sends an approval request ("S0"), taking both the date and the time extras from one Date so
	 * they match. With price 10000, byAmt is "10000" and byTaxAmt is round(11000.0…) - 10000 =
	 * 1000. With install 3, byInstall is "03".
	 */
	public void acceptPay(String device_id, int price, int install, String bizNumber, String callback) {
		resultCallback = callback;
		Intent intent;

		// The vpos_app URI picks the app that handles the request; the action is replaced by VIEW
		// on the next statement, so only the URI and extras matter.
		intent = new Intent(Intent.ACTION_MAIN, Uri.parse("vpos_app://vpos"));

		intent.setAction(Intent.ACTION_VIEW);

		intent.putExtra("byActive", "OutSideAppr");//fixed
		intent.putExtra("byTran", "S0");// 승인요청 S0, 취소요청 S1
		intent.putExtra("byTID", device_id);//TID
		intent.putExtra("byInstall", String.format("%02d", install));//할부개월
		intent.putExtra("byAmt", price + "");//요청금액
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatDate = new SimpleDateFormat("yyMMdd", Locale.getDefault());
		String datestr = formatDate.format(today);
		intent.putExtra("byOrgDate", datestr);
		formatDate = new SimpleDateFormat("HHmmss", Locale.getDefault());
		datestr = formatDate.format(today);
		// The six-digit time is padded with six spaces to 12 characters, e.g. 14:05:09 gives
		// "140509      ". startPay later copies this same value into the payment record.
		intent.putExtra("byTranSerial", datestr + "      ");
		// VAT is 10% added on top, rounded half up: price 4545 gives 4999.5, which rounds to 5000,
		// so the tax is 455.
		intent.putExtra("byTaxAmt", "" + (Math.round(price * 1.1) - price));// 부가세(10%)
		intent.putExtra("bySfeeAmt", "0");   // 봉사료
		intent.putExtra("byFreeAmt", "00000000");// 면세금액
		intent.putExtra("byAppCardNum", "                     ");
		// The limit is inclusive: 5000 sends two spaces, and 5001 sends "ZZ".
		if (price <= 5000) {
			intent.putExtra("bySeumGbun", "  "); // 세금계산서미발행
		} else {
			intent.putExtra("bySeumGbun", "ZZ");
		}

		// Saved before the app is started, so a later cancelPay reuses this number even if this
		// approval fails.
		lastBizNumber = bizNumber;
		intent.putExtra("byBUSI", bizNumber);//사업자 번호
		startPay(intent);
	}

	/**
	 * Sends a cancel ("S1") for an earlier approval, so auth_date, auth_no and tranSerial must be
	 * the values returned with that approval. The VAT is zero-padded to ten digits, e.g. 909
	 * becomes "0000000909".
	 */
	public void cancelPay(String device_id, int price, int install, int vat, String auth_date, String auth_no, String tranSerial, String callback) {
		resultCallback = callback;
		Intent intent;

		intent = new Intent(Intent.ACTION_MAIN, Uri.parse("vpos_app://vpos"));

		intent.setAction(Intent.ACTION_VIEW);

		intent.putExtra("byActive", "OutSideAppr");//fixed
		intent.putExtra("byTran", "S1");// 거래구분(승인시 S0, 취소시 S1)
		intent.putExtra("byTID", device_id);
		intent.putExtra("byInstall", String.format("%02d", install));
		intent.putExtra("byAmt", price + "");          // 거래금액
		intent.putExtra("byOrgDate", auth_date); // 원승인일자
		intent.putExtra("byOrgAuth", auth_no); // 원승인번호
		intent.putExtra("byTranSerial", tranSerial); // 일련번호
		String strVat = "" + vat;
		intent.putExtra("byTaxAmt", String.format("%010d", vat));// 부가세
		intent.putExtra("bySfeeAmt", "0000000000");       // 봉사료
		intent.putExtra("byFreeAmt", "0000000000");       // 면세금액
		intent.putExtra("byAppCardNum", "                     ");
		intent.putExtra("bySeumGbun", "  ");       //세금계산서 미발행
		// Comes from the latest acceptPay rather than from a parameter; if no acceptPay has run in
		// this process, the field's initial value is sent.
		intent.putExtra("byBUSI", lastBizNumber);
		startPay(intent);
	}

	/**
	 * Starts the payment app; its answer, kept as a payment record when paid (RESULT_OK), goes to
	 * resultCallback as (MSG_STATE_OK or MSG_STATE_NG, Pay JSON).
	 */
	private void startPay(final Intent intent) {
		// getContext() must be a MOMLFragmentActivity; any other context makes this cast throw
		// before the app is launched.
		final MOMLFragmentActivity activity = (MOMLFragmentActivity) getContext();
		activity.addActivityResultHandler(new MOMLActivityResultHandler() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode != MSG_REQUEST_OUTSIDEAPPR) return;
				// Removing the handler on its first matching result means each payment gets
				// exactly one callback, and handlers do not pile up across payments.
				activity.removeActivityResultHandler(this);
				PayCreditData pay = new PayCreditData();
				// Read from the request intent rather than from the reply, so the serial is kept
				// even when the app returns no data.
				pay.payTranSerial = intent.getStringExtra("byTranSerial");
				pay.createdStamp = System.currentTimeMillis();
				// When data is null, the record holds only the serial and the timestamp, and its
				// fields from the reply stay at their defaults.
				if (data != null) {
					pay.byActive = data.getStringExtra("byActive");
					pay.rErrCode = data.getStringExtra("rErrCode");
					pay.Tran = data.getStringExtra("Tran");
					pay.LEDCode = data.getStringExtra("LEDCode");
					pay.LEDMessage = data.getStringExtra("LEDMessage");
					pay.CardBinNum = data.getStringExtra("CardBinNum");
					pay.Install = data.getStringExtra("Install");
					pay.AmountNum = data.getStringExtra("AmountNum");
					pay.TaxNum = data.getStringExtra("TaxNum");
					// 0 when the reply lacks the field.
					pay.SevDateTime = data.getLongExtra("SevDateTime", 0);
					pay.Authno = data.getStringExtra("Authno");
					pay.CreditMbrCode = data.getStringExtra("CreditMbrCode");
					pay.IssuerName = data.getStringExtra("IssuerName");
					pay.PurchaseName = data.getStringExtra("PurchaseName");
					pay.ServerMsg1 = data.getStringExtra("ServerMsg1");
					pay.PrintMsg1 = data.getStringExtra("PrintMsg1");
					pay.PurchaseCode = data.getStringExtra("PurchaseCode");
					pay.IssuerCode = data.getStringExtra("IssuerCode");
					pay.CardTypeGubun = data.getStringExtra("CardTypeGubun");
					pay.VANUnqTranNum = data.getStringExtra("VANUnqTranNum");
				}
				int state = MSG_STATE_NG;
				// Only a RESULT_OK answer is inserted, and the row id returned by insert is
				// written back into pay.id. For failures nothing is stored and id keeps its
				// default.
				if (resultCode == Activity.RESULT_OK) {
					pay.id = AppDatabase.getInstance(getContext()).payDao().insert(pay);
					state = MSG_STATE_OK;
				}
				// The callback gets the state together with the JSON of the record, whether or not
				// the record was stored.
				MOMLHelper.runFunction(getMomlView().getRoot(), resultCallback, state, pay.toRemoteData().toJson());
			}
		});
		activity.startActivityForResult(intent, MSG_REQUEST_OUTSIDEAPPR);
	}

	/**
	 * Looks up payments by approval number and returns the first match as JSON, or "" when none
	 * exists; device_id takes no part in the lookup.
	 */
	public String getPay(String device_id, String authNo) {
		List<PayCreditData> payDatas = AppDatabase.getInstance(getContext()).payDao().loadPayByAuthNumber(authNo);
		if (!payDatas.isEmpty()) {
			return payDatas.get(0).toRemoteData().toJson();
		}
		return "";
	}

	/**
	 * Returns the stored order JSON unchanged for the first row with this orderSeqId, or "" when
	 * none is found.
	 */
	public String getSaleRaw(String orderSeqId) {
		List<KioskOrderData> saleDatas = AppDatabase.getInstance(getContext()).kioskOrderDao().loadOrderDataByOrderSeqId(orderSeqId);
		if (!saleDatas.isEmpty()) {
			KioskOrderData saleData = saleDatas.get(0);
			return saleData.jsonData;
		}
		return "";
	}

	public String getSale(String orderSeqId) {
		List<KioskOrderData> saleDatas = AppDatabase.getInstance(getContext()).kioskOrderDao().loadOrderDataByOrderSeqId(orderSeqId);
		if (!saleDatas.isEmpty()) {
			KioskOrderData saleData = saleDatas.get(0);
			// Splices two fields onto the front of the stored object by dropping its leading "{".
			// For example, id 7, orderSeqId "S1" and jsonData {"a":1} give
			// {"id":"7","payCreditId":"S1","a":1}. This relies on jsonData being a JSON object
			// string.
			return "{\"id\":\"" + saleData.id + "\",\"payCreditId\":\"" + saleData.orderSeqId + "\"," + saleData.jsonData.substring(1);
		}
		return "";
	}

	/**
	 * Loads orders in a day range on a new thread and hands the result to callback on the main
	 * thread. The callback gets "" when no rows are in range, otherwise {"orders":[…]} with id,
	 * orderStatus and orderSeqId spliced onto each stored object.
	 */
	public void getSales(String begDate, String endDate, String callback) {

		new Thread(new Runnable() {
			public void run() {
				long start, end;
				start = Util.getTimestampFromDate(begDate, "yyyyMMdd");
				// 23h + 59m + 59s = 86,399,000 ms, which moves the end from the start of endDate
				// to 23:59:59 on that day, so a single-day range such as begDate = endDate still
				// covers the whole day.
				end = Util.getTimestampFromDate(endDate, "yyyyMMdd") + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59000;
				List<KioskOrderData> payDatas = AppDatabase.getInstance(getContext()).kioskOrderDao().loadByPeriod(start, end);
				String result = "";
				if (!payDatas.isEmpty()) {
					String salesJsonResult = "";
					Gson gson = new Gson();
					for (KioskOrderData payData : payDatas) {
						KioskOrder order = gson.fromJson(payData.jsonData, KioskOrder.class);
						// Rows with empty jsonData are left out, so rows that exist but are all
						// empty still produce {"orders":[]} rather than "".
						if (!TextUtils.isEmpty(payData.jsonData)) {
							if (!salesJsonResult.isEmpty()) {
								salesJsonResult += ",";
							}
							salesJsonResult += "{\"id\":\"" + payData.id + "\",\"orderStatus\":\"" + payData.orderStatus + "\",\"orderSeqId\":\"" + payData.orderSeqId + "\"," + payData.jsonData.substring(1);
						}
					}
					salesJsonResult = "{\"orders\":[" + salesJsonResult + "]}";
					result = salesJsonResult;
				}
				String finalResult = result;
				// runFunction is run on the main looper, 100 ms later, instead of on this worker
				// thread.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						Log.d("D/MOML", "run function:::" + callback);
						MOMLHelper.runFunction(getMomlView().getRoot(), callback, finalResult);
					}
				}, 100);
			}
		}).start();
	}

	public boolean backupDb() {
		// The shared database is closed before its file is copied, so the copy is not taken while
		// a connection is using the file.
		AppDatabase.getInstance(mContext).close();
		File sd;
		File data;
		try {
			sd = Environment.getDataDirectory();
			data = JalnovexApplication.getJalnovexApplicationContext().getDatabasePath("table_db");

			File currentDB = data;
			// One backup per day: the file is named table_db_yyyyMMdd.bak under "contact" in the
			// download directory, and a second backup on the same day overwrites the first.
			File backupDB = new File(AutoUpdateApp.getDownloadDirectory() + "/contact/" + "table_db" + "_" + Util.getStringFromDate(new Date(), "yyyyMMdd") + ".bak");
			// Creates the "contact" folder if it does not exist, so the output stream can be
			// opened.
			backupDB.getParentFile().mkdirs();

			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Overwrites the live "table_db" file in place with the bytes of the given file, and returns
	 * false on any exception, for example when the path does not exist.
	 */
	public boolean restoreDb(String backupedDbPath) {
		File sd;
		File data;
		try {
			sd = Environment.getDataDirectory();
			File currentDB = new File(backupedDbPath);
			data = JalnovexApplication.getJalnovexApplicationContext().getDatabasePath("table_db");

			File backupDB = data;

			FileChannel src = new FileInputStream(currentDB).getChannel();
			FileChannel dst = new FileOutputStream(backupDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * days is added to today, so callers pass a negative count: -30 sets the cutoff 30 days ago,
	 * while a positive count puts the cutoff in the future. The cutoff in epoch milliseconds and
	 * the return value come from the DAO.
	 */
	public int deleteOldPays(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_YEAR, days);

		Date oldDate = calendar.getTime();
		return AppDatabase.getInstance(getContext()).payDao().deleteOldPays(oldDate.getTime());
	}

	/**
	 * Builds a KioskOrder from "&"-joined key=value strings; orderItem and addItem may each hold
	 * several entries separated by "``". Only decoding errors are caught, so a non-numeric count
	 * or price throws NumberFormatException to the caller. Empty numeric fields become 0.
	 */
	public String makeKioskOrderJsonData(long orderDataRowId,String orderInfo, String orderItem, String addItem,String payInfo, String pointInfo, String stampInfo) {
		KioskOrder rowData = new KioskOrder();
		try {
			// Without order info there is nothing to build, so "" is returned.
			if (TextUtils.isEmpty(orderInfo)) return "";
			Map<String, String> orderInfoMap = splitQuery(orderInfo);
			Map<String, String> payInfoMap = TextUtils.isEmpty(payInfo)?null:splitQuery(payInfo);
			Map<String, String> pointInfoMap = TextUtils.isEmpty(pointInfo)?null:splitQuery(pointInfo);
			Map<String, String> stampInfoMap = TextUtils.isEmpty(stampInfo)?null:splitQuery(stampInfo);
			rowData.orderInfo.fgId = orderInfoMap.get("fgId");
			rowData.orderInfo.orderSetId = orderInfoMap.get("orderSetId");
			rowData.orderInfo.orderTime = orderInfoMap.get("orderTime");
			rowData.orderInfo.storeName = orderInfoMap.get("storeName");
			rowData.orderInfo.waitSerial = orderInfoMap.get("waitSerial");
			rowData.orderInfo.phoneNumber = orderInfoMap.get("phoneNumber");
			rowData.orderInfo.isPickup = orderInfoMap.get("isPickup");
			rowData.orderInfo.orderStatus = orderInfoMap.get("orderStatus");
			rowData.orderInfo.orderSeqId = orderInfoMap.get("orderSeqId");
			rowData.orderInfo.payType = orderInfoMap.get("payType");

			// Checked only after the order info has been copied, but the partly filled row is
			// thrown away and "" is returned.
			if (TextUtils.isEmpty(orderItem)) return "";
			String[] orderItemArray = orderItem.split("``");
			String[] addItemArray = TextUtils.isEmpty(addItem)?null:addItem.split("``");
			for (String itemStr :	orderItemArray) {
				Map<String, String> orderItemMap = splitQuery(itemStr);
				KioskOrderItem orderItem1 = new KioskOrderItem();
				orderItem1.itemId = orderItemMap.get("itemId");
				orderItem1.itemKind = orderItemMap.get("itemKind");
				orderItem1.count = Integer.parseInt(TextUtils.isEmpty(orderItemMap.get("count"))?"0":orderItemMap.get("count"));
				orderItem1.itemName = orderItemMap.get("itemName");
				orderItem1.itemPrice = Integer.parseInt(TextUtils.isEmpty(orderItemMap.get("itemPrice"))?"0":orderItemMap.get("itemPrice"));
				orderItem1.optionTitle = orderItemMap.get("optionTitle");
				orderItem1.optionPrice = Integer.parseInt(TextUtils.isEmpty(orderItemMap.get("optionPrice"))?"0":orderItemMap.get("optionPrice"));
				orderItem1.subOptionTitle = orderItemMap.get("subOptionTitle");
				orderItem1.subOptionPrice = Integer.parseInt(TextUtils.isEmpty(orderItemMap.get("subOptionPrice"))?"0":orderItemMap.get("subOptionPrice"));
				// Every add item whose itemId equals this item's id is attached to it, so if two
				// order items share an id, both get the same add items. Each add item string must
				// contain itemId, because equals is called on its value.
				if (addItemArray != null) {
					for (String addItemStr : addItemArray) {
						Map<String, String> addItemMap = splitQuery(addItemStr);
						if (addItemMap.get("itemId").equals(orderItem1.itemId)) {
							KioskAddItem addItem1 = new KioskAddItem();
							addItem1.addItemName = addItemMap.get("addItemName");
							addItem1.addItemSetTitle = addItemMap.get("addItemSetTitle");
							addItem1.cnt = Integer.parseInt(TextUtils.isEmpty(addItemMap.get("cnt"))?"0":addItemMap.get("cnt"));
							addItem1.price = Long.parseLong(TextUtils.isEmpty(addItemMap.get("price"))?"0":addItemMap.get("price"));
							orderItem1.addItems.add(addItem1);
						}
					}
				}
				rowData.orderItems.add(orderItem1);
			}

			// Point, stamp and pay sections stay at the defaults of the new KioskOrder when their
			// strings are empty.
			if (pointInfoMap != null) {
				rowData.point.addPoint = Integer.parseInt(TextUtils.isEmpty(pointInfoMap.get("addPoint")) ? "0" : pointInfoMap.get("addPoint"));
				rowData.point.subPoint = Integer.parseInt(TextUtils.isEmpty(pointInfoMap.get("subPoint")) ? "0" : pointInfoMap.get("subPoint"));
			}
			if (stampInfoMap != null) rowData.stamp.addStamp = Integer.parseInt(TextUtils.isEmpty(stampInfoMap.get("addStamp"))?"0":stampInfoMap.get("addStamp"));

			if (payInfoMap != null) {
				rowData.payInfo.authDate = payInfoMap.get("authDate");
				rowData.payInfo.authNum = payInfoMap.get("authNum");
				rowData.payInfo.authTime = payInfoMap.get("authTime");
				rowData.payInfo.byTran = payInfoMap.get("byTran");
				// The incoming key is byTranSerial, which is stored as payTranSerial.
				rowData.payInfo.payTranSerial = payInfoMap.get("byTranSerial");
				rowData.payInfo.cardAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("cardAmount"))?"0":payInfoMap.get("cardAmount"));
				rowData.payInfo.cardNum = payInfoMap.get("cardNum");
				rowData.payInfo.cardTypeGubun = payInfoMap.get("cardTypeGubun");
				rowData.payInfo.cashAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("cashAmount"))?"0":payInfoMap.get("cashAmount"));
				rowData.payInfo.creditMbrCode = payInfoMap.get("creditMbrCode");
				rowData.payInfo.dcAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("dcAmount"))?"0":payInfoMap.get("dcAmount"));
				rowData.payInfo.issuerName = payInfoMap.get("issuerName");
				rowData.payInfo.oriAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("oriAmount"))?"0":payInfoMap.get("oriAmount"));
				rowData.payInfo.payDeviceNum = payInfoMap.get("payDeviceNum");
				rowData.payInfo.payMonth = payInfoMap.get("payMonth");
				rowData.payInfo.purchaseName = payInfoMap.get("purchaseName");
				rowData.payInfo.vanUnqTranNum = payInfoMap.get("vanUnqTranNum");
				rowData.payInfo.PrintMsg1 = payInfoMap.get("PrintMsg1");
				rowData.payInfo.ServerMsg1 = payInfoMap.get("ServerMsg1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rowData.toJson();
	}

	/**
	 * Returns {"orderInfo":…,"payInfo":…}. An empty input leaves that half as a default object; a
	 * decoding error returns "" instead.
	 */
	public String makeCancelPayJsonData(String orderInfo, String payInfo) {
		KioskOrderInfo rowData = new KioskOrderInfo();
		KioskPayInfo payData = new KioskPayInfo();
		try {
			Map<String, String> orderInfoMap = TextUtils.isEmpty(orderInfo)?null:splitQuery(orderInfo);
			if (orderInfoMap != null) {
				rowData.fgId = orderInfoMap.get("fgId");
				rowData.orderSetId = orderInfoMap.get("orderSetId");
				rowData.orderTime = orderInfoMap.get("orderTime");
				rowData.storeName = orderInfoMap.get("storeName");
				rowData.waitSerial = orderInfoMap.get("waitSerial");
				rowData.phoneNumber = orderInfoMap.get("phoneNumber");
				rowData.isPickup = orderInfoMap.get("isPickup");
				rowData.orderStatus = orderInfoMap.get("orderStatus");
				rowData.orderSeqId = orderInfoMap.get("orderSeqId");
				rowData.payType = orderInfoMap.get("payType");
			}
			Map<String, String> payInfoMap = TextUtils.isEmpty(payInfo)?null:splitQuery(payInfo);
			if (payInfoMap != null) {
				payData.authDate = payInfoMap.get("authDate");
				payData.authNum = payInfoMap.get("authNum");
				payData.authTime = payInfoMap.get("authTime");
				payData.byTran = payInfoMap.get("byTran");
				payData.payTranSerial = payInfoMap.get("byTranSerial");
				payData.cardAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("cardAmount"))?"0":payInfoMap.get("cardAmount"));
				payData.cardNum = payInfoMap.get("cardNum");
				payData.cardTypeGubun = payInfoMap.get("cardTypeGubun");
				payData.cashAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("cashAmount"))?"0":payInfoMap.get("cashAmount"));
				payData.creditMbrCode = payInfoMap.get("creditMbrCode");
				payData.dcAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("dcAmount"))?"0":payInfoMap.get("dcAmount"));
				payData.issuerName = payInfoMap.get("issuerName");
				payData.oriAmount = Long.parseLong(TextUtils.isEmpty(payInfoMap.get("oriAmount"))?"0":payInfoMap.get("oriAmount"));
				payData.payDeviceNum = payInfoMap.get("payDeviceNum");
				payData.payMonth = payInfoMap.get("payMonth");
				payData.purchaseName = payInfoMap.get("purchaseName");
				payData.vanUnqTranNum = payInfoMap.get("vanUnqTranNum");
				payData.PrintMsg1 = payInfoMap.get("PrintMsg1");
				payData.ServerMsg1 = payInfoMap.get("ServerMsg1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return "{\"orderInfo\":" + rowData.toJson() + ",\"payInfo\":" + payData.toJson() + "}";
	}

	/**
	 * Reads the payment keys from the given string and returns only pay-info JSON. It returns ""
	 * when the string is empty or cannot be decoded.
	 */
	public String makeOrderInfoJsonData(String orderInfo) {
		try {

			Map<String, String> orderInfoMap = TextUtils.isEmpty(orderInfo)?null:splitQuery(orderInfo);
			if (orderInfoMap != null) {
				KioskPayInfo payData = new KioskPayInfo();
				payData.authDate = orderInfoMap.get("authDate");
				payData.authNum = orderInfoMap.get("authNum");
				payData.authTime = orderInfoMap.get("authTime");
				payData.byTran = orderInfoMap.get("byTran");
				payData.payTranSerial = orderInfoMap.get("byTranSerial");
				payData.cardAmount = Long.parseLong(TextUtils.isEmpty(orderInfoMap.get("cardAmount"))?"0":orderInfoMap.get("cardAmount"));
				payData.cardNum = orderInfoMap.get("cardNum");
				payData.cardTypeGubun = orderInfoMap.get("cardTypeGubun");
				payData.cashAmount = Long.parseLong(TextUtils.isEmpty(orderInfoMap.get("cashAmount"))?"0":orderInfoMap.get("cashAmount"));
				payData.creditMbrCode = orderInfoMap.get("creditMbrCode");
				payData.dcAmount = Long.parseLong(TextUtils.isEmpty(orderInfoMap.get("dcAmount"))?"0":orderInfoMap.get("dcAmount"));
				payData.issuerName = orderInfoMap.get("issuerName");
				payData.oriAmount = Long.parseLong(TextUtils.isEmpty(orderInfoMap.get("oriAmount"))?"0":orderInfoMap.get("oriAmount"));
				payData.payDeviceNum = orderInfoMap.get("payDeviceNum");
				payData.payMonth = orderInfoMap.get("payMonth");
				payData.purchaseName = orderInfoMap.get("purchaseName");
				payData.vanUnqTranNum = orderInfoMap.get("vanUnqTranNum");
				payData.PrintMsg1 = orderInfoMap.get("PrintMsg1");
				payData.ServerMsg1 = orderInfoMap.get("ServerMsg1");
				return payData.toJson();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Inserts a new row with status "O" and the current time on the calling thread, without
	 * checking for an existing orderSeqId. getSale, getSaleRaw and setServed read only the first
	 * row that matches.
	 */
	public void finishKioskOrder(String orderSeqId,String orderType, String jsonData) {
		KioskOrderData orderData = new KioskOrderData();
		orderData.orderType = orderType;
		orderData.orderSeqId = orderSeqId;
		orderData.jsonData = jsonData;
		orderData.orderStatus = "O";
		orderData.createdStamp = System.currentTimeMillis();
		AppDatabase.getInstance(getContext()).kioskOrderDao().insert(orderData);
	}

	/**
	 * Sets the row's status to "C" on a new thread and returns at once; no callback reports when
	 * the update is done.
	 */
	public void cancelSale(String rowId) {
		new Thread(new Runnable() {
			private String id = rowId;

			public void run() {
				AppDatabase.getInstance(getContext()).kioskOrderDao().changeOrderStatusById(id, "C");
			}
		}).start();
	}

	/**
	 * Same as cancelSale, but with status "E".
	 */
	public void endSale(String rowId) {
		new Thread(new Runnable() {
			private String id = rowId;

			public void run() {
				AppDatabase.getInstance(getContext()).kioskOrderDao().changeOrderStatusById(id, "E");
			}
		}).start();
	}

	/**
	 * Same as cancelSale, but with status "B".
	 */
	public void bellSale(String rowId) {
		new Thread(new Runnable() {
			private String id = rowId;

			public void run() {
				AppDatabase.getInstance(getContext()).kioskOrderDao().changeOrderStatusById(id, "B");
			}
		}).start();
	}

	/**
	 * Splits on "&" and then at the first "=" in each pair, URL-decoding both sides as UTF-8; for
	 * example, "a=1&b=x%20y" gives {a=1, b=x y}. Each pair must contain "=", otherwise
	 * substring(0, -1) throws, and callers test for empty input first for this reason. A repeated
	 * key keeps its first position but takes the later value.
	 */
	public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		}
		return query_pairs;
	}

	/**
	 * Replaces all stored orders with the server list in json and then calls getSales, which
	 * answers callback from another new thread. If anything throws, the error is only logged and
	 * callback is never called.
	 */
	public void updateSales(String begDate, String endDate, String json, String callback) {
		new Thread(new Runnable() {
			public void run() {
				long start, end;
				Gson gson = new Gson();
				try {
					KioskOrderHistories histories = gson.fromJson(json, KioskOrderHistories.class);
					start = Util.getTimestampFromDate(begDate, "yyyyMMdd");
					end = Util.getTimestampFromDate(endDate, "yyyyMMdd") + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59000;
					AppDatabase.getInstance(getContext()).kioskOrderDao().loadByPeriod(start, end);
					List<KioskOrderData> datas = new ArrayList<KioskOrderData>();
					if (histories.orders != null) {
						// The array is walked from last to first, so rows are inserted in the
						// reverse of the server order. Entries without rawData are skipped.
						for (int i = histories.orders.length - 1; i >= 0; i--) {
							KioskOrderHistory history = histories.orders[i];
							if (history.rawData != null) {
								KioskOrderData data = new KioskOrderData();
								// The server's orderSeqId and status are written into the embedded
								// order before it is serialized, so the stored JSON and the row
								// columns agree.
								history.getKioskOrder().orderInfo.orderSeqId = history.orderSeqId;
								history.getKioskOrder().orderInfo.orderStatus = history.orderStatus;
								data.jsonData = history.getKioskOrder().toJson();
								data.orderStatus = history.orderStatus;
								data.orderSeqId = history.orderSeqId;
								data.createdStamp = history.createdStamp;
								datas.add(data);
							}
						}
					}
					// Every stored order is removed, not only those inside the period, once the
					// whole server list has been read.
					AppDatabase.getInstance(getContext()).kioskOrderDao().deleteAll();
					AppDatabase.getInstance(getContext()).kioskOrderDao().insertAll(datas);
					getSales(begDate, endDate, callback);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("MOML", e.getLocalizedMessage());
				}
			}
		}).start();
	}

	/**
	 * index and addItemIndex are zero-based positions in orderItems and in that item's addItems;
	 * addItemIndex -1 marks the item itself. For example, (seq, 1, 0) marks the first add item of
	 * the second item, and a negative index leaves the order unchanged but still rewrites the row.
	 */
	public void setServed(String orderSeqId, int index, int addItemIndex) {
		new Thread(new Runnable() {
			public void run() {
				List<KioskOrderData> sales = AppDatabase.getInstance(getContext()).kioskOrderDao().loadOrderDataByOrderSeqId(orderSeqId);
				if (!sales.isEmpty()) {
					Gson gson = new Gson();
					KioskOrderData data = sales.get(0);
					KioskOrder order = gson.fromJson(data.jsonData, KioskOrder.class);
					if (index >= 0) {
						if (addItemIndex == -1) {
							order.orderItems.get(index).served = "Y";
						} else {
							order.orderItems.get(index).addItems.get(addItemIndex).served = "Y";
						}
					}
					data.jsonData = order.toJson();
					// Writes the whole order back as new JSON; an index out of range throws on the
					// worker thread before this call, and nothing is saved.
					AppDatabase.getInstance(getContext()).kioskOrderDao().update(data);
				}
			}
		}).start();
	}

	/**
	 * Maps payment result codes to message text; any code not listed returns "".
	 */
	public String getErrorMessage(int errorNo) {
		switch (errorNo) {
			case 0://정상
				return "정상";
			case 8555://승인거절(승인서버 응답이 공백)
				return "거래거절(승인서버응답이 공백)";
			case 8324://승인거절(승인서버응답)
				return "거래거절(승인서버응답)";
			case 8325://취소거절(이미 취소된 취소요청 거절 승인서버응답)
				return "거래거절(이미 취소된 취소요청 거절 승인서버응답)";
			case 4003://거래요청시 TID가 vpos 설정한 tid와 다름
				return "거래요청시 TID가 vpos 설정한 TID와 다름";
			case 4005://vpos에 설정한 시리얼번호와 리더기 시리얼번호가 다름
				return "vpos에 설정한 시리얼번호와 리더기 시리얼번호가 다름";
			case 4004://포트 열기 실패
				return "포트 열기 실패";
			case 4002://무결성점검 실패
				return "무결성점검 실패";
			case 7003://pin 암호화 오류
				return "pin 암호화 오류";
			case 5013://리더기 연결이 끊어짐
				return "리더기 연결이 끊어짐";
			case 8001://거래중 사용자 중단 요청
				return "거래중 사용자 중단 요청";
			case 8008://거래중 외부APP 사용자 중단 요청
				return "거래중 외부APP 사용자 중단 요청";
			case 8006://서명오류 취소(전송할 서명파일 없음)
				return "서명오류 취소(화면서명- 전송할 서명파일 없음)";
			case 8002://거래중 망취소(리더기 판단)
				return "거래중 망취소(리더기판단)";
			case 8003://거래중 망취소(응답 미수신)
				return "거래중 망취소(응답 미수신)";
			case 8004://거래거절(승인 서버 기타응답)
				return "거래거절(승인서버 기타응답)";
			case 5006://IC카드인데 MS리딩  발생
				return "IC카드인데 MS리딩이 발생";
			case 5007://IC카드 처리중 강제로 카드분리
				return "IC카드 처리중 강제로 카드분리";
			case 5011://리더기가 카드구분(IC,MS) 판단하지 못함
				return "리더기가 카드구분(IC,MS) 판단하지 못함";
			case 5002: //거래금액이 없음
				return "거래금액이 없음";
			case 5001: //IC 리딩 실패
				return "IC 리딩 실패";
			case 5003: //IC카드 인식불가
				return "IC 카드 인식불가";
			case 5004: //IC카드 삽입되어 있음
				return "IC 카드 삽입되어 있음";
			case 5005: //거래 flow에서 상황에 맞지 않는 명령이 호출
				return "거래 flow에서 상황에 맞지않는 명령이 호출";
			case 5008: //기타오류
				return "기타오류";
			case 5009: //기타오류(정의되지 않은 오류)
				return "기타오류(정의되지 않은 오류)";
			case 5010: //은련카드를 일반거래요청
				return "은련카드를 일반거래요청";
			case 5012: //pin 미입력
				return "pin 미입력";
			case 5014: //리더기 사용불가
				return "리더기 사용불가";
			case 5015: //리더기 명령 기타응답
				return "리더기 명령 기타응답";
			case 5016: //은련카드 AID 선택오류
				return "은련카드 AID 선택오류";
			case 5017: //현금영수증 고객정보 미입력
				return "현금영수증 고객정보 미입력";
			case 5018: //App카드 길이오류
				return "App카드 길이오류";
			case 7001: //DLL 파일이 없음
				return "DLL 파일이 없음";
			case 7002: //DLL 명령어가 없음
				return "DLL 명령어가 없음";
			case 4001: //리더기 포트 미설정
				return "리더기 포트 미설정";
			case 4006: //승인서버 IP 형식이 맞지 않음
				return "승인서버 IP 형식이 맞지 않음";
			case 4007: //승인서버 포트 미설정
				return "승인서버 포트 미설정";
			case 4008: //다중사업자 활성시 요청전문 사업자번호 오류
				return "다중사업자 활성시 요청전문 사업자번호 오류";
			case 8005://pin거래 MS불가
				return "pin거래 MS불가";
			case 8007://IC카드 삽입 대기 시간 초과( 기본 20초 )
				return "IC카드 삽입 대기 시간 초과( 기본 20초 )";
			case 8009://FB 처리 대기 취소 옵션에 의한 응답 처리
				return "FB 처리 대기 취소 옵션에 의한 응답 처리";
		}
		return "";
	}

	/**
	 * Gson target for updateSales: the JSON needs a top-level "orders" array, and if it is
	 * missing, orders stays null and nothing is inserted.
	 */
	class KioskOrderHistories {
		KioskOrderHistory[] orders;
	}
}

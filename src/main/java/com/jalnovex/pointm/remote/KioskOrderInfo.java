/*
 * Order header held in KioskOrder.orderInfo, with every value, including orderTime and isPickup,
 * kept as a string.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;

public class KioskOrderInfo extends BaseData
{
	public String fgId;
	public String orderSetId;
	public String orderSeqId;
	public String waitSerial;
	public String orderTime;
	public String storeName;
	public String orderStatus;
	public String phoneNumber;
	public String isPickup;
	public String payType;
}

/*
 * Order history entry whose full order is stored in rawData as JSON. getKioskOrder parses that
 * JSON with Gson on first use and caches the result in ko.
 */
package com.jalnovex.pointm.remote;

import com.google.gson.Gson;

public class KioskOrderHistory
{
	public String orderSetId;
	public String orderSeqId;
	public String waitSerial;
	public String storeId;
	public String orderItemTitle;
	public String lastUpdatedStamp;
	public String orderStatus;
	public String isPickup;
	public String phoneNumber;
	public String addRewardId;
	public String payDeviceNum;
	public String payTransSerial;
	public String payOk;
	public long cashAmount;
	public long cardAmount;
	public long dcAmount;
	public long oriAmount;
	public String authNum;
	public String payType;
	public String prevAuthNum;
	public long createdStamp;
	public String rawData;
	/**
	 * Cache for getKioskOrder; being private, it is only ever filled from rawData.
	 */
	private KioskOrder ko;
	
	public String rewardType;
	public String subRewardId;
	
	public KioskOrder getKioskOrder()
	{
		// Later changes to rawData are not seen once ko is set. If rawData is null, Gson returns
		// null, so ko stays null and the parse is tried again on the next call.
		if (ko == null)
		{
			ko = new Gson().fromJson(rawData, KioskOrder.class);
		}
		
		return ko;
	}
}

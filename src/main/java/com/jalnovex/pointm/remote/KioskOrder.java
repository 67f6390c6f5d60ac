/*
 * Full kiosk order built from header info, item lines, point, stamp, payment, coupon and
 * prepaid-card parts. It is also the type that KioskOrderHistory parses out of its rawData JSON.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class KioskOrder extends BaseData
{
	public KioskOrderInfo orderInfo;
	public List<KioskOrderItem> orderItems;
	public KioskPoint point;
	public KioskStamp stamp;
	public KioskPayInfo payInfo;
	public KioskCoupon smscoupon;
	public KioskPrePaid cardUseInfo;
	
	/**
	 * Creates each of the seven parts up front, so a new order has no null parts and callers can
	 * set fields on them directly.
	 */
	public KioskOrder()
	{
		orderInfo = new KioskOrderInfo();
		orderItems = new ArrayList<KioskOrderItem>();
		point = new KioskPoint();
		stamp = new KioskStamp();
		payInfo = new KioskPayInfo();
		smscoupon = new KioskCoupon();
		cardUseInfo = new KioskPrePaid();
	}
}

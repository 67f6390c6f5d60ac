/*
 * Coupon held in KioskOrder.smscoupon. Its money values, discountPrice, couponPrice and
 * minUsePrice, are whole-number longs, and its identifiers are strings.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;

public class KioskCoupon extends BaseData
{
	public long discountPrice;
	public String phoneNumber;
	public String type;
	public String eventHistoryId; // 이벤트히스토리번호
	public String eventSeqId; // 이벤트시퀀스아이디
	public String eventSubject; // 이벤트명
	public String eventMessage; // 이벤트상세설명
	public long couponPrice; // 쿠폰단가
	public long minUsePrice; // 최소사용금액
}

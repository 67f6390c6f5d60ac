/*
 * Kiosk order record whose details travel as one JSON string; new instances default to orderType
 * "PP" and orderStatus "O".
 */
package com.jalnovex.pointm.data.pay;

import com.jalnovex.pointm.data.BaseData;

public class KioskOrderData extends BaseData
{
	public long id;
	public String orderSeqId;
	public String orderType = "PP";
	public String orderStatus = "O";
	public String jsonData;
	public long createdStamp;
}

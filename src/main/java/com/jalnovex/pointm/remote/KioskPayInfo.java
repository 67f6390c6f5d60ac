/*
 * Payment details held in KioskOrder.payInfo: cashAmount, cardAmount, dcAmount and oriAmount as
 * longs, and the card approval fields as strings.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;

public class KioskPayInfo extends BaseData
{
	public String payDeviceNum;
	public String payTranSerial;
	public String byTran;
	public long cashAmount;
	public long cardAmount;
	public long dcAmount;
	public long oriAmount;
	public String cardNum;
	public String authNum;
	public String purchaseName;
	public String payMonth;
	public String authDate;
	public String authTime;
	public String vanUnqTranNum;
	public String cardTypeGubun;
	public String creditMbrCode;
	public String issuerName;
	
	/**
	 * These two names are capitalized, so under Gson's default naming their JSON keys differ in
	 * case from the other fields.
	 */
	public String ServerMsg1;
	public String PrintMsg1;
}

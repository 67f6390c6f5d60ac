/*
 * Prepaid card use held in KioskOrder.cardUseInfo; paidPrice is an int, while restPrice is kept as
 * a string.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;

public class KioskPrePaid extends BaseData
{
	public String prePaid;
	public int paidPrice;
	public String restPrice;
	public String title;
	public String cardUseRecId;
	public String functionId; 
	public String hisStatus; 
}

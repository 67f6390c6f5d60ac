/*
 * Wrapper around a list of KioskOrderData records; the list stays null until something assigns it.
 */
package com.jalnovex.pointm.remote;

import com.jalnovex.pointm.data.BaseData;
import com.jalnovex.pointm.data.pay.KioskOrderData;

import java.util.List;

public class KioskOrderDatas extends BaseData
{
	public List<KioskOrderData> items;
}

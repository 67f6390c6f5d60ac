/*
 * Add-on choice attached to one KioskOrderItem, with its own price and count.
 */
package com.jalnovex.pointm.remote;

public class KioskAddItem
{
	public String addItemName;
	public String addItemSetTitle;
	public long price;
	public int cnt;
	public String served;
	
}

/*
 * One ordered item line, with item, option and sub-option prices as ints and a list of
 * KioskAddItem add-ons.
 */
package com.jalnovex.pointm.remote;

import java.util.ArrayList;
import java.util.List;

public class KioskOrderItem
{
	public String itemId;
	public String itemName;
	public String itemKind;
	public int itemPrice;
	public int optionPrice;
	public int subOptionPrice;
	public int count;
	public String served;
	
	public String optionTitle;
	public String subOptionTitle;
	public List<KioskAddItem> addItems;
	
	/**
	 * Starts with an empty add-on list, so an item with no add-ons needs no null check.
	 */
	public KioskOrderItem()
	{
		addItems = new ArrayList<KioskAddItem>();
	}
}

/*
 * Stamp count added for one KioskOrder, held in KioskOrder.stamp.
 */
package com.jalnovex.pointm.remote;

public class KioskStamp
{
	public int addStamp;
}

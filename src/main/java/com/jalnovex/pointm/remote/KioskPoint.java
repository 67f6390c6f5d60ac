/*
 * Point amounts added and subtracted for one KioskOrder, held as ints.
 */
package com.jalnovex.pointm.remote;

public class KioskPoint
{
	public int addPoint;
	public int subPoint;
}

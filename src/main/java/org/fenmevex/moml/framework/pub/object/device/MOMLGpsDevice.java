package org.fenmevex.moml.framework.pub.object.device;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.core.framework.GpsLocationListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The script object "gps". getLocation(callback, timeout) hands the next fix to callback once (the
 * gpsLocation event); onChange, while set, gets every fix. Handlers are called from the root window
 * with the fix's values in order: latitude, longitude, address, country, adminArea, subAdminArea,
 * locality, subLocality, thoroughfare, subThoroughfare, accuracy. The GPS provider is listened to
 * while a handler waits. Without a fix within timeout ms (0 for no limit), the getLocation callback
 * gets "timeout".
 */
public class MOMLGpsDevice
{
	private final MOMLContext momlContext;
	private final GpsLocationListener listener = new GpsLocationListener(this);
	private final HashMap<String, String> handlers = new HashMap<String, String>();
	private Location lastLocation;
	private boolean active;

	private final Runnable timeout = new Runnable()
	{
		@Override
		public void run()
		{
			dispatchEvent("gpsLocation", new ArrayList<String>(Arrays.asList("error", "timeout")));
			if (!handlers.containsKey("onChange")) {
				removeGPS();
			}
		}
	};

	public MOMLGpsDevice(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public void getLocation(String callback, int timeoutMs)
	{
		handlers.put("gpsLocation", callback);
		listen();
		cancelTimeout(this);
		if (timeoutMs > 0) {
			momlContext.mainUIHandler.postDelayed(timeout, timeoutMs);
		}
	}

	public String getOnChange()
	{
		return text(handlers.get("onChange"));
	}

	/**
	 * "" stops the handler.
	 */
	public void setOnChange(String handler)
	{
		if (MOMLMisc.isNotEmpty(handler)) {
			handlers.put("onChange", handler);
			listen();
		} else {
			handlers.remove("onChange");
			if (handlers.isEmpty()) {
				removeGPS();
			}
		}
	}

	private void listen()
	{
		if (!active) {
			active = true;
			locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		}
	}

	public void removeGPS()
	{
		active = false;
		cancelTimeout(this);
		locationManager().removeUpdates(listener);
	}

	private LocationManager locationManager()
	{
		return (LocationManager) momlContext.getMomlView().getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Calls the event's handler with the values of the name/value list; a getLocation callback is
	 * called only once. False when the event has no handler.
	 */
	public boolean dispatchEvent(String event, ArrayList<String> nameValuePairs)
	{
		String handler = event.equals("gpsLocation") ? handlers.remove(event) : handlers.get(event);
		if (MOMLMisc.isEmpty(handler)) {
			return false;
		}
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 1; i < nameValuePairs.size(); i += 2) {
			values.add(nameValuePairs.get(i));
		}
		MOMLHelper.runFunction(momlContext.getEngine().getRoot(), handler, values.toArray());
		return true;
	}

	public static boolean isActive(MOMLGpsDevice device)
	{
		return device.active;
	}

	public static void cancelTimeout(MOMLGpsDevice device)
	{
		device.momlContext.mainUIHandler.removeCallbacks(device.timeout);
	}

	public static void setLastLocation(MOMLGpsDevice device, Location location)
	{
		device.lastLocation = location;
	}

	public static Location getLastLocation(MOMLGpsDevice device)
	{
		return device.lastLocation;
	}

	/**
	 * Told of each fix; nothing here waits for one.
	 */
	public static void notifyLocationUpdated()
	{
	}

	/**
	 * The first address found at the point; null when none is, or the lookup fails.
	 */
	private Address lookup(double latitude, double longitude)
	{
		try {
			List<Address> found = new Geocoder(momlContext.getMomlView().getContext()).getFromLocation(latitude, longitude, 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	private static String text(String value)
	{
		return value == null ? "" : value;
	}

	public String address(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null || found.getMaxAddressLineIndex() < 0 ? "" : found.getAddressLine(0);
	}

	public String country(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getCountryName());
	}

	public String adminArea(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getAdminArea());
	}

	public String subAdminArea(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getSubAdminArea());
	}

	public String locality(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getLocality());
	}

	public String subLocality(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getSubLocality());
	}

	public String thoroughfare(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getThoroughfare());
	}

	public String subThoroughfare(double latitude, double longitude)
	{
		Address found = lookup(latitude, longitude);
		return found == null ? "" : text(found.getSubThoroughfare());
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("gps", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("getLocation", null, 2, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("onChange", null, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}

/*
 * Location listener for a GPS device object. On each fix while the device is active, it cancels
 * the pending timeout, stores the location and signals that an update arrived. It then builds a
 * flat key/value list of coordinates, geocoded place names and accuracy, and dispatches it as both
 * "gpsLocation" and "onChange". When neither dispatch returns true, GPS updates are removed.
 * Provider and status callbacks do nothing.
 */
package org.fenmevex.moml.core.framework;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.object.device.MOMLGpsDevice;

public final class GpsLocationListener implements LocationListener {
    private MOMLGpsDevice device;

    /**
     * Provider enable, disable and status changes are ignored; only location fixes are acted on.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public GpsLocationListener(MOMLGpsDevice device) {
        this.device = device;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Fixes that arrive while the device is inactive are ignored entirely, including the
        // timeout cancel.
        if (MOMLGpsDevice.isActive(this.device)) {
            MOMLGpsDevice.cancelTimeout(this.device);
            // The location is stored first, and every later read in this method goes through
            // getLastLocation.
            MOMLGpsDevice.setLastLocation(this.device, location);
            MOMLGpsDevice.notifyLocationUpdated();
            String params;
            // Keys and values alternate in the list, for example ["latitude", "37.5", "longitude",
            // "127.0", "address", ...], ten pairs in all.
            ArrayList<String> values = new ArrayList<>();
            values.add("latitude");
            values.add(Double.toString(MOMLGpsDevice.getLastLocation(this.device).getLatitude()));
            values.add("longitude");
            values.add(Double.toString(MOMLGpsDevice.getLastLocation(this.device).getLongitude()));
            values.add("address");
            // Each place field is looked up through its own device method with the stored latitude
            // and longitude, so one fix triggers eight separate lookups.
            params = this.device.address(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("country");
            params = this.device.country(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("adminArea");
            params = this.device.adminArea(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("subAdminArea");
            params = this.device.subAdminArea(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("locality");
            params = this.device.locality(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("subLocality");
            params = this.device.subLocality(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("thoroughfare");
            params = this.device.thoroughfare(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("subThoroughfare");
            params = this.device.subThoroughfare(MOMLGpsDevice.getLastLocation(this.device).getLatitude(), MOMLGpsDevice.getLastLocation(this.device).getLongitude());
            values.add(params);
            values.add("accuracy");
            // Accuracy is added as a float string, after the place fields.
            values.add(Float.toString(MOMLGpsDevice.getLastLocation(this.device).getAccuracy()));
            // Both dispatches are assigned before the test, so "onChange" is sent even when
            // "gpsLocation" returns true.
            boolean setOnceCalled = this.device.dispatchEvent("gpsLocation", values);
            boolean setChangeCalled = this.device.dispatchEvent("onChange", values);
            // stop listening when nobody handles the location events
            if (!setOnceCalled && !setChangeCalled) {
                // GPS updates are removed only when both dispatches return false.
                this.device.removeGPS();
            }
        }
    }
}

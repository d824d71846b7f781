// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not in any public registry).
// Answers from the platform LocationManager (GPS, else network provider); the address fields come
// from the platform Geocoder. requestLocationUpdates returns 0 when registered, 1 when
// no provider is enabled or location permission is missing.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;
    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Empty in this stub, so locating works whether or not privacy was agreed, while the Tencent
     * SDK expects the agreement before it locates.
     */
    public static void setUserAgreePrivacy(boolean agree) {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public void setDebuggable(boolean debuggable) {
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return requestLocationUpdates(request, listener, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @SuppressWarnings("MissingPermission")
    public synchronized int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        if (locationManager == null) {
            return 1;
        }
        // Uses one platform provider, GPS first, else network, and none of the Tencent SDK's own
        // network positioning, so with both providers off the call returns 1.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            return 1;
        }
        removeUpdates(listener);
        LocationListener l = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix arrives as ERROR_OK with reason "OK", so unlike the Tencent SDK, this
                // stub never reports a failed fix through error and reason.
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onStatusUpdate(p, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onStatusUpdate(p, 0, "disabled");
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, l, looper);
        } catch (SecurityException e) {
            return 1;
        }
        listeners.put(listener, l);
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener l = listeners.remove(listener);
        if (l != null && locationManager != null) {
            locationManager.removeUpdates(l);
        }
    }

    private class Fix implements TencentLocation {
        private final Location location;
        private Address address;

        Fix(Location location) {
            this.location = location;
            try {
                if (Geocoder.isPresent()) {
                    List<Address> list = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        address = list.get(0);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public double getAltitude() {
            return location.getAltitude();
        }

        public String getCity() {
            return address == null || address.getLocality() == null ? "" : address.getLocality();
        }

        public String getProvince() {
            return address == null || address.getAdminArea() == null ? "" : address.getAdminArea();
        }

        /** The geocoder's "citycode" extra (a Tencent geocoder's city code), else the postal code. */
        public String getCityCode() {
            if (address == null) {
                return "";
            }
            // Without a citycode extra the postal code is returned, which is not the
            // administrative city code the Tencent SDK gives.
            String code = address.getExtras() == null ? null : address.getExtras().getString("citycode");
            return code != null ? code : address.getPostalCode() == null ? "" : address.getPostalCode();
        }

        public String getDistrict() {
            return address == null || address.getSubLocality() == null ? "" : address.getSubLocality();
        }

        public float getSpeed() {
            return location.getSpeed();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public String getAddress() {
            return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
        }

        public String getName() {
            return address == null ? null : address.getFeatureName();
        }
    }
}

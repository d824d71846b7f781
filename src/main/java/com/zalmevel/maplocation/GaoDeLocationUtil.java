/*
 * Gets either one fix or a stream of fixes from the platform LocationManager and reports each one,
 * with reverse-geocoded address fields, to a LocationResultListener. startLocation prefers the GPS
 * provider and falls back to the network provider. In once mode, a cached last-known fix answers
 * at once; otherwise updates are requested on the main looper and, in once mode, removed at the
 * first fix. answer hands each fix to toJson on a new thread and posts success or faile back to
 * the main thread. When onceLocation is false, updates run until stopLocation is called.
 */
package com.zalmevel.maplocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.location.LocationResultListener;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Device location for the seal SDK and H5 pages. The fix comes from the platform LocationManager
 * (GPS or network provider); the address fields come from the platform Geocoder when one is
 * present.
 */
public class GaoDeLocationUtil {

    private static final String TAG = "GaoDeLocationUtil";

    private final Context context;
    /**
     * When true, updates stop at the first fix and a cached last-known fix may answer without
     * waiting for a new one.
     */
    private final boolean onceLocation;
    private LocationManager locationManager;
    /**
     * Held so stopLocation can remove it; null before updates are requested and after
     * stopLocation.
     */
    private LocationListener locationListener;

    public GaoDeLocationUtil(Context context, boolean onceLocation) {
        // Keeps the application context so the instance does not hold an Activity; falls back to
        // the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.onceLocation = onceLocation;
    }

    /**
     * The caller must already hold location permission; a SecurityException without it lands in
     * the catch below and is reported as code -2 with text 209042.
     */
    @SuppressLint("MissingPermission")
    public void startLocation(final LocationResultListener listener) {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Error codes: -2 when there is no location service or any exception is thrown, and -1
            // when neither provider is enabled.
            if (locationManager == null) {
                listener.faile(AppJsonUtils.getErrorObject(-2, LanguageUtil.getTextFromId("209041", "获取定位信息失败")));
                return;
            }
            String provider = null;
            // GPS wins whenever it is enabled; no other provider is considered.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                listener.faile(AppJsonUtils.getErrorObject(-1, LanguageUtil.getTextFromId("209041", "获取定位信息失败")));
                return;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            // The cached fix is used only in once mode; in continuous mode it is ignored and the
            // first answer waits for a fresh update.
            if (last != null && onceLocation) {
                answer(last, listener);
                return;
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removing the listener before answering keeps later updates away from answer
                    // in once mode.
                    if (onceLocation) {
                        stopLocation();
                    }
                    answer(location, listener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Minimum interval of 2000 ms and minimum distance of 0 m, so updates are not filtered
            // by movement; callbacks run on the main looper, the same thread stopLocation is
            // normally called from.
            locationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            AppLog.e(TAG, "startLocation " + e.getMessage());
            // This failure is reported synchronously on the calling thread, unlike answers, which
            // are posted.
            listener.faile(AppJsonUtils.getErrorObject(-2, LanguageUtil.getTextFromId("209042", "注册位置监听器失败")));
        }
    }

    public void stopLocation() {
        // A second call, or a call before startLocation, does nothing because locationListener is
        // then null.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * The geocoder may wait on the network, so the fix is turned into an answer on a thread of its
     * own and handed to the listener on the main thread.
     */
    private void answer(final Location location, final LocationResultListener listener) {
        // Bound to the main looper, so posting works from the worker thread below.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONObject json = toJson(location);
                main.post(() -> listener.success(json));
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
                // toJson throws only outside its geocoder block, for example when JSONObject.put
                // rejects a NaN or infinite number; the message may be null.
                main.post(() -> listener.faile(AppJsonUtils.getErrorObject(-2, e.getMessage())));
            }
        }, TAG).start();
    }

    private JSONObject toJson(Location location) throws Exception {
        // Starts from the shared success envelope, so callers get the same wrapper as other
        // success results.
        JSONObject data = AppJsonUtils.getSuccessObject();
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        data.put("altitude", location.getAltitude());
        data.put("speed", location.getSpeed());
        data.put("accuracy", location.getAccuracy());
        // Every address key is written even when there is no geocoder, it finds nothing or it
        // fails; in those cases each value is "".
        String name = "", address = "", city = "", province = "", district = "", cityCode = "";
        try {
            if (Geocoder.isPresent()) {
                // Asks for at most one result; this call can block on the network, which is why
                // answer runs toJson off the main thread.
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    name = nonNull(a.getFeatureName());
                    // getMaxAddressLineIndex is -1 when the address has no lines, so address stays
                    // "" instead of reading a missing line.
                    address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                    city = nonNull(a.getLocality());
                    province = nonNull(a.getAdminArea());
                    district = nonNull(a.getSubLocality());
                    // The "citycode" key is filled from the postal code.
                    cityCode = nonNull(a.getPostalCode());
                }
            }
        } catch (Exception e) {
            // Geocoder failures are logged and swallowed, so the coordinates are still returned
            // with empty address fields.
            AppLog.e(TAG, "geocode " + e.getMessage());
        }
        data.put("name", name);
        data.put("address", nonNull(address));
        data.put("city", city);
        data.put("province", province);
        data.put("district", district);
        data.put("citycode", cityCode);
        return data;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

/*
 * Wraps the Tencent location SDK behind a lazily created singleton. It picks a map key, starts
 * periodic location updates, and delivers each fix either as a JSON object to a
 * LocationResultListener or as the raw TencentLocation to a TencentLocationCallBack. Both location
 * overloads resolve the key the same way and register the one shared tencentLocationListener. That
 * listener counts fixes, stops updates on the third fix, when Constants.isStopLocation is set, or
 * when onceLocation is true, and reports to whichever of mListener and mCallBack are set. The
 * singleton keeps its listener, callback and manager between calls.
 */
package com.zalmevel.maplocation.selectlocation;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.location.LocationResultListener;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.maplocation.FWMapUtils;

import org.json.JSONObject;

public class TencentLocationUtils {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TencentLocationUtils mInstance;
    IGetBusinessKitService service;
    private Activity activity;
    private TencentLocationCallBack mCallBack;
    private TencentLocationRequest mReequest;
    private LocationResultListener mListener;
    private TencentLocationManager mLocationManager;
    private boolean onceLocation;
    /**
     * Reset to 0 by each location call and incremented once per listener callback.
     */
    private int locationCount = 0;

    /**
     * mReequest is always null while the constructor runs, so the privacy flags, the initial key
     * and a request with interval 2000 are set every time. The current activity is captured only
     * once, and both location methods later use that activity's package name. If
     * getCurrentActivity throws, activity stays null and the package-name key step is skipped.
     */
    public TencentLocationUtils() {
        if (mReequest == null) {
            TencentLocationManager.setUserAgreePrivacy(true);
            TencentMapInitializer.setAgreePrivacy(true);
            TencentLocationManagerOptions.setExtraKey(Constants.MAP_TX_MAP_KEY);
            mReequest = TencentLocationRequest.create();
            mReequest.setInterval(2000);
            mReequest.setRequestLevel(3);
        }
        try {
            activity = AppActivityManager.getInstance().getCurrentActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from creating two instances.
     */
    public static TencentLocationUtils getInstance() {
        // 先检查实例是否存在，如果不存在才进入下面的同步块
        if (mInstance == null) {
            synchronized (TencentLocationUtils.class) {
                // 再次检查实例是否存在，如果不存在才真正的创建实例
                if (mInstance == null) {
                    mInstance = new TencentLocationUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Read by the listener after every fix; true stops updates right after the first fix is
     * delivered.
     */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /**
     * Every failure path calls l.faile and every usable fix calls l.success, so l must not be
     * null.
     */
    public void location(LocationResultListener l) {
        this.mListener = l;
        locationCount = 0;



        // 判空
        if (Constants.isNewServer && TextUtils.isEmpty(Constants.MAP_TX_MAP_KEY)) {
            mListener.faile(AppJsonUtils.getErrorObject(-2, "tx key null"));
            return;
        }
        // Map use can be disabled globally; the failure then carries errCode 500 and
        // FWMapUtils.errorMsg.
        if (FWMapUtils.isCanUseWeaverMap == false) {
            try {
                JSONObject errorObjec = new JSONObject();
                errorObjec.put("errCode", 500);
                errorObjec.put("errMsg", FWMapUtils.errorMsg);
                mListener.faile(errorObjec);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // The cached key is tried first, with an empty default when nothing is cached.
        String key = AppCacheUtils.get("map_tx_map_key", "");


        // 特定的包名
        try {
            if (TextUtils.isEmpty(key))
                if (activity != null) {
                    String packageName = activity.getPackageName();

                    // teams和新E-mobile的用户，如果是新版服务器，则使用自己的key，也就是Constants.MAP_TX_MAP_KEY
                    if (("com.zalmevel.teams".equalsIgnoreCase(packageName) || "com.zalmevel.emobile10".equalsIgnoreCase(packageName)) && !Constants.isNewServer) {
                        // Reached only when the cached key is empty, an activity was captured, the
                        // package is one of the two named ones, and the server is not new.
                        key = getKeyPartOne() + getKeyPartTwo() + getKeyPartThree();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fails only when both keys are empty; otherwise a non-empty Constants.MAP_TX_MAP_KEY
        // wins. Example: cached "k1" with constant "" uses k1, while constant "k2" uses k2
        // whatever is cached.
        if ((TextUtils.isEmpty(key) && TextUtils.isEmpty(Constants.MAP_TX_MAP_KEY))) {
            mListener.faile(AppJsonUtils.getErrorObject(-2,
                    "tx key null"));
        } else {
            if (TextUtils.isEmpty(Constants.MAP_TX_MAP_KEY)) {
                TencentLocationManagerOptions.setExtraKey(key);
            } else {
                TencentLocationManagerOptions.setExtraKey(Constants.MAP_TX_MAP_KEY);
            }
            // The manager is created once and then reused by later calls and by stop.
            if (mLocationManager == null) {
                mLocationManager = TencentLocationManager.getInstance(BaseApplication.getInstance());
                mLocationManager.setDebuggable(true);
            }
            // Passing the main looper makes onLocationChanged run on the main thread; a nonzero
            // errno is reported as code -2 with text id 209042.
            int errno = mLocationManager.requestLocationUpdates(mReequest, tencentLocationListener, Looper.getMainLooper());
            if (errno != 0) {
                mListener.faile(AppJsonUtils.getErrorObject(-2,
                        LanguageUtil.getTextFromId("209042", "注册位置监听器失败")));
            }
        }

    }

    /**
     * Resolves the key the same way but skips the new-server and isCanUseWeaverMap checks. When
     * both keys are empty it returns without calling the callback at all. mListener is not
     * cleared, so a listener set by an earlier call still receives these fixes.
     */
    public void location(TencentLocationCallBack callback) {
        locationCount = 0;
        String key = AppCacheUtils.get("map_tx_map_key", "");

        // 特定的包名
        try {
            if (TextUtils.isEmpty(key))
                if (activity != null) {
                    String packageName = activity.getPackageName();

                    if (("com.zalmevel.teams".equalsIgnoreCase(packageName) || "com.zalmevel.emobile10".equalsIgnoreCase(packageName)) && !Constants.isNewServer) {
                        key = getKeyPartOne() + getKeyPartTwo() + getKeyPartThree();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(Constants.MAP_TX_MAP_KEY)) {

        } else {
            if (TextUtils.isEmpty(Constants.MAP_TX_MAP_KEY)) {
                TencentLocationManagerOptions.setExtraKey(key);
            } else {
                TencentLocationManagerOptions.setExtraKey(Constants.MAP_TX_MAP_KEY);
            }
            if (mLocationManager == null) {
                mLocationManager = TencentLocationManager.getInstance(BaseApplication.getInstance());
                mLocationManager.setDebuggable(true);
            }
            // No looper is passed here. A nonzero return is reported to the callback as a null location.
            int errno = mLocationManager.requestLocationUpdates(mReequest, tencentLocationListener);
            mCallBack = callback;
            if (errno != 0 && callback != null) {
                callback.onReturnTencentLocation(null);
            }
        }
    }

    /**
     * Does nothing until a location call has created the manager.
     */
    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(tencentLocationListener);
        }
    }

    private TencentLocationListener tencentLocationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {
            AppLog.i("WeAppWidget", "onLocationChanged");
            AppLog.i("onLocationChanged", "TencentLocationUtils-onLocationChanged");
            // Example: the first two fixes leave the count at 1 and 2. The third makes it 3 and
            // sets the shared flag, which the next step clears while stopping updates; that third
            // fix is still delivered below.
            locationCount++;
            if (locationCount > 2) {
                Constants.isStopLocation = true;
            }
            if (Constants.isStopLocation) {
                Constants.isStopLocation = false;
                stop();
            }
            // The service is loaded on the first fix and reused. Each fix records a usage count
            // under "tx", whether it succeeded or not.
            if (service == null) {
                service = EmobileServiceLoader.load(IGetBusinessKitService.class);
            }
            if (service != null) {
                service.saveFWMapCount(0, "tx");
            }

            if (mListener != null) {

                // Success requires both a non-null location and ERROR_OK; anything else reports
                // code -2 with text id 209041.
                if (location != null && error == TencentLocation.ERROR_OK) {

                    try {
                        JSONObject responseData = AppJsonUtils.getSuccessObject();
                        responseData.put("latitude", location.getLatitude());
                        responseData.put("longitude", location.getLongitude());
                        responseData.put("altitude", location.getAltitude());
                        responseData.put("city", location.getCity());
                        responseData.put("province", location.getProvince());
                        responseData.put("citycode", location.getCityCode());
                        responseData.put("district", location.getDistrict());
                        responseData.put("speed", location.getSpeed());
                        responseData.put("accuracy", location.getAccuracy());
                        // 获取街道地址
                        try {
                            AppLog.i("onLocationChanged", "location.getAddress():" + location.getAddress());
                            // The place name is appended directly after the address unless it is
                            // empty or the literal "null". Example: address "X Road" and name "Y
                            // Hall" give "X RoadY Hall".
                            if (TextUtils.isEmpty(location.getName()) || "null".equalsIgnoreCase(location.getName())) {
                                responseData.put("address", location.getAddress());
                            } else {
                                responseData.put("address", location.getAddress() + location.getName());
                            }
                            mListener.success(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached if building the address or the listener's success call
                            // throws. The address is set again, with an empty address stored as
                            // "", and success is called with the same object.
                            if (!TextUtils.isEmpty(location.getAddress())) {
                                if (TextUtils.isEmpty(location.getName()) || "null".equalsIgnoreCase(location.getName())) {
                                    responseData.put("address", location.getAddress());
                                } else {
                                    responseData.put("address", location.getAddress() + location.getName());
                                }
                            } else {
                                responseData.put("address", "");
                            }
                            mListener.success(responseData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mListener.faile(AppJsonUtils.getErrorObject(-2,
                            LanguageUtil.getTextFromId("209041", "获取定位信息失败")));

                }
            }

            // The callback gets the raw location without the success filter, so it may be null or
            // carry an error.
            if (mCallBack != null) {
                try {
                    // 直接将获取到的结果返回回去
                    mCallBack.onReturnTencentLocation(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stops only after both receivers have been notified, so the first fix is still
            // delivered in full.
            if (onceLocation) {
                stop();
            }

        }

        // Status updates are ignored; only location fixes drive this class.
        @Override
        public void onStatusUpdate(java.lang.String s, int i, java.lang.String s1) {
        }
    };

    // The fallback map key is assembled from three parts
    private String getKeyPartOne() {

        return "TX_MAP_KEY_PART1";
    }

    private String getKeyPartTwo() {

        return "-TX_MAP_KEY_PART2-";
    }

    private String getKeyPartThree() {

        return "TX_MAP_KEY_PART3";
    }

    /**
     * Receives each raw fix as it arrives, or null when registering for updates fails.
     */
    public interface TencentLocationCallBack {
        void onReturnTencentLocation(TencentLocation location);
    }

}

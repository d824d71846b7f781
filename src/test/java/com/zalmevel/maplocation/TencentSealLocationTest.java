/*
 * Robolectric test in which the web activity answers a location request posted on the seal event
 * bus. The request is posted with code 1, and this test object, registered on the bus, picks up
 * the reply with code 2. Before the activity starts, the geocoder is given an address with a
 * "citycode" extra, and the map kind and key are cached. The GPS fix is posted only after the
 * request, and the test then polls until the answer arrives.
 */
package com.zalmevel.maplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorsalia.sdk.eventbus.QysSealEventBus;
import com.lorsalia.sdk.eventbus.QysSealSubscribe;
import com.lorsalia.sdk.net.model.QysSealEvent;
import com.lorsalia.sdk.net.model.QysSealLocation;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import standin.geocoder.ShadowPlaceGeocoder;

/** Job 17: the browser answers the seal module's location request from the Tencent locator, city code and district included. */
@RunWith(RobolectricTestRunner.class)
public class TencentSealLocationTest {

    /**
     * Stays null until a code-2 event arrives; the wait loop stops on it.
     */
    public QysSealLocation answer;

    @QysSealSubscribe
    public void onLocation(QysSealEvent event) {
        // The test receives its own code-1 request as well, because it registers before posting;
        // only code 2 carries a QysSealLocation.
        if (event.code == 2) {
            answer = (QysSealLocation) event.data;
        }
    }

    @Test
    public void sealLocationRequestGetsCityCodeAndDistrict() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("Shanghai");
        address.setLocality("Shanghai");
        address.setSubLocality("Pudong");
        address.setAddressLine(0, "100 Century Avenue");
        Bundle extras = new Bundle();
        // The city code is taken from this extra; nothing else in the address carries one.
        extras.putString("citycode", "021");
        address.setExtras(extras);
        address.setLatitude(31.2400);
        address.setLongitude(121.5000);
        ShadowPlaceGeocoder.addPlace(address);
        AppCacheUtils.put("KEY_MAP_TYPE", "txmap");
        AppCacheUtils.put("map_tx_map_key", "KEY-FROM-SERVER");

        Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1/")).setup();
        // Registration comes before the post, so the reply cannot arrive before a subscriber
        // exists.
        QysSealEventBus.getDefault().register(this);
        QysSealEventBus.getDefault().post(new QysSealEvent(1));
        // Running the main looper lets the activity handle the request before the fix exists.
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2397);
        fix.setLongitude(121.4998);
        fix.setTime(System.currentTimeMillis());
        // The fix is posted after the request, at 31.2397, 121.4998, which is close to but not
        // equal to the address's 31.24, 121.50.
        shadowOf(locations).simulateLocation(fix);
        // Up to 20 rounds of idling plus 50 ms sleeps (about one second) give time for the lookup
        // and the reply post.
        for (int i = 0; i < 20 && answer == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertNotNull("no location answer", answer);
        // The expected latitude is the fix's 31.2397, not the address's 31.2400; with a 1e-6
        // tolerance the 0.0003 gap would fail, so the reply carries the fix's coordinates.
        assertEquals(31.2397, answer.getLatitude(), 1e-6);
        assertEquals("021", answer.getCityCode());
        assertEquals("Pudong", answer.getDistrict());
        assertEquals("Shanghai", answer.getCity());
        assertEquals("100 Century Avenue", answer.getAddress());
    }
}

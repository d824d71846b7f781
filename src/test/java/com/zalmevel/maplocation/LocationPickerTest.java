/*
 * Robolectric tests of the map location picker screen and the mock-location checks behind it.
 * setUp grants location permissions, enables GPS, posts a fix at 30.25, 120.15 and caches the map
 * kind before each test. The first test swaps in a geocoder that finds no address and records
 * which thread called it. It then waits for the picker to show the bare coordinate, taps it and
 * reads the result intent. The second test builds the same screen with virtual-location checking
 * on, then steps through secure settings and an installed package to see each LocationUtils check
 * change its answer.
 */
package com.zalmevel.maplocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.maplocation.activity.LocationContainActivity;
import com.zalmevel.maplocation.location.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import testsupport.Views;

/** Jobs 18 and 19: the map address picker returns the picked place; it is refused on a mock-location device. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {
    /**
     * Set again in setUp before every test, so each test starts from the current Robolectric
     * application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric treats permissions as denied until they are granted, so they are granted
        // here, before any test builds the picker.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // Robolectric keeps this fix as the GPS provider's last known location, so a picker built
        // later can read it without waiting for an update.
        shadowOf(locations).simulateLocation(fix);
        // The map kind is read from the app cache; the enum's name() is stored, so this stores the
        // string "txmap".
        AppCacheUtils.put("KEY_MAP_TYPE", MapType.txmap.name());
    }

    /** The platform geocoder, noting the thread that asks it (a lookup may wait on the network). */
    @Implements(Geocoder.class)
    public static class AskedGeocoder {
        /**
         * Volatile because the lookup thread writes it and the test thread reads it. It is static,
         * so it stays set after a lookup.
         */
        static volatile Thread askedOn;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent() goes on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOn = Thread.currentThread();
            // An empty list means no address is known for the spot, which makes the picker fall
            // back to showing the coordinate.
            return new ArrayList<>();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = AskedGeocoder.class)
    public void pickedAddressIsReturned() throws InterruptedException {
        // Config.and_virtual is static and outlives a test, so each test sets it itself; here it
        // is "0", the opposite of the checked setting used below.
        Config.and_virtual = "0";
        Activity picker = Robolectric.buildActivity(LocationContainActivity.class,
                new Intent(app, LocationContainActivity.class)).setup().get();
        TextView place = Views.find(picker.findViewById(R.id.fl_fragment), TextView.class);
        // Polls up to 50 times, 20 ms apart (about one second), and stops once the text reads
        // "30.25, 120.15". Sleeping lets the background lookup finish, and idling the main looper
        // runs whatever it posted back.
        for (int i = 0; i < 50 && !"30.25, 120.15".equals(place.getText().toString()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // no address is known for the spot: the picker offers its coordinate, looked up off the main thread
        assertEquals("30.25, 120.15", place.getText().toString());
        assertNotNull(AskedGeocoder.askedOn);
        // assertNotSame compares references, so this passes only if the lookup ran on a thread
        // other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), AskedGeocoder.askedOn);

        place.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // With no address found, the picker puts an empty string under "address", not null.
        assertEquals("", result.getStringExtra("address"));
        // A default of 0 would fail this check if the extra were missing; 1e-9 absorbs double
        // rounding.
        assertEquals(30.25, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.15, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void mockLocationAndVirtualAppsAreDetected() {
        // the picker on a device where virtual locations are checked: this host is not a plain app sandbox
        Config.and_virtual = "1";
        Activity picker = Robolectric.buildActivity(LocationContainActivity.class,
                new Intent(app, LocationContainActivity.class)).setup().get();
        // The latest dialog is the one shown while the picker was set up with checking on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(LocationUtils.isMockLocation(picker));

        // An empty string means no warning. Neither mock_location nor developer settings has been
        // set yet.
        assertEquals("", LocationUtils.isMockLocation2(app));
        assertFalse(LocationUtils.isAllowMockLocation(app));
        // Writing 1 to the secure "mock_location" setting is enough to turn isAllowMockLocation
        // from false to true.
        Settings.Secure.putInt(app.getContentResolver(), "mock_location", 1);
        assertTrue(LocationUtils.isAllowMockLocation(app));
        Settings.Secure.putInt(app.getContentResolver(), "development_settings_enabled", 1);
        String developerWarning = LocationUtils.isMockLocation2(app);
        assertFalse(developerWarning.isEmpty());
        // A package with this name is installed so that the virtual-app scan finds a match.
        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.lerist.fakelocation";
        fake.applicationInfo = new android.content.pm.ApplicationInfo();
        fake.applicationInfo.packageName = fake.packageName;
        fake.applicationInfo.name = "Fake Location";
        shadowOf(app.getPackageManager()).installPackage(fake);
        assertFalse(LocationUtils.isStallVirtualApp(app).isEmpty());
        String appWarning = LocationUtils.isMockLocation2(app);
        assertFalse(appWarning.isEmpty());
        // Developer settings are still on, yet the text changes, so a found package gives a
        // warning of its own.
        assertFalse(appWarning.equals(developerWarning));
    }
}

// Stand-in for the phone's geocoding service behind android.location.Geocoder (a device service,
// which Robolectric leaves without addresses): a Robolectric shadow (named in robolectric.properties)
// whose reverse geocoding answers from the places it knows (addPlace), the nearest within 5 km.
package standin.geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

    private static final List<Address> PLACES = new CopyOnWriteArrayList<>();

    /** A place the service knows (its latitude, longitude and address lines set). */
    public static void addPlace(Address place) {
        PLACES.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address best = null;
        float bestDistance = 5000;
        for (Address place : PLACES) {
            float[] d = new float[1];
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), d);
            if (d[0] <= bestDistance) {
                bestDistance = d[0];
                best = place;
            }
        }
        List<Address> found = new ArrayList<>();
        if (best != null && maxResults > 0) {
            found.add(best);
        }
        return found;
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}

/*
 * Tests UserLoginInfo in two ways: replacing location tags in a text from a saved address, and
 * treating a user with no id as anonymous. The first test fills AppPrefs with a saved location and
 * address and builds a LocationProvider on them. It then installs a proxy app module that hands
 * out that provider, so replaceUserTags reads the address through it.
 */
package com.solrafen.snappii.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.location.LocationProvider;
import com.solrafen.snappii.preferences.AppPrefs;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLoginInfoTest {

    @Test
    public void addressWithoutHouseNumberFillsTheAddressTag() {
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE));
        prefs.setUseCurrentLocation(false);
        Location location = new Location("saved");
        location.setLatitude(40.7128);
        location.setLongitude(-74.006);
        prefs.setCurrentLocation(location);
        // Only the street and the city are set, with no house number, so the address tag is
        // expected to be the bare street name.
        Address address = new Address(Locale.US);
        address.setThoroughfare("Main Street");
        address.setLocality("New York");
        prefs.setCurrentAddress(address);
        LocationProvider provider = new LocationProvider(prefs);
        // The proxy answers getLocationProvider with the provider and every other call with null;
        // any called method that returns a primitive would throw NullPointerException.
        SnappiiApplication.getInstance().setAppModule((SnappiiAppModule<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SnappiiAppModule.class}, (proxy, method, args) -> "getLocationProvider".equals(method.getName()) ? provider : null));

        // Each tag is replaced in place and the literal | between them is kept: the address tag
        // gives Main Street and the city tag gives New York.
        assertEquals("Main Street|New York", UserLoginInfo.replaceUserTags(
                "<user.location.textAddress.address>|<user.location.textAddress.city>", null));
    }

    @Test
    public void userWithoutIdIsAnonymous() {
        UserLoginInfo user = new UserLoginInfo();
        // An explicit null id is the case under test; isAnonymous must be true for it.
        user.setId(null);
        assertTrue(user.isAnonymous());
    }
}

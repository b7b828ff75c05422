/*
 * Builds request URLs for nearby places, web search and place details on a base URL taken from the
 * default shared preferences, and parses their JSON answers with Gson into Business objects. A
 * nearby result carries a name, a reference and one address with vicinity and coordinates; that
 * reference goes into the details URL, and the details answer then adds phone, website and street.
 * SearchResultParser fits either list parser as a method reference.
 */
package com.solrafen.snappii.utils;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby places and web search, in the Google Places and web search answer forms. Where the
 * search service is, is a setting: the preference PREF_LOCAL_SEARCH_URL (a base URL; the server
 * stand-in serves both searches).
 */
public class GoogleLocalSearch {

    public static final String PREF_LOCAL_SEARCH_URL = "localSearchUrl";

    /**
     * Sent as the radius parameter: 50 km around the given point.
     */
    private static final int RADIUS_METERS = 50000;

    public interface SearchResultParser {
        List<Business> parse(String result) throws UnsupportedEncodingException;
    }

    private static String getBaseUrl() {
        // Unset, the base is empty and the URLs begin with their path.
        return PreferenceManager.getDefaultSharedPreferences(SnappiiApplication.getContext()).getString(PREF_LOCAL_SEARCH_URL, "");
    }

    public static String getNearByUrl(double latitude, double longitude, String keyword) {
        // E.g. (40.5, -3.25, "coffee shop") gives base +
        // "/places/nearbysearch?location=40.5,-3.25&radius=50000&keyword=coffee%20shop".
        return getBaseUrl() + "/places/nearbysearch?location=" + latitude + "," + longitude
                + "&radius=" + RADIUS_METERS + "&keyword=" + Uri.encode(keyword);
    }

    /**
     * @param query the search text, already URL-encoded
     */
    public static String getWebSearchUrl(String query) {
        // Unlike the other two URLs, the query is not encoded here.
        return getBaseUrl() + "/search?q=" + query;
    }

    public static String getPlaceDetailsUrl(String reference) {
        return getBaseUrl() + "/places/details?reference=" + Uri.encode(reference);
    }

    /**
     * {"results":[{reference,name,vicinity,geometry:{location:{lat,lng}}}..]}
     */
    public static List<Business> getBusinessesList(String json) {
        List<Business> businesses = new ArrayList<>();
        // Malformed JSON or a non-object answer throws; an answer without results gives an empty
        // list.
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        if (!answer.has("results")) {
            return businesses;
        }
        for (JsonElement element : answer.getAsJsonArray("results")) {
            JsonObject place = element.getAsJsonObject();
            // geometry.location, name and reference are required and a missing one throws; only
            // vicinity may be absent.
            JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
            Business business = new Business();
            business.setName(place.get("name").getAsString());
            business.setGoogleReference(place.get("reference").getAsString());
            business.getAddresses().add(new Address(string(place, "vicinity"),
                    location.get("lat").getAsDouble(), location.get("lng").getAsDouble()));
            businesses.add(business);
        }
        return businesses;
    }

    /**
     * {"items":[{title,link,snippet}..]}
     */
    public static List<Business> getResultsByGoogleSearch(String json) {
        List<Business> sites = new ArrayList<>();
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        if (!answer.has("items")) {
            return sites;
        }
        for (JsonElement element : answer.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            Business site = new Business();
            site.setName(string(item, "title"));
            site.setWebsite(string(item, "link"));
            site.setDescription(string(item, "snippet"));
            sites.add(site);
        }
        return sites;
    }

    /**
     * {"status":"OK","result":{formatted_address,formatted_phone_number,website}}: the business
     * gets its phone, website and street address.
     */
    public static Business addInfoToBusiness(Business business, String json) {
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        // Any other status, or none, throws, e.g. "Place details: null" when the status is
        // missing.
        if (!"OK".equals(string(answer, "status"))) {
            throw new IllegalStateException("Place details: " + string(answer, "status"));
        }
        JsonObject result = answer.getAsJsonObject("result");
        business.setPhone(string(result, "formatted_phone_number"));
        business.setWebsite(string(result, "website"));
        // Only a business that already has an address, as each nearby result does, gets the
        // street.
        if (!business.getAddresses().isEmpty()) {
            business.getAddresses().get(0).setStreet(string(result, "formatted_address"));
        }
        return business;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // An absent key and a JSON null both give null; a number comes back as its text.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

/*
 * Holds a geographic point as latitude, longitude and an optional description, on top of the
 * inherited image value, whose path serves as a map picture. The text form is a "lat,lon" string.
 * setTextValue parses it, and getTextValue and toString produce it with the same six-decimal
 * format, so the two agree apart from rounding. toJson writes a nested value object with the
 * coordinates, the description as address and, depending on the control's configuration, the map
 * image path. initializeDefault builds that path from the coordinates, so call it after they are
 * set.
 */
package com.solrafen.snappii.values;

import com.google.android.gms.maps.model.LatLng;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.utils.LocationUtils;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SLocationValue extends SImageValue {
    private static final long serialVersionUID = 7854180120826973041L;
    private double latitude;
    private double longitude;
    private String description;

    /**
     * Runs the parent copy chain first, then adds the three location fields.
     */
    protected final void copyTo(SLocationValue dest) {
        super.copyTo(dest);
        dest.latitude = latitude;
        dest.longitude = longitude;
        dest.description = description;
    }

    @Override
    protected void addValueFieldToJSON(JSONObject json) throws JSONException {
        // The coordinates go out as strings, and a null description becomes an empty address.
        JSONObject value = new JSONObject();
        json.put("value", value);
        value.put("address", getDescription() == null? "" : getDescription());
        value.put("longitude", String.valueOf(getLongitude()));
        value.put("latitude", String.valueOf(getLatitude()));
        // mapImage is the path only when the control registered under this controlId is a
        // LocationInput that asks for the map image and the path is not blank; otherwise it is
        // empty. Any exception here, such as a control of another type, is logged as a warning and
        // leaves mapImage out, while the keys written above stay.
        try {
            value.put("mapImage", ((LocationInput) SnappiiApplication.getConfig().getControlById(getControlId())).isIncludeMapImage() &&
                    StringUtils.isNotBlank(getPath())?getPath():"");
        }
        catch(Exception ex){
            Timber.w(ex.toString());
        }
    }

    public SLocationValue(){

    }

    public SLocationValue(double latitude, double longitude, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LatLng toLatLng(){
        return new LatLng(latitude, longitude);
    }

    /**
     * Copies every field through copyTo, then swaps in the given controlId.
     */
    @Override
    public SLocationValue clone(String controlId) {
        final SLocationValue clone = new SLocationValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the two coordinates through Double.compare, so description, path
        // and controlId are ignored, and 0.0 and -0.0 count as different.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SLocationValue that = (SLocationValue) o;

        if (Double.compare(that.latitude, latitude) != 0) return false;
        return Double.compare(that.longitude, longitude) == 0;

    }

    @Override
    public int hashCode() {
        // Folds each coordinate's 64 bits into 32 by XOR of the halves, using the same two fields
        // as equals so equal values hash alike.
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String getTextValue() {
        // Derived from the coordinates, not from stored text.
        return toString();
    }

    @Override
    public void setTextValue(String textValue) {
        // Expects "lat,lon": parts past the second are ignored, and each part is read by
        // DecimalFormat, which takes its leading number, so "51.5,-0.12" gives latitude 51.5 and
        // longitude -0.12. Empty text, fewer than two parts or an unparsable part all end in
        // clear(). On success the inherited text is left as it was, and the description is never
        // touched.
        if(!StringUtils.isEmpty(textValue)){
            final String[] latLon = textValue.split(",");
            if(latLon.length >= 2){
                final DecimalFormat decimalFormat = getDecimalFormat();
                try {
                    latitude = decimalFormat.parse(latLon[0]).doubleValue();
                    longitude = decimalFormat.parse(latLon[1]).doubleValue();
                } catch (ParseException e) {
                    Timber.e(e, "Can't parse location from string");
                    clear();
                }

                return;
            }
        }
        clear();
    }

    private void clear() {
        // Zeroing the coordinates makes toString return an empty string; the inherited text is
        // emptied as well.
        latitude = longitude = 0;
        super.setTextValue("");
    }

    @Override
    public String toString() {
        // Returns "" when either coordinate is exactly zero, so (0, 12.5) prints as empty.
        // Otherwise each coordinate is rounded to six fraction digits, e.g. 51.50743219 becomes
        // 51.507432.
        if(longitude != 0 && latitude != 0) {
            final DecimalFormat format = getDecimalFormat();
            return format.format(latitude) + "," + format.format(longitude);
        }
        return "";
    }

    private DecimalFormat getDecimalFormat() {
        // A new format is built on each call; the pattern caps fraction digits at six and adds no
        // trailing zeros.
        return com.solrafen.snappii.utils.StringUtils.createFormatWithDecimalSeparator("###.######");
    }

    public static SLocationValue createEmpty() {
        // Flags the instance empty; its coordinates stay zero.
        SLocationValue v = new SLocationValue();
        v.setEmpty(true);
        return v;
    }

    public void initializeDefault() {
        // Points the inherited path at a default-size map image for the current coordinates, which
        // addValueFieldToJSON may then report as mapImage.
        setPath(LocationUtils.getMapImageUrlDefaultSize(getLatitude(), getLongitude()));
    }
}

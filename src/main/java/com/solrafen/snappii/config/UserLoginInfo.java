/*
 * Holds the signed-in user's profile and replaces user tags in strings with profile and device
 * location values. from builds a profile from a server user object; a profile left at its defaults
 * counts as anonymous. replaceUserTags first fills profile tags from the given instance and then
 * passes the result to replaceUserLocation. replaceUserLocation ignores the instance and reads the
 * current location and address held by the application singleton, looking up an address from
 * coordinates when needed.
 */
package com.solrafen.snappii.config;

import android.location.Address;
import android.location.Location;

import com.google.common.base.Joiner;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class UserLoginInfo {

    /**
     * User profile fields (allowed in tags)
     */
    public static final String[] USER_VALUES = {
            "<user.userName>", "<user.emailAddress>", "<user.memberId>", "<user.guid>", "<user.userType>", "<user.location>",
            "<user.company>", "<user.companyId>", "<user.location.latitude>", "<user.location.longitude>", "<user.location.textAddress>",
            "<user.location.textAddress.city>", "<user.location.textAddress.country>", "<user.location.textAddress.region>", "<user.location.textAddress.zip>"
    };

    /**
     * Shared anonymous instance; it differs from a newly built one only in having memberId "-1",
     * which replaceUserTags renders as empty.
     */
    public static final UserLoginInfo EMPTY_USER;
    static {
        EMPTY_USER = new UserLoginInfo();
        EMPTY_USER.setId(-1);
        EMPTY_USER.setMemberId("-1");
        EMPTY_USER.setUserType("anonymous");
        EMPTY_USER.setName("");
        EMPTY_USER.setEmail("");
    }

    /**
     * Starts at -1, the value isAnonymous treats as anonymous, so a new instance is anonymous
     * until an id is set.
     */
    private Integer id = -1;
    private String email = "";
    private String name = "";
    private String phone = "";
    private String latitude = "";
    private String longitude = "";
    private String locationName = "";
    private String memberId = "";
    private String companyId = "";
    private String company = "";
    /**
     * Unlike the other strings, this defaults to null, so callers of getCompanySize must handle
     * null.
     */
    private String companySize = null;
    private String userType = "anonymous";
    private String userGuid = "";
    private boolean externalSystemUser = false;
    private boolean isActivated = true;

    public void setExternalSystemUser(boolean externalSystemUser) {
        this.externalSystemUser = externalSystemUser;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Deprecated
    public Integer getId() {
        return id;
    }

    /**
     * Maps a null id to -1, so the result fits a primitive and a null id counts as anonymous.
     */
    public int getID() {
        return id == null ? -1 : id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * A null user gives a default, anonymous instance. Otherwise every profile field is copied
     * over the defaults, and the nested location supplies the coordinate strings and location
     * name.
     */
    public static UserLoginInfo from(SnappiiUser user) {
        UserLoginInfo userInfo = new UserLoginInfo();
        if (user != null) {
            userInfo.id = user.getId();
            userInfo.email = user.getEmail();
            userInfo.phone = user.getPhone();
            userInfo.name = user.getName();
            userInfo.userType = user.getUserType();
            userInfo.userGuid = user.getUserGuid();

            userInfo.memberId = user.getMemberId();
            userInfo.company = user.getCompany();
            userInfo.companySize = user.getCompanySize();
            userInfo.companyId = user.getCompanyId();
            userInfo.isActivated = user.isActivated();

            SnappiiUser.Location location = user.getLocation();

            userInfo.latitude = location.getLatitude();
            userInfo.longitude = location.getLongitude();
            userInfo.locationName = location.getLocationName();
        }
        return userInfo;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public static String replaceUserTags(String target, UserLoginInfo userInfo) {
        return replaceUserTags(target, userInfo, false);
    }

    /**
     * Replaces tags valued with user values with user's profile fields
     *
     * @param target      - a String where tags should be replaced
     * @param userInfo    - UserInfo that stores user's profile fields
     * @param typedValues - true, if this values should be transformed to Typed Values
     * @return substituted string
     */
    public static String replaceUserTags(String target, UserLoginInfo userInfo, boolean typedValues) {
        // A string with no user tag is returned unchanged, which skips both the profile reads and
        // the location lookups.
        if (target.indexOf("<user") < 0) {
            return target;
        }

        // A null profile is replaced with a default one, so profile tags become empty strings and
        // userType becomes anonymous.
        if (userInfo == null) {
            userInfo = new UserLoginInfo();
        }
        String userName = userInfo.getName();
        String userEmail = userInfo.getEmail();
        // The "-1" memberId of EMPTY_USER is rendered as an empty string, not as -1.
        String memberId = "-1".equals(userInfo.getMemberId()) ? "" : userInfo.getMemberId();
        String userGuid = userInfo.getUserGuid();
        String userType = userInfo.getUserType();
        String company = userInfo.getCompany();
        String companyId = userInfo.getCompanyId();

        // Typed mode wraps each value as STRING{"..."}; a name of abc becomes STRING{"abc"} and an
        // empty company becomes STRING{""}.
        if (typedValues) {
            userName = String.format("STRING{\"%s\"}", userName);
            userEmail = String.format("STRING{\"%s\"}", userEmail);
            memberId = String.format("STRING{\"%s\"}", memberId);
            userGuid = String.format("STRING{\"%s\"}", userGuid);
            userType = String.format("STRING{\"%s\"}", userType);
            company = String.format("STRING{\"%s\"}", company);
            companyId = String.format("STRING{\"%s\"}", companyId);
        }

        // Each tag is matched together with its closing bracket, so replacing <user.company>
        // leaves <user.companyId> intact, and no location tag is touched here.
        String replaced = target.replace("<user.userName>", userName)
                .replace("<user.emailAddress>", userEmail)
                .replace("<user.memberId>", memberId)
                .replace("<user.guid>", userGuid)
                .replace("<user.userType>", userType)
                .replace("<user.company>", company)
                .replace("<user.companyId>", companyId);
        return replaceUserLocation(replaced, typedValues);
    }

    /**
     * Fills every location tag from the application's current location and address, not from the
     * coordinates stored in the profile.
     */
    private static String replaceUserLocation(String target, boolean typedValues) {
        if (!StringUtils.contains(target, "<user.location")) {
            return target;
        }
        Location location = SnappiiApplication.getInstance().getLocation();
        Address address = SnappiiApplication.getInstance().getAddress();
        String userLocation = "";
        String userAddress = "";
        String userLatitude = "";
        String userLongitude = "";
        String addressTextLine = "";
        String addressCity = "";
        String addressRegion = "";
        String addressCountry = "";
        String addressZip = "";
        // With an empty location, every location and address tag is replaced with an empty string,
        // unwrapped even in typed mode.
        if (!Utils.isLocationEmpty(location)) {
            // Address fields are computed only when an address tag is present. A lookup from
            // coordinates runs only when the application has no cached address, and if that also
            // gives nothing, every address field becomes N/A.
            if (StringUtils.contains(target, "<user.location.textAddress")) {
                if (address == null) {
                    address = LocationUtils.getAddressByLocation(location.getLatitude(), location.getLongitude());
                }
                if (address != null) {
                    userAddress = Utils.checkStringForNull(LocationUtils.addressToString(address));
                    // Joins street and house number with a comma and drops nulls; "Main St" and
                    // "12" give "Main St, 12", and two nulls give an empty string.
                    addressTextLine = Joiner.on(", ").skipNulls().join(address.getThoroughfare(), address.getSubThoroughfare());
                    addressCity = Utils.checkStringForNull(address.getLocality());
                    addressRegion = Utils.checkStringForNull(address.getAdminArea());
                    addressCountry = Utils.checkStringForNull(address.getCountryName());
                    addressZip = Utils.checkStringForNull(address.getPostalCode());

                } else {
                    userAddress = "N/A";
                    addressTextLine = "N/A";
                    addressCity = "N/A";
                    addressRegion = "N/A";
                    addressCountry = "N/A";
                    addressZip = "N/A";
                }
            }
            userLatitude = String.valueOf(location.getLatitude());
            userLatitude = userLatitude.replace(",", ".");
            userLongitude = String.valueOf(location.getLongitude());
            userLongitude = userLongitude.replace(",", ".");
            // Joins the coordinates as latitude,longitude; latitude 51.5 and longitude -0.12 give
            // 51.5,-0.12, which typed mode wraps as STRING{"51.5,-0.12"}.
            String locationCoordinates = String.format("%s,%s", userLatitude, userLongitude);
            if (typedValues) {
                userLocation = String.format("STRING{\"%s\"}", locationCoordinates);
                userLatitude = String.format("STRING{\"%s\"}", userLatitude);
                userLongitude = String.format("STRING{\"%s\"}", userLongitude);
                addressTextLine = String.format("STRING{\"%s\"}", addressTextLine);
                addressCity = String.format("STRING{\"%s\"}", addressCity);
                addressRegion = String.format("STRING{\"%s\"}", addressRegion);
                addressCountry = String.format("STRING{\"%s\"}", addressCountry);
                addressZip = String.format("STRING{\"%s\"}", addressZip);
                userAddress = String.format("STRING{\"%s\"}", userAddress);
            } else {
                userLocation = locationCoordinates;
            }
        }
        // <user.location.textAddress.address> gets only the street line, while the bare
        // <user.location.textAddress> gets the full address string. Each token ends in its own
        // closing bracket, so the order of these replacements does not change the result.
        return target.replace("<user.location>", userLocation)
                .replace("<user.location.latitude>", userLatitude)
                .replace("<user.location.longitude>", userLongitude)
                .replace("<user.location.textAddress.address>", addressTextLine)
                .replace("<user.location.textAddress.city>", addressCity)
                .replace("<user.location.textAddress.region>", addressRegion)
                .replace("<user.location.textAddress.country>", addressCountry)
                .replace("<user.location.textAddress.zip>", addressZip)
                .replace("<user.location.textAddress>", userAddress);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserType() {
        return userType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanySize() {
        return companySize;
    }

    public void setCompanySize(String companySize) {
        this.companySize = companySize;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * Anonymous means id == -1 or no id. This includes the default instance and EMPTY_USER.
     */
    public boolean isAnonymous() {
        return (getID() == -1);
    }

    @Override
    public String toString() {
        // Shows the email, the id as getID returns it, and the user type; a default instance
        // prints [, -1, anonymous].
        return "[" + getEmail() + ", " + getID() + ", " + getUserType() + "]";
    }

}

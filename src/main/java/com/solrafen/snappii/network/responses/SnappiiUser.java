/*
 * Holds the user fields that Gson fills from the server's JSON; there are getters only, so values
 * change only when Gson writes the private fields, and the nested Location gives the user's
 * coordinates and place name as strings.
 */
package com.solrafen.snappii.network.responses;

/**
 * The signed-in user as the server describes it, read by Gson.
 */
public class SnappiiUser {

    public static class Location {
        /**
         * Coordinates are kept as text; any numeric use must parse them.
         */
        private String latitude;
        private String longitude;
        private String locationName;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLocationName() {
            return locationName;
        }
    }

    /**
     * Boxed, so an id missing from the JSON stays null.
     */
    private Integer id;
    private String email;
    private String phone;
    private String name;
    private String userType;
    private String userGuid;
    private String memberId;
    private String company;
    private String companySize;
    private String companyId;
    /**
     * A primitive, so when the JSON omits it the value is false.
     */
    private boolean isActivated;
    /**
     * Null when the JSON has no location object.
     */
    private Location location;

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanySize() {
        return companySize;
    }

    public String getCompanyId() {
        return companyId;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public Location getLocation() {
        return location;
    }
}

/*
 * Holds a postal address as a control's value and keeps the plain text in step with it. setAddress
 * also sets the empty flag and the base text, and getTextValue builds the text from the address
 * whenever one is set. Cloning copies the base fields and the address reference, then gives the
 * copy its own control id.
 */
package com.solrafen.snappii.values;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * A postal address; its text is the address lines joined by ", ".
 */
public class SAddressInputValue extends SValue {

    /**
     * Serializable so the value can be written out with the rest of the value; each setter returns
     * this so the parts can be chained.
     */
    public static class Address implements Serializable {
        private String line1;
        private String line2;
        private String city;
        private String state;
        private String country;
        private String zip;

        public Address setLine1(String line1) {
            this.line1 = line1;
            return this;
        }

        public Address setLine2(String line2) {
            this.line2 = line2;
            return this;
        }

        public Address setCity(String city) {
            this.city = city;
            return this;
        }

        public Address setState(String state) {
            this.state = state;
            return this;
        }

        public Address setCountry(String country) {
            this.country = country;
            return this;
        }

        public Address setZip(String zip) {
            this.zip = zip;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            // Parts go in this order, and blank ones are skipped with no extra separator: line1 "1
            // Main St", city "Springfield", zip "12345", others null, gives "1 Main St,
            // Springfield, 12345".
            for (String part : new String[]{line1, line2, city, state, zip, country}) {
                if (StringUtils.isNotBlank(part)) {
                    text.append(text.length() > 0 ? ", " : "").append(part);
                }
            }
            return text.toString();
        }
    }

    private Address address;

    public SAddressInputValue() {
    }

    public SAddressInputValue(String controlId) {
        super(controlId);
        // A value made for a control starts empty until an address is set.
        setEmpty(true);
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
        // The empty flag follows the address: null empties the value.
        setEmpty(address == null);
        // the text goes with the value where it is copied as a plain value (a submit)
        setTextValue(address != null ? address.toString() : "");
    }

    @Override
    public String getTextValue() {
        // With an address the text is always rebuilt from it; the stored text is used only when
        // there is none.
        return address == null ? super.getTextValue() : address.toString();
    }

    protected final void copyTo(SAddressInputValue dest) {
        super.copyTo(dest);
        // The Address object is shared, not copied, so changing it through a setter changes both
        // values.
        dest.address = address;
    }

    @Override
    public SAddressInputValue clone(String controlId) {
        SAddressInputValue clone = new SAddressInputValue();
        copyTo(clone);
        // The control id is set after copying, so it replaces the one copyTo brought over.
        clone.setControlId(controlId);
        return clone;
    }
}

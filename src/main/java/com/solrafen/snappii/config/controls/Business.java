package com.solrafen.snappii.config.controls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A business found near the user: its name, description and addresses.
 */
public class Business implements Serializable {
    private String name;
    private String description;
    private List addresses = new ArrayList<Address>();

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List getAddresses() {
        return addresses;
    }
}

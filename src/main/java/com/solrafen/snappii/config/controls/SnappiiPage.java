/*
 * A page pairs a title with a list of controls; the title is set only by the two-argument
 * constructor.
 */
package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a form or container: its title and controls.
 */
public class SnappiiPage {
    private String title;
    /**
     * The two-argument constructor and setControls store the given list itself, not a copy.
     */
    private List<Control> controls = new ArrayList<>();

    public SnappiiPage() {
    }

    public SnappiiPage(String title, List<Control> controls) {
        this.title = title;
        this.controls = controls;
    }

    public String getTitle() {
        return title;
    }

    public List<Control> getControls() {
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }
}

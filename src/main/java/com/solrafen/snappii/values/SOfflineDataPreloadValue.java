/*
 * Records two flags for an offline preload button, whether it is checked and whether loading is
 * running, and carries both into clones along with the base value state.
 */
package com.solrafen.snappii.values;

/**
 * The state of an offline data preload button.
 */
public class SOfflineDataPreloadValue extends SValue {
    // the app is in offline mode
    private boolean checked;
    /**
     * Set through its own setter, independently of checked, so both flags can be true at the same
     * time.
     */
    private boolean loadingInProgress;

    public SOfflineDataPreloadValue() {
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        this.loadingInProgress = loadingInProgress;
    }

    protected final void copyTo(SOfflineDataPreloadValue dest) {
        super.copyTo(dest);
        dest.checked = checked;
        dest.loadingInProgress = loadingInProgress;
    }

    @Override
    public SOfflineDataPreloadValue clone(String controlId) {
        SOfflineDataPreloadValue clone = new SOfflineDataPreloadValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }
}

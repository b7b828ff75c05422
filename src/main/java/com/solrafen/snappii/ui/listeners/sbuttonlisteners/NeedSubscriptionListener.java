package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.application.BusMessages;

import org.greenrobot.eventbus.EventBus;

/**
 * The control needs a subscription that isn't bought: the host activity is told (it shows the
 * subscription prompt), and the control's own action doesn't run.
 */
public class NeedSubscriptionListener implements Executor {
    private final String controlId;

    public NeedSubscriptionListener(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void execute() {
        // The post is sticky, so an activity that subscribes after it still gets the message for
        // this control id.
        EventBus.getDefault().postSticky(new BusMessages.NeedIapSubscription(controlId));
    }
}

package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.values.SFormValue;

/**
 * Puts each checked radio input's text into its group's value, which is what the actions send.
 */
class PrepareRadioButtonTask extends PrepareTask {

    PrepareRadioButtonTask(SFormValue formValue) {
        super(formValue);
    }

    @Override
    public void run() {
        // Changes the form value in place, so later actions read the updated group values.
        RadioInputManager.updateGroupsValue(getFormValue());
    }
}

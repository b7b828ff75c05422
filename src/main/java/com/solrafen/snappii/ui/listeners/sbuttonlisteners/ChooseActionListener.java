package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;

import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the added actions in a list dialog and runs the one picked; a single action runs at once.
 */
public class ChooseActionListener implements Executor {

    /**
     * An action of the list: its title is the list entry.
     */
    public interface Action extends Executor {
        String getTitle();
    }

    private final Context context;
    private final List<Action> actions = new ArrayList<>();

    public ChooseActionListener(Context context) {
        this.context = context;
    }

    /**
     * Actions are listed in the order added.
     */
    public void add(Action action) {
        actions.add(action);
    }

    @Override
    public void execute() {
        // With no actions nothing happens.
        if (actions.isEmpty()) {
            return;
        }
        // A single action runs without a dialog.
        if (actions.size() == 1) {
            actions.get(0).execute();
            return;
        }
        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = actions.get(i).getTitle();
        }
        new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> actions.get(which).execute())
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }
}

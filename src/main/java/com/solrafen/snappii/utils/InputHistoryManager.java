/*
 * Keeps, per control id, a newline-joined list of texts in a private preferences file and binds it
 * to the field as a dropdown adapter; adding a text rewrites the list and rebinds, so suggestions
 * update at once.
 */
package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.view.SEditTextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The texts searched with a control before, kept in the app's preferences per control id and
 * offered by its search field as suggestions (newest first).
 */
public class InputHistoryManager {
    private static final String PREFERENCES = "inputHistory";
    private static final String SEPARATOR = "\n";

    private InputHistoryManager() {
    }

    public static void setInputHistory(String controlId, SEditTextView field) {
        field.setAdapter(new ArrayAdapter<>(field.getContext(), android.R.layout.simple_dropdown_item_1line, getHistory(controlId)));
    }

    public static void addInputHistory(String controlId, SEditTextView field) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Adding the new text first, then the saved ones, moves a repeat to the front without a
        // duplicate: saved "b\na" plus "a" gives "a\nb".
        Set<String> history = new LinkedHashSet<>();
        history.add(text);
        history.addAll(getHistory(controlId));
        // apply() writes in the background but updates the in-memory preferences now, so the
        // rebind below reads the new list.
        preferences().edit().putString(controlId, android.text.TextUtils.join(SEPARATOR, history)).apply();
        setInputHistory(controlId, field);
    }

    private static List<String> getHistory(String controlId) {
        String saved = preferences().getString(controlId, "");
        List<String> history = new ArrayList<>();
        // Splitting "" yields one empty string, which the check drops, so no history gives an
        // empty list.
        for (String text : saved.split(SEPARATOR)) {
            if (!text.isEmpty()) {
                history.add(text);
            }
        }
        return history;
    }

    private static SharedPreferences preferences() {
        return SnappiiApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Checks FileDialog's listing, its static pattern match and its folder mode. listed builds a
 * dialog on a temporary folder holding one PDF, one text file and one subfolder, shows it, and
 * reads the entry names back from the alert dialog's list adapter.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The file browser that the PDF form button opens. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

    @Test
    public void theListOffersTheFilesEndingWithTheFilterAndTheFolders() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = Files.createTempDirectory("pdfs").toFile();
        assertTrue(new File(folder, "manual.pdf").createNewFile());
        assertTrue(new File(folder, "notes.txt").createNewFile());
        assertTrue(new File(folder, "reports").mkdir());

        // the PDF form button's filter, and a plain ending as the setter's name has it
        assertEquals(Arrays.asList("..", "manual.pdf", "reports"), listed(activity, folder, "*.pdf"));
        // Both the wildcard pattern and the bare ending keep manual.pdf and drop notes.txt, while
        // the subfolder and the ".." parent entry are always listed.
        assertEquals(Arrays.asList("..", "manual.pdf", "reports"), listed(activity, folder, ".pdf"));

        // '?' is one character and a dot is a dot
        assertTrue(FileDialog.match("a.txt", "?.txt"));
        // '?' needs exactly one character, so an empty part before the dot doesn't match.
        assertFalse(FileDialog.match(".txt", "?.txt"));
        // The dot is literal: "abtxt" has no dot before "txt", so it doesn't match.
        assertFalse(FileDialog.match("abtxt", "*.txt"));

        // the folder mode tells its listeners the folder chosen
        FileDialog folders = new FileDialog(activity, folder);
        folders.setSelectDirectoryOption(true);
        List<File> chosen = new ArrayList<>();
        folders.addDirectoryListener(chosen::add);
        folders.showDialog();
        // In folder mode, the positive button chooses the folder currently shown, which here is
        // the starting folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the looper so any posted listener call has run before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(folder), chosen);
    }

    private static List<String> listed(Activity activity, File folder, String filter) {
        FileDialog dialog = new FileDialog(activity, folder);
        dialog.setFileEndsWith(filter);
        dialog.showDialog();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItem(i).toString());
        }
        // Sorted so the check doesn't depend on the order in which the adapter lists entries.
        Collections.sort(names);
        return names;
    }
}

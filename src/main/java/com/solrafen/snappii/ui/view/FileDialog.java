/*
 * Browses the file system in a list dialog that starts at a given directory, or at external
 * storage if that directory does not exist, and reports a chosen file or directory to registered
 * listeners. showDialog loads a directory's readable entries into fileList and currentPath, then
 * builds and shows the dialog from them, so loading must come first. Picking a directory or ".."
 * closes the dialog and reopens it on that directory; picking a file fires the file listeners. In
 * directory mode only subdirectories are listed and a button reports the current directory.
 * Otherwise files matching the ending filter are listed together with directories.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class FileDialog {
    private final String TAG = getClass().getName();

    /**
     * Both fields are set by loadFileList and read by the dialog's click handlers when a click
     * happens.
     */
    private String[] fileList;
    private File currentPath;
    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<>();
    private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<>();

    private final Activity activity;
    private boolean selectDirectoryOption;
    private String fileEndsWith;

    public FileDialog(Activity activity, File path) {
        this.activity = activity;
        // path must be non-null; only its existence is checked, not whether it is a directory.
        if (!path.exists()) path = Environment.getExternalStorageDirectory();
        startPath = path;
    }

    /**
     * @return file dialog
     */
    public Dialog createFileDialog() {
        // Needs loadFileList to have run first, since the title and items come from currentPath
        // and fileList.
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(currentPath.getPath());
        if (selectDirectoryOption) {
            builder.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Timber.d(currentPath.getPath());
                    // Reports the directory currently shown, not a selected item.
                    fireDirectorySelectedEvent(currentPath);
                }
            });
        }

        builder.setItems(fileList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileChosen = fileList[which];
                File chosenFile = getChosenFile(fileChosen);
                // ".." is listed only when a parent exists, so a null here means the click is
                // ignored.
                if (chosenFile == null) return;
                if (chosenFile.isDirectory()) {
                    // The current dialog is closed before the next opens, so browsing keeps a
                    // single dialog on screen.
                    dialog.cancel();
                    dialog.dismiss();
                    showDialog(chosenFile);
                } else fireFileSelectedEvent(chosenFile);
            }
        });

        // builder.show both creates and shows the dialog.
        dialog = builder.show();
        return dialog;
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListenerList.add(listener);
    }

    public void addDirectoryListener(DirectorySelectedListener listener) {
        dirListenerList.add(listener);
    }

    public void setSelectDirectoryOption(boolean selectDirectoryOption) {
        this.selectDirectoryOption = selectDirectoryOption;
    }

    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(File path) {
        // A null path means the start directory.
        if (path == null) path = startPath;
        loadFileList(path);
        Dialog dialog = createFileDialog();
        dialog.show();
    }

    private void fireFileSelectedEvent(final File file) {
        fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
            @Override
            public void fireEvent(FileSelectedListener listener) {
                listener.fileSelected(file);
            }
        });
    }

    private void fireDirectorySelectedEvent(final File directory) {
        dirListenerList.fireEvent(new ListenerList.FireHandler<DirectorySelectedListener>() {
            @Override
            public void fireEvent(DirectorySelectedListener listener) {
                listener.directorySelected(directory);
            }
        });
    }


    /**
     * Determine if given string matches a pattern with ? meaning a single character
     * and * meaning any number of characters.
     *
     * @param string  String
     * @param pattern Pattern
     * @return is matching
     */
    public static boolean match(final String string, final String pattern) {
        // The pattern is quoted, with '?' as "." and '*' as a lazy ".*?" outside the quotes, so
        // "*.txt" matches "a.txt" but not "abtxt". The whole string must match.
        final String lastpattern = ("\\Q" + pattern + "\\E")
                .replace("?", "\\E.\\Q")
                .replace("*", "\\E.*?\\Q");
        // "?.pdf" matches "a.pdf" but not "ab.pdf", since '?' stands for exactly one character.
        return string.matches(lastpattern);
    }


    private void loadFileList(File path) {
        this.currentPath = path;
        List<String> tempList = new ArrayList<>();
        if (path.exists()) {
            // The root has no parent, so it gets no ".." entry.
            if (path.getParentFile() != null)
                tempList.add(".."); // add parent directory (..) if it is not root
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Unreadable entries are hidden in both modes.
                    if (!sel.canRead()) return false;
                    if (selectDirectoryOption) {
                        return sel.isDirectory();
                    } else {
                        // The filter text is stored lowercased by setFileEndsWith and the name is
                        // lowercased here, so matching ignores case. The name must end with the
                        // filter, a plain ending such as ".pdf" or a pattern such as "*.pdf".
                        boolean endsWith = fileEndsWith == null || match(filename.toLowerCase(), "*" + fileEndsWith);
                        // Directories are kept in file mode too, so the user can still move
                        // through folders.
                        return endsWith || sel.isDirectory();
                    }
                }
            };
            // File.list returns null when the path is not a directory or cannot be read; the list
            // then holds at most "..".
            String[] filesList = path.list(filenameFilter);
            if (filesList != null) {
                Collections.addAll(tempList, filesList);
            }
        }
        // A path that does not exist yields an empty list.
        fileList = tempList.toArray(new String[tempList.size()]);
    }

    private File getChosenFile(String fileChosen) {
        // ".." goes to the parent; any other name is resolved inside the current directory.
        if (fileChosen.equals("..")) return currentPath.getParentFile();
        else return new File(currentPath, fileChosen);
    }

    private final File startPath;

    public void setFileEndsWith(String fileEndsWith) {
        // A null ending removes the filter, so every readable file is listed; ".PDF" is stored as
        // ".pdf" and later matched as "*.pdf".
        this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : fileEndsWith;
    }
}

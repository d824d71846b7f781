package com.zalmevel.app.businesskit.file.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Entry of the file picker: {@code FileManageSelect.create(activity).openFile()} gives the
 * options of one pick.
 */
public class FileManageSelect {

    private final FragmentActivity activity;

    private FileManageSelect(FragmentActivity activity) {
        this.activity = activity;
    }

    public static FileManageSelect create(FragmentActivity activity) {
        return new FileManageSelect(activity);
    }

    /** Picks any files (see the model's options). */
    public FileManageModel openFile() {
        return new FileManageModel(activity);
    }
}

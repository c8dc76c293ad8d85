package com.app.filemanager;

import android.graphics.drawable.Drawable;

import java.io.File;

// A file or folder of the list, with its icon
public class Item extends File {

    private final Drawable icon;

    /**
     * The path is handled by File itself; the icon is stored as passed, null included, and only
     * read back.
     */
    public Item(String path, Drawable icon) {
        super(path);
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }
}

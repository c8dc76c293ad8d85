package com.app.filemanager;

import android.graphics.drawable.Drawable;

import androidx.documentfile.provider.DocumentFile;

// A document (storage access framework) of the list, with its icon
public class DocItem {

    private final DocumentFile file;
    private final Drawable icon;

    public DocItem(DocumentFile file, Drawable icon) {
        this.file = file;
        this.icon = icon;
    }

    public DocumentFile getFile() {
        return file;
    }

    public Drawable getIcon() {
        return icon;
    }
}

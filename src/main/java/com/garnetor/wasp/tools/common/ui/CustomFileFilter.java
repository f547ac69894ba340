package com.garnetor.wasp.tools.common.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with the given extensions.
 */
public class CustomFileFilter extends FileFilter {

    private final String[] extensions;
    private final String description;

    /**
     * @param extensions extensions without the dot, e.g. "policy"
     * @param description text shown in the chooser
     */
    public CustomFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        // Extensions match in any case, so "a.POLICY" passes the "policy" filter.
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}

package com.garnetor.wasp.tools.security.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles closing form event
 */
class JSecuritySettingsWindowAdapter extends WindowAdapter {
    
    /** Reference to main form. */
    private final JSecuritySettings settings;
    
    /** Creates new JSecuritySettingsWindowAdapter */
    JSecuritySettingsWindowAdapter(JSecuritySettings settings) {
        this.settings = settings;
    }

    /**
     * Every window-close request is passed to the main form's exitForm; this adapter does nothing
     * else.
     */
    public void windowClosing(WindowEvent evt) {
        settings.exitForm();
    }    
}

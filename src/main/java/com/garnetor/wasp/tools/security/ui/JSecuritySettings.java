package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.tools.ToolStyle;

/**
 * Security Settings form.
 */
public class JSecuritySettings extends javax.swing.JFrame {

    /** Creates new form JSecuritySettings */
    public JSecuritySettings() {
        setTitle("Security Settings");
        // Closing does nothing by itself; JSecuritySettingsWindowAdapter calls exitForm.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new JSecuritySettingsWindowAdapter(this));
        setSize(400, 300);
    }

    final void exitForm() {
        dispose();
        System.exit(0);
    }

    /** Main method */
    public static void main(String[] args) {
        ToolStyle.setupLookAndFeel();
        new JSecuritySettings().show();
    }
}

package com.garnetor.wasp.tools;

import javax.swing.UIManager;

/**
 * Look and feel shared by the tools.
 */
public class ToolStyle {

    /**
     * Uses the system look and feel; when it can't be set, Swing's default stays.
     */
    public static void setupLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            //Ignore
        }
    }
}

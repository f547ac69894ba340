package com.garnetor.wasp.tools.common.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message and custom dialogs of the tools.
 */
public class JNotifyPane {

    /** Message type of errors; 2, as every other type, shows an information message. */
    public static final int ERROR_MESSAGE = 5;

    /** Option bit of a custom dialog's Cancel button; OK is 8, so 24 shows both. */
    public static final int CANCEL_OPTION = 16;

    /** Result of a custom dialog closed with OK. */
    public static final int OK_SELECTION = 1;

    /**
     * Panel shown by showCustomDialog.
     */
    public interface Custom {

        /**
         * Asked before the dialog closes with the given selection; false keeps it open.
         */
        boolean canClose(int selection);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type == ERROR_MESSAGE ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the custom panel (a component) in a modal dialog with the buttons that options names.
     *
     * @return OK_SELECTION when OK was pressed and the panel agreed, 0 otherwise
     */
    public static int showCustomDialog(Component parent, Custom custom, String title, int options) {
        JOptionPane pane = new JOptionPane(custom, JOptionPane.PLAIN_MESSAGE, (options & CANCEL_OPTION) != 0 ? JOptionPane.OK_CANCEL_OPTION : JOptionPane.DEFAULT_OPTION);
        JDialog dialog = pane.createDialog(parent, title);
        try {
            while (true) {
                dialog.setVisible(true);
                if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
                    return 0;
                }
                if (custom.canClose(OK_SELECTION)) {
                    return OK_SELECTION;
                }
                pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            }
        } finally {
            dialog.dispose();
        }
    }
}

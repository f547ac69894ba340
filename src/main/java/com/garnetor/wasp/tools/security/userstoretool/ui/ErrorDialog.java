/*
 * Shows a modal error message with its details below it in a read-only, wrapping text area of four
 * rows by forty columns, which scrolls when the details are longer.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Error dialog with a message and its details.
 */
public class ErrorDialog {

    public static void showError(String message, String details) {
        JTextArea detailsArea = new JTextArea(details, 4, 40);
        detailsArea.setEditable(false);
        detailsArea.setLineWrap(true);
        JOptionPane.showMessageDialog(null, new Object[] {message, new JScrollPane(detailsArea)}, "PStore Tool Error", JOptionPane.ERROR_MESSAGE);
    }
}

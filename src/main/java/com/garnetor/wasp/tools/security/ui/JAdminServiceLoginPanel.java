/*
 * Builds a four-row form that collects a WASP server URL, an optional username and password, and a
 * security provider choice, and exposes them through getter and setter pairs. The constructor lays
 * out every widget, so the accessors can be used as soon as the panel exists. Getters turn empty
 * text into null and setters turn null into empty text, so callers can treat null as "not entered"
 * in both directions. It is shown as custom dialog content and never vetoes closing, and it hands
 * provider selection and autodetection to the embedded JProviderComboBox.
 */
package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.tools.common.ui.JNotifyPane;

import javax.swing.JPanel;

/**
 * Contains panel with widgets for Admin Service login.
 */
public class JAdminServiceLoginPanel extends JPanel implements JNotifyPane.Custom {

    /** Creates new form JAdminServiceLoginPanel */
    public JAdminServiceLoginPanel() {
        // Every field is assigned here, and each accessor below dereferences those fields, so no
        // accessor may run before this call completes.
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        serverLabel = new javax.swing.JLabel();
        serverTextField = new javax.swing.JTextField();
        userLabel = new javax.swing.JLabel();
        userTextField = new javax.swing.JTextField();
        passLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        providerLabel = new javax.swing.JLabel();
        providerComboBox = new com.garnetor.wasp.tools.security.ui.JProviderComboBox();

        // Labels go in column 0 and inputs in column 1, one row per value: server in row 0, user
        // in row 1, password in row 2 and provider in row 3.
        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        serverLabel.setText("WASP URL: ");
        // These constraints leave gridx and gridy at RELATIVE, so the server label takes the first
        // cell and the server field, added next, lands to its right, forming row 0 without
        // explicit coordinates.
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(serverLabel, gridBagConstraints1);

        serverTextField.setToolTipText("Enter Name of WASP Server running Admin Service.");
        serverTextField.setText("http://localhost:6060/");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        // Horizontal fill with weightx 1.0 gives the input column all extra width, while the
        // labels keep their preferred size.
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        add(serverTextField, gridBagConstraints1);

        userLabel.setText("Username: ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(userLabel, gridBagConstraints1);

        userTextField.setToolTipText("Enter Username or leave blank for no authentication.");
        // Because of this default, a username is sent unless the user clears the field, in which
        // case getUser returns null.
        userTextField.setText("admin");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        add(userTextField, gridBagConstraints1);

        passLabel.setText("Password: ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(passLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        add(passwordField, gridBagConstraints1);

        providerLabel.setText("Provider: ");
        providerLabel.setToolTipText("");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(providerLabel, gridBagConstraints1);

        // A preferred size of 130x25 and a minimum of 126x25 keep the combo box from collapsing
        // when the dialog is narrow.
        providerComboBox.setPreferredSize(new java.awt.Dimension(130, 25));
        providerComboBox.setMinimumSize(new java.awt.Dimension(126, 25));
        providerComboBox.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        add(providerComboBox, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * Returns name of WASP Server running Admin Service entered by user.
     */
    public String getServer() {
        // A cleared field returns null rather than "", which lets a caller stop as soon as it sees
        // no server.
        return serverTextField.getText().length() > 0 ? serverTextField.getText() : null;
    }
    /**
     * Sets server name into dialog.
     */
    public void setServer(String server) {
        // Null is stored as empty text, so setServer(null) followed by getServer() gives null
        // again.
        serverTextField.setText(server != null ? server : "");
    }


    /**
     * Returns username entered by user.
     */
    public  String getUser() {
        return userTextField.getText().length() > 0 ? userTextField.getText() : null;
    }

    /**
     * Sets username into dialog.
     */
   public    void setUser(String user) {
       userTextField.setText(user != null ? user : "");
    }

    /**
     * Returns password entered by user.
     */
    public  String getPass() {
        // An empty password yields null; otherwise a new String is built from the field's
        // characters.
        return (passwordField.getPassword() != null && passwordField.getPassword().length > 0 ? new String(passwordField.getPassword()) : null);
    }


    /**
     * Sets password into dialog.
     */
   public void setPass(String pass) {
        passwordField.setText(pass != null ? pass : "");
    }

    /**
     * Returns information about Security Provider selected by user.
     */
    public String getProvider() {
        // Callers treat a null result as a request to autodetect the provider.
        return providerComboBox.getProvider();
    }


    /**
     * Defines if security provider autodetection is allowed. If allowed, value null will be returned
     * when user selects option for autodetection and application logic should autodetect security provider
     * from security requirements of Admin Service.
     */
    public void setAllowsAutoDetectSecurityProvider(boolean allowsAutoDetect) {
        providerComboBox.setAllowsAutoDetectSecurityProvider(allowsAutoDetect);
    }

    /**
     * Is security provider should be autodetected? This option is indicated if 
     * setAllowsAutoDetectSecurityProvider was set and user also selects this option in dialog.
     */
    public boolean isAutoDetectSecurityProvider() {
        return providerComboBox.isAutoDetectSecurityProvider();
    }

    /**
     * Always true, so the dialog closes for any selection without checking the fields; the caller
     * validates the values after the dialog returns.
     */
    public boolean canClose(int selection) {
        return true;
    }

    /**
     * Widget references, assigned once in initComponents and then read by the accessors.
     */
    private javax.swing.JLabel serverLabel;
    private javax.swing.JTextField serverTextField;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userTextField;
    private javax.swing.JLabel passLabel;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel providerLabel;
    private com.garnetor.wasp.tools.security.ui.JProviderComboBox providerComboBox;
}

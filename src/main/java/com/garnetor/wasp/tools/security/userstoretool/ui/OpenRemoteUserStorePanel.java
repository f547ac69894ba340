/*
 * Builds the form shown inside the remote-open confirm dialog: four GridBagLayout rows for URL,
 * username, password and provider. The caller reads the entered values through the getters after
 * the dialog returns. The provider list comes from SecurityModuleHelper with an auto-detect entry
 * always placed first. getProvider turns that first entry into null.
 */
package com.garnetor.wasp.tools.security.userstoretool.ui;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.garnetor.wasp.tools.security.ui.SecurityModuleHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel with components for remote user store selection.
 */
public class OpenRemoteUserStorePanel extends JPanel {

    private JLabel urlLabel;
    private JTextField urlTextField;
    private JLabel usernameLabel;
    private JTextField usernameTextField;
    private JLabel passwordLabel;
    private JPasswordField passwordTextField;
    private JLabel providerLabel;
    private JComboBox providerComboBox;

    /**
     * Always the first provider entry; selecting it makes getProvider return null.
     */
    private static final String AUTO_DETECT_SEC_PROVIDER_TEXT = "<auto detect>";

    public OpenRemoteUserStorePanel() {
        initComps();
    }

    private void initComps() {
        setLayout(new GridBagLayout());

        GridBagConstraints c;

        // WASP URL

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        urlLabel = new JLabel("WASP URL: ");
        add(urlLabel, c);

        urlTextField = new JTextField("http://localhost:6060");
        // Each row pairs a west-anchored label in a default cell with a field that ends the row
        // (REMAINDER) and takes all spare width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(urlTextField, c);

        // Username

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        usernameLabel = new JLabel("Username: ");
        add(usernameLabel, c);

        usernameTextField = new JTextField("admin");
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(usernameTextField, c);

        // Password

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        passwordLabel = new JLabel("Password: ");
        add(passwordLabel, c);

        // The password field starts empty, while URL and username come prefilled with local
        // defaults.
        passwordTextField = new JPasswordField("");
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(passwordTextField, c);

        // Provider

        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        providerLabel = new JLabel("Provider: ");
        add(providerLabel, c);

        // The model is filled once, when the panel is built, so providers configured later appear
        // only in a new panel.
        providerComboBox = new JComboBox(new ProvidersModel());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(providerComboBox, c);
    }

    // Providers model

    static class ProvidersModel extends AbstractListModel implements ComboBoxModel {

        private String[] providerNames;
        private Object selectedProvider;

        public ProvidersModel() {
            initProviders();
            // Safe because initProviders always creates at least the auto-detect entry, which
            // becomes the default selection.
            selectedProvider = providerNames[0];
        }

        private void initProviders() {
            SecurityModuleHelper securityModuleHelper = new SecurityModuleHelper();
            // The helper is pointed at the current security module configuration before providers
            // are read from it.
            securityModuleHelper.setCurrentSecurityModuleConfig();
            SecurityModuleConfig.SecurityProvider[] providers = securityModuleHelper.getSecurityProviders();
            // A null or empty provider array yields a one-entry list holding just the auto-detect
            // text.
            if (providers == null || providers.length == 0) {
                providerNames = new String[1];
                providerNames[0] = AUTO_DETECT_SEC_PROVIDER_TEXT;
            } else {
                // Names are shifted by one behind the auto-detect entry; for providers A and B the
                // list is ["<auto detect>", "A", "B"], size 3.
                providerNames = new String[providers.length + 1];
                providerNames[0] = AUTO_DETECT_SEC_PROVIDER_TEXT;
                for (int i = 0; i < providers.length; i++) {
                    providerNames[i+1] = providers[i].getProviderName();
                }
            }
        }

        public int getSize() {
            return providerNames.length;
        }

        public Object getElementAt(int index) {
            return providerNames[index];
        }

        public void setSelectedItem(Object selectedItem) {
            // Stores whatever the combo box passes in; the names array itself never changes after
            // construction.
            selectedProvider = selectedItem;
        }

        public Object getSelectedItem() {
            return selectedProvider;
        }
    }

    // Getters

    public String getURL() {
        return urlTextField.getText();
    }

    public String getUsername() {
        return usernameTextField.getText();
    }

    public String getPassword() {
        return passwordTextField.getText();
    }

    public String getProvider() {
        // Index 0 is the auto-detect entry, reported as null to mean no explicit provider; any
        // other choice returns that provider's name.
        if (providerComboBox.getSelectedIndex() == 0) {
            return null;
        } else {
            return providerComboBox.getSelectedItem().toString();
        }
    }
}

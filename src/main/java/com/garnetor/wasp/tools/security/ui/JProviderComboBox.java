package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.config.SecurityModuleConfig;

import javax.swing.JComboBox;

/**
 * Combo box with the security providers of the current security module configuration.
 */
public class JProviderComboBox extends JComboBox {

    /**
     * First entry while autodetection is allowed.
     */
    static final String AUTO_DETECT_SEC_PROVIDER_TEXT = "<auto detect>";

    public JProviderComboBox() {
        SecurityModuleHelper securityModuleHelper = new SecurityModuleHelper();
        securityModuleHelper.setCurrentSecurityModuleConfig();
        SecurityModuleConfig.SecurityProvider[] providers = securityModuleHelper.getSecurityProviders();
        for (int i = 0; providers != null && i < providers.length; i++) {
            addItem(providers[i].getProviderName());
        }
    }

    /**
     * Adds or removes the autodetection entry; adding it also selects it.
     */
    public void setAllowsAutoDetectSecurityProvider(boolean allowsAutoDetect) {
        boolean present = getItemCount() > 0 && AUTO_DETECT_SEC_PROVIDER_TEXT.equals(getItemAt(0));
        if (allowsAutoDetect && !present) {
            insertItemAt(AUTO_DETECT_SEC_PROVIDER_TEXT, 0);
            setSelectedIndex(0);
        } else if (!allowsAutoDetect && present) {
            removeItemAt(0);
        }
    }

    public boolean isAutoDetectSecurityProvider() {
        return AUTO_DETECT_SEC_PROVIDER_TEXT.equals(getSelectedItem());
    }

    /**
     * Returns the selected provider name, or null for autodetection or an empty list.
     */
    public String getProvider() {
        return isAutoDetectSecurityProvider() ? null : (String) getSelectedItem();
    }
}

package com.garnetor.wasp.tools.security.ui;

import com.garnetor.wasp.config.SecurityModuleConfig;

/**
 * Gives the tools the security providers of a security module configuration.
 */
public class SecurityModuleHelper {

    private SecurityModuleConfig config;

    /**
     * Takes the configuration the runtime currently uses.
     */
    public void setCurrentSecurityModuleConfig() {
        config = SecurityModuleConfig.getCurrentConfig();
    }

    /**
     * Returns the providers of the configuration, or null when none was set.
     */
    public SecurityModuleConfig.SecurityProvider[] getSecurityProviders() {
        return config != null ? config.getSecurityProviders() : null;
    }
}

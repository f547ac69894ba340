/*
 * Stand-in for the admin server's client runtime: the security module configuration. The current
 * one lists the providers that the stand-in client can use: HttpBasic.
 */
package com.garnetor.wasp.config;

public class SecurityModuleConfig {

    public static class SecurityProvider {

        private final String providerName;

        public SecurityProvider(String providerName) {
            this.providerName = providerName;
        }

        public String getProviderName() {
            return providerName;
        }
    }

    private static final SecurityModuleConfig CURRENT = new SecurityModuleConfig(new SecurityProvider[] {
        new SecurityProvider("HttpBasic")
    });

    private final SecurityProvider[] securityProviders;

    private SecurityModuleConfig(SecurityProvider[] securityProviders) {
        this.securityProviders = securityProviders;
    }

    /** Returns the configuration the runtime currently uses. */
    public static SecurityModuleConfig getCurrentConfig() {
        return CURRENT;
    }

    public SecurityProvider[] getSecurityProviders() {
        return (SecurityProvider[]) securityProviders.clone();
    }
}

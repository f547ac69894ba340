/*
 * Stand-in for the admin server's client runtime: its version and copyright texts.
 */
package org.systinet.wasp;

public class Version {

    public static String getVersionDescription() {
        return "Admin server client runtime (stand-in), version 1.0";
    }

    public static String getCopyright() {
        return "Copyright (c) the security tools' authors.";
    }
}

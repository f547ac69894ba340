package com.garnetor.wasp.tools.security.userstoretool;

/**
 * Services the PStore tool's frames share.
 */
public class MainTool {

    private static final PStoreProvider pStoreProvider = new PStoreProvider();

    public static PStoreProvider getPStoreProvider() {
        return pStoreProvider;
    }
}

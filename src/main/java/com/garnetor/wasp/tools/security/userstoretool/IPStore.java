package com.garnetor.wasp.tools.security.userstoretool;

/**
 * Protected store: a key store of certificates and a user store.
 */
public interface IPStore {

    PStore.KeyStore getKeyStore();

    PStore.UserStore getUserStore();
}

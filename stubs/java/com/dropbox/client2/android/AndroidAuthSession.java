/*
 * Stand-in for the Dropbox v1 SDK's AndroidAuthSession (a sign-in service, not served). Sign-in
 * is plain: starting it succeeds at once, and finishing it hands out a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AccessType;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;
    private boolean authenticationStarted;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        // The app key pair is ignored; the SDK signs its requests with it.
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        authenticationStarted = true;
    }

    public boolean authenticationSucceeded() {
        return authenticationStarted;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!authenticationStarted) {
            throw new IllegalStateException("no sign-in was started");
        }
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        return accessTokenPair.key;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void unlink() {
        accessTokenPair = null;
    }
}

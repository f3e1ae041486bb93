package com.ralrolor.mobihelp.service;

/** A Mobihelp error: the desk refused the app (see MobihelpError). */
public class MobihelpException extends Exception {
    private final MobihelpError error;

    public MobihelpException(MobihelpError error) {
        // error must not be null; its message becomes the exception's.
        super(error.getMessage());
        this.error = error;
    }

    public MobihelpError getError() {
        return error;
    }
}

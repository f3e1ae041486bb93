package com.ralrolor.mobihelp.service.request;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.MobihelpSettings;

/** Mobihelp's action factory: the action that carries out a request. */
public class RequestActionFactory {
    public static RequestAction create(Context context, Intent intent, ServiceRequest request, MobihelpSettings settings) {
        // Every request gets the same action class, and execute() switches on the type.
        return new RequestAction(context, request);
    }
}

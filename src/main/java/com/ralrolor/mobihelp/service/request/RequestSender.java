package com.ralrolor.mobihelp.service.request;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.MobihelpService;

/** Mobihelp's request sender: hands the request to MobihelpService. */
public class RequestSender {
    public static void send(Context context, ServiceRequest request) {
        // The extra's key must match what MobihelpService reads; the request travels as a parcel.
        context.startService(new Intent(context, MobihelpService.class).putExtra("MobihelpServiceRequest", request));
    }
}

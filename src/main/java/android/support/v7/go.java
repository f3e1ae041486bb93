package android.support.v7;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.request.ServiceRequest;

/** Mobihelp's action factory: the action that carries out a request. */
public class go {
    public static gj a(Context context, Intent intent, ServiceRequest request, gd settings) {
        return new gj(context, request);
    }
}

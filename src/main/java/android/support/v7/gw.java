package android.support.v7;

import android.content.Context;
import android.content.Intent;

import com.ralrolor.mobihelp.service.MobihelpService;
import com.ralrolor.mobihelp.service.request.ServiceRequest;

/** Mobihelp's request sender: hands the request to MobihelpService. */
public class gw {
    public static void a(Context context, ServiceRequest request) {
        context.startService(new Intent(context, MobihelpService.class).putExtra("MobihelpServiceRequest", request));
    }
}

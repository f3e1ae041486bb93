package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.Intent;
import com.ralrolor.mobihelp.R;
import android.support.v7.fj;
import android.support.v7.fs;
import android.support.v7.ft;
import android.support.v7.gd;
import android.support.v7.gf;
import android.support.v7.gj;
import android.support.v7.go;
import android.util.Log;

import com.ralrolor.mobihelp.service.request.ServiceRequest;

/**
 * IntentService that processes ServiceRequests passed as intent extras.
 */
public class MobihelpService extends IntentService {

  /**
   * Set by requestStop() but not read anywhere in this class.
   */
  private static boolean stopRequested = false;
  private gd settings;
  
  public MobihelpService() {
    super("MobihelpService");
  }
  
  public static void requestStop() {
    stopRequested = true;
  }
  
  private void handleRequestFailure(final ServiceRequest request) {

  }

  @Override
  public void onCreate() {
    super.onCreate();
    
    // Restore the previously stored values into the shared fj instance.
    settings = new gd(this);

    // The other values are only restored when settings.h() is non-empty; g() is copied only when
    // it is non-empty too.
    if (!settings.h().isEmpty()) {
      fj sharedInstance = fj.INSTANCE;
      sharedInstance.c(settings.h());
      sharedInstance.d(settings.i());
      sharedInstance.a(settings.f());
    
      if (!settings.g().isEmpty()) {
        sharedInstance.b(settings.g());
      }
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy(); 
  } 
  
  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      ServiceRequest request = intent
          .getParcelableExtra("MobihelpServiceRequest");
      // Intents without a request are dropped silently.
      if (request == null){
        return;
      }

      try {
        
        /** Retrieve the request specific action to perform */  
        gj actionWrapper = go.a(this,
            intent, request, settings);
       
        if (actionWrapper != null) {
            actionWrapper.a();
            actionWrapper.a(intent);
            
        }
      } catch (RequestException requestException) {
        handleRequestFailure(request);
      } catch (gf mobihelpException) {
    	// Suspension and deletion are persisted in settings so later launches can react; every gf
    	// case, including unlisted codes, then triggers the disabled-section notice below.
    	if(mobihelpException.a() == ft.ACCOUNT_SUSPENDED) {
    		settings.c(true);
    		Log.w("MOBIHELP", ft.ACCOUNT_SUSPENDED.a());
    	} else if(mobihelpException.a() == ft.APP_DELETED) {
    		settings.b(true);
    		Log.w("MOBIHELP", ft.APP_DELETED.a());
    	}  else if(mobihelpException.a() == ft.INVALID_APP_CREDENTIALS) {
    		Log.w("MOBIHELP", ft.INVALID_APP_CREDENTIALS.a());
    	} 
        fs.a(this, "com.ralrolor.mobihelp.actions.AccountSuspensionResponseAction", R.string.mobihelp_error_support_section_disabled);
    	Log.e("MOBIHELP", "Mobihelp App is invalid : ", mobihelpException);
      }
    }catch (Exception exception) {
      Log.e("MOBIHELP", "Unhandled Exception processing Request", exception);
    }
  }
}

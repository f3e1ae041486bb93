package com.ralrolor.mobihelp.service;

import android.app.IntentService;
import android.content.Intent;
import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.MobihelpSettings;
import com.ralrolor.mobihelp.R;
import android.util.Log;

import com.ralrolor.mobihelp.service.request.RequestAction;
import com.ralrolor.mobihelp.service.request.RequestActionFactory;
import com.ralrolor.mobihelp.service.request.ServiceRequest;

/**
 * IntentService that processes ServiceRequests passed as intent extras.
 */
public class MobihelpService extends IntentService {

  /**
   * Set by requestStop() but not read anywhere in this class.
   */
  private static boolean stopRequested = false;
  private MobihelpSettings settings;
  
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
    
    // Restore the previously stored values into the shared MobihelpConfig instance.
    settings = new MobihelpSettings(this);

    // The other values are only restored when settings.getDomain() is non-empty; getUserEmail() is
    // copied only when it is non-empty too.
    if (!settings.getDomain().isEmpty()) {
      MobihelpConfig sharedInstance = MobihelpConfig.INSTANCE;
      sharedInstance.setDomain(settings.getDomain());
      sharedInstance.setAppId(settings.getAppId());
      sharedInstance.setAppSecret(settings.getAppSecret());
    
      if (!settings.getUserEmail().isEmpty()) {
        sharedInstance.setEmail(settings.getUserEmail());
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
        RequestAction actionWrapper = RequestActionFactory.create(this,
            intent, request, settings);
       
        if (actionWrapper != null) {
            actionWrapper.execute();
            actionWrapper.broadcastDone(intent);
            
        }
      } catch (RequestException requestException) {
        handleRequestFailure(request);
      } catch (MobihelpException mobihelpException) {
    	// Suspension and deletion are persisted in settings so later launches can react; every MobihelpException
    	// case, including unlisted codes, then triggers the disabled-section notice below.
    	if(mobihelpException.getError() == MobihelpError.ACCOUNT_SUSPENDED) {
    		settings.setAccountSuspended(true);
    		Log.w("MOBIHELP", MobihelpError.ACCOUNT_SUSPENDED.getMessage());
    	} else if(mobihelpException.getError() == MobihelpError.APP_DELETED) {
    		settings.setAppDeleted(true);
    		Log.w("MOBIHELP", MobihelpError.APP_DELETED.getMessage());
    	}  else if(mobihelpException.getError() == MobihelpError.INVALID_APP_CREDENTIALS) {
    		Log.w("MOBIHELP", MobihelpError.INVALID_APP_CREDENTIALS.getMessage());
    	} 
        Notifier.show(this, "com.ralrolor.mobihelp.actions.AccountSuspensionResponseAction", R.string.mobihelp_error_support_section_disabled);
    	Log.e("MOBIHELP", "Mobihelp App is invalid : ", mobihelpException);
      }
    }catch (Exception exception) {
      Log.e("MOBIHELP", "Unhandled Exception processing Request", exception);
    }
  }
}

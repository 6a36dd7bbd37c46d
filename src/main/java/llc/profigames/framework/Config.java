/*
 * Groups constants shared across the app: a broadcast intent action string, two distinct integer
 * request codes and two different settings key strings.
 */
package llc.profigames.framework;

public interface Config {

    interface IntentAction {
        String GCM_REGISTRATION_COMPLETE = "llc.profigames.framework.gcm.REGISTRATION_COMPLETE";
    }

    interface IntentRequestCodes {
        int IMAGEPICK_CAMERA = 30;
        int IMAGEPICK_LIBRARY = 40;
    }

    String SAVED_PAYMENTS_SETTINGS_KEY_OLD = "SAVED_PAYMENTS";
    String SAVED_PAYMENTS_SETTINGS_KEY_NEW = "SAVED_PAYMENTS_NEW";
}

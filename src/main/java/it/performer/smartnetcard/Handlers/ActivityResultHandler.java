/*
 * Holds the integer request codes that activities use to tell their results apart. Codes are
 * grouped by hundreds (1xx, 2xx, 3xx), and Facebook uses a separate value.
 */
package it.performer.smartnetcard.Handlers;

public class ActivityResultHandler {

    public final static int ActivityTabBarResult = 100;
    public final static int ActivitySettingsResult = 101;
    public final static int ActivityCittaRifResult = 102;
    public final static int ActivityTutorialResult = 103;

    public final static int ActivityRegistrationResult = 201;
    public final static int ActivityRegistrationAmicoResult = 202;
    public final static int ActivityLoginResult = 203;
    public final static int ActivityCardCaricaPuntiResult = 204;
    public final static int ActivityAccountResult = 205;
    public final static int ActivityValidationResult = 206;

    public final static int ActivityFacebookResult = 64206;

    public final static int ActivityCardZBarScannerResult = 301;
    public final static int ActivityCardZBarScannerCameraPermision = 302;
}

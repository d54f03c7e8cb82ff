package com.app.beldevio.privacy;

/**
 * The type of ScreenAboutUsCommon's preferences field, which the screen does not use yet.
 */
public class SharedPreferenceManagerForPrivacy {
}

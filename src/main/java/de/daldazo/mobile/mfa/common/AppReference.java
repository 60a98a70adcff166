/*
 * Application subclass whose static fields hold the current context, brand, login flag and
 * username for any code in the process. onCreate records the Application instance, while the
 * context is set separately through setAppContext; showToast uses that stored context, so
 * setAppContext must have run first. Brand is kept as an enum and mapped to and from integer
 * codes, where 1 is AUDI and every other code is VW.
 */
package de.daldazo.mobile.mfa.common;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * Process-wide static state: app context, brand, login flag and user name.
 */
public class AppReference extends Application {
    private static Context appContext = null;
    public static Brand brand;
    public static boolean loggedIn = false;
    private static String username;
    public static AppReference instance;


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Any code other than 1, for example 0 or 2, maps to VW.
     */
    public static void setBrand(int brand) {
        switch (brand) {
            case 1:
                AppReference.brand = Brand.AUDI;
                break;
            default:
                AppReference.brand = Brand.VW;
        }
    }

    public static void setAppContext(Context appContext) {
        AppReference.appContext = appContext;
    }

    public static void setUsername(String username) {
        AppReference.username = username;
    }

    public static String getUsername() {
        return username;
    }

    public static void showToast(String message) {
        Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Brand getBrand() {
        return brand;
    }

    public static int toBrandCode(Brand brand) {
        int brandCode = 0;
        switch (brand) {
            case AUDI:
                brandCode = 1;
                break;
        }

        return brandCode;
    }

    /**
     * Same mapping as toBrandCode, applied to the static field: VW gives 0, AUDI gives 1. setBrand
     * must have run first, because switching on a null enum throws NullPointerException.
     */
    public static int getBrandCode() {
        int brandCode = 0;
        switch (brand) {
            case AUDI:
                brandCode = 1;
                break;
        }

        return brandCode;
    }
}

/*
 * Two empty shadow classes whose @Implements annotations bind to TabHost and TabSpec without any
 * @Implementation methods, so Robolectric runs the framework's real methods for both.
 */
package de.daldazo.mobile.mfa;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost and TabSpec run under Robolectric in place of its shadows, which
 * only pretend to hold tabs (the tab screens and the FragmentTabHost stand-in need real ones).
 * Registered in robolectric.properties.
 */
public class RealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

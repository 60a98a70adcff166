/*
 * Gives the floating action button a circular outline for shadow and clipping, sized from the
 * fab_size dimension rather than from the view's own bounds.
 */
package de.daldazo.mobile.mfa.common;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import de.daldazo.mobile.mfa.R;

class CircleOutlineProvider extends ViewOutlineProvider {

    final FloatingActionButton button;

    CircleOutlineProvider(FloatingActionButton button){
        this.button = button;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getOutline(final View view, final Outline outline) {
        int fabSize = button.getResources().getDimensionPixelSize(R.dimen.fab_size);
        // Insets the oval by one pixel on each side: for a fab_size of 56 px it spans 1 to 55.
        outline.setOval(1, 1, fabSize - 1, fabSize - 1);
    }
}

/*
 * Gives the button an oval outline, inset by one pixel, from the small_fab_size dimension rather
 * than the view's measured size.
 */
package de.daldazo.mobile.mfa.common;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import de.daldazo.mobile.mfa.R;

class OvalOutlineProvider extends ViewOutlineProvider {
    final SmallFloatingActionButton button;

    OvalOutlineProvider(SmallFloatingActionButton button) {
        this.button = button;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(View view, Outline outline) {
        int size = button.getResources().getDimensionPixelSize(
                R.dimen.small_fab_size);

        // For a size of 40 px, the oval spans 1,1 to 39,39.
        outline.setOval(1, 1, size - 1, size - 1);
    }
}

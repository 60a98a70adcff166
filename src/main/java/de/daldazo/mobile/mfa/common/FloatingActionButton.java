/*
 * Round image button that paints its own filled circle and centers its drawable inside it. Each
 * constructor runs init, which on Lollipop and newer sets a circular outline, a ripple background,
 * a press animator and elevation, and on older versions uses a shadow drawable and a 50 dp
 * diameter. The pixel diameter and both colors are static, computed by the first instance and
 * shared by all later ones. onSizeChanged centers a circle of that diameter in the view, and
 * onDraw fills it and then draws the icon at its intrinsic size.
 */
package de.daldazo.mobile.mfa.common;

import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import de.daldazo.mobile.mfa.R;

@SuppressWarnings("ALL")
public class FloatingActionButton extends ImageButton {

    /**
     * Static, and rewritten to 50 on pre-Lollipop devices before circleSize is first computed, so
     * the new value matters only for that first computation.
     */
    private static float defaultSize = 56f; // diameter in dp
    private static float circleSize;
    private RectF bounds;
    private Paint paint;
    private static int fillColor;
    private static int iconColor;

    public FloatingActionButton(final Context context) {
        super(context);
        init(context);
    }

    public FloatingActionButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatingActionButton(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setFocusable(true);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new CircleOutlineProvider(this));
            setClipToOutline(true);
            setBackgroundResource(R.drawable.ripple);
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.fab_anim));
            setElevation(4);
        } else { // The legacy shadow
            defaultSize = 50f;
            setBackground(getResources().getDrawable(R.drawable.shadow_for_fab));
        }

        // take only once and not in static block to have access to Resources
        if (circleSize == 0f) {
            // densityDpi / 160 converts dp to pixels: at 480 dpi, 56 dp becomes 3 * 56 = 168 px;
            // on a legacy device at 240 dpi, 50 dp becomes 75 px.
            circleSize = getResources().getDisplayMetrics().densityDpi / 160f * defaultSize;
            fillColor = getResources().getColor(R.color.vwag_action_button);
            iconColor = getResources().getColor(R.color.vwag_white);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18f);

        // The minimum size comes from CircleToggleRenderer, not from this button's circleSize.
        setMinimumWidth((int)CircleToggleRenderer.minimumSize);
        setMinimumHeight((int)CircleToggleRenderer.minimumSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(fillColor);
        // bounds is created in onSizeChanged, which the framework calls during layout before the
        // first draw.
        canvas.drawOval(bounds, paint);

        paint.setColor(iconColor);
        Drawable d = getDrawable();
        if (d != null) {
            // Centers the icon: on a 168 px canvas with a 48 px icon, ww = (168 - 48) / 2 = 60, so
            // the icon spans 60 to 108.
            int ww = (canvas.getWidth() - d.getIntrinsicWidth()) / 2;
            int dw = d.getIntrinsicWidth();
            int hh = (canvas.getHeight() - d.getIntrinsicHeight()) / 2;
            int dh = d.getIntrinsicHeight();
            d.setBounds(ww, hh, ww + dw, hh + dh);
            d.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = (w - circleSize) / 2.0f;
        float cy = (h - circleSize) / 2.0f;
        // The oval is inset by 1 px on each side: with w = 200 and circleSize 168, cx = 16, so the
        // oval spans 17 to 183.
        bounds = new RectF(cx + 1f, cy + 1f, cx + circleSize - 1f, cy + circleSize - 1f);
    }
}

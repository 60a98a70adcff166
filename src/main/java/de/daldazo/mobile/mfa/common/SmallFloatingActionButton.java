/*
 * Smaller round image button that paints a filled circle and centers its drawable inside it. init
 * sets an oval outline, a ripple, a press animator and elevation on Lollipop and newer, or a
 * shadow drawable on older versions; the diameter is 40 dp in both cases. The pixel diameter and
 * both colors are static, taken from the first instance for all later ones, and kept apart from
 * FloatingActionButton's. onSizeChanged centers the circle, and onDraw fills it and then draws the
 * icon at its intrinsic size.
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
public class SmallFloatingActionButton extends ImageButton {

  private static float defaultSize = 40f; // diameter in dp
  private static float circleSize;
  private RectF bounds;
  private Paint paint;
  private static int fillColor;
  private static int iconColor;

  public SmallFloatingActionButton(final Context context) {
    super(context);
    init(context);
  }

  public SmallFloatingActionButton(final Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SmallFloatingActionButton(final Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SmallFloatingActionButton(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    setFocusable(true);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void init(final Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setOutlineProvider(new OvalOutlineProvider(this));
      setClipToOutline(true);
      setBackgroundResource(R.drawable.ripple);
      setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, R.animator.fab_anim));
      setElevation(4);
    } else { // The legacy shadow
      defaultSize = 40f;
      setBackground(getResources().getDrawable(R.drawable.shadow_for_fab));
    }

    // take only once and not in static block to have access to Resources
    if (circleSize == 0f) {
      // densityDpi / 160 converts dp to pixels: at 320 dpi, 320 / 160 * 40 = 80 px.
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
    // bounds is created in onSizeChanged, which runs during layout before the first draw.
    canvas.drawOval(bounds, paint);

    paint.setColor(iconColor);
    Drawable d = getDrawable();
    if (d != null) {
      // With an 80 px canvas and a 24 px icon, ww = (80 - 24) / 2 = 28, so the icon spans 28 to
      // 52.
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
    // The oval is inset by 1 px on each side: w = 100 and circleSize 80 give cx = 10 and an oval
    // from 11 to 89.
    bounds = new RectF(cx + 1f, cy + 1f, cx + circleSize - 1f, cy + circleSize - 1f);
  }
}

/*
 * Check box whose drawing is handed to a CircleToggleRenderer: onDraw calls drawToggle in place of
 * the standard drawing, and onSizeChanged passes each new size to updateBounds. Every constructor
 * creates the renderer and sets the minimum size from CircleToggleRenderer.minimumSize.
 */
package de.daldazo.mobile.mfa.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

@SuppressWarnings("ALL")
public class RingCheckBox extends CheckBox {

  private CircleToggleRenderer ring;

  public RingCheckBox(final Context context) {
      super(context);
      initRing();
  }
  public RingCheckBox(final Context context, AttributeSet attrs) {
      super(context, attrs);
      initRing();
  }

  public RingCheckBox(final Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initRing();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RingCheckBox(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
      super(context, attrs, defStyle, defStyleRes);
      setFocusable(true);
      initRing();
  }

  private void initRing() {
      ring = new CircleToggleRenderer(getResources());
      setMinWidth((int)CircleToggleRenderer.minimumSize);
      setMinHeight((int)CircleToggleRenderer.minimumSize);
  }

  @Override
  public void onDraw(Canvas canvas) {
      // super.onDraw is not called, so the view shows only what the renderer draws.
      ring.drawToggle(this, canvas);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      ring.updateBounds(w, h);
  }
}

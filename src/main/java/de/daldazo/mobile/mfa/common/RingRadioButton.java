/*
 * Radio button drawn by a CircleToggleRenderer in place of the standard drawing. Every constructor
 * creates the renderer and sets the minimum size from CircleToggleRenderer.minimumSize;
 * onSizeChanged hands new sizes to updateBounds, and onDraw calls drawToggle.
 */
package de.daldazo.mobile.mfa.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * From RadioButton class, only methods:<br>
 * + onDraw()<br>
 * + onSizeChanged()<br>
 */
@SuppressWarnings("ALL")
public class RingRadioButton extends RadioButton {

  private CircleToggleRenderer ring;

  public RingRadioButton(Context context) {
    // Passes null attributes to the two-argument constructor, so initRing still runs once.
    this(context, null);
  }

  public RingRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initRing();
  }

  public RingRadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initRing();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RingRadioButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    // Unlike RingCheckBox, this constructor does not call setFocusable.
    super(context, attrs, defStyle, defStyleRes);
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

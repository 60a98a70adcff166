package de.daldazo.mobile.mfa.common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import de.daldazo.mobile.mfa.R;

/**
 * Zeichnet einen CompoundButton als runden Umschaltknopf
 */
public class CircleToggleRenderer {
	private final int greyColor;
	private final int petrolColor;
	private final int whiteColor;

	private RectF bounds;

	/**
	 * This is static, computed once as 48 dp from the first instance's density (3.0 gives 144 px),
	 * and shared by all instances.
	 */
	public static float minimumSize = 0;
	private final Paint paint;

	public CircleToggleRenderer(Resources resources) {
		if (minimumSize == 0) {
			minimumSize = 48 * resources.getDisplayMetrics().density;
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// This is a fixed 36 px, independent of screen density.
		paint.setTextSize(18 * 2);

		greyColor = resources.getColor(R.color.vwag_grey);
		petrolColor = resources.getColor(R.color.vwag_petrol_60);
		whiteColor = resources.getColor(R.color.vwag_white);
	}

	public void updateBounds(int measuredWidth, int measuredHeight) {
		// Centres a minimumSize square in the view, e.g. width 200 and size 144 give a left edge
		// of 28. The 1 px inset keeps a 2 px stroke inside the square.
		float l = (measuredWidth - minimumSize) / 2;
		float t = (measuredHeight - minimumSize) / 2;

		bounds = new RectF(l + 1, t + 1, l + minimumSize - 1, t + minimumSize
				- 1);
	}

	/**
	 * updateBounds must be called first, because bounds is null until then.
	 */
	public void drawToggle(CompoundButton view, Canvas canvas) {
		// Draw a filled circle if the button is checked (text is then drawn
		// white), otherwise a grey outline.
		if (view.isChecked()) {
			paint.setColor(petrolColor);
			canvas.drawOval(bounds, paint);

			paint.setColor(whiteColor);
		} else {
			paint.setColor(greyColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			canvas.drawOval(bounds, paint);

			// Restores FILL so that the text and the next checked oval are drawn filled.
			paint.setStrokeWidth(1.0f);
			paint.setStyle(Paint.Style.FILL);
		}

		// Draw the text centered
		if (view.getText() != null && view.getText().length() > 0) {
			paint.setFakeBoldText(true);

			// The ascent is negative, so the baseline lies below the centre. For example, height
			// 144 and ascent -34 give 178 / 2.15 ≈ 82.8.
			canvas.drawText(view.getText().toString(), view.getWidth() / 2,
					(float) ((view.getHeight() - paint.ascent()) / 2.15),
					paint);
		}

		// Bottom compound drawable when checked, top one otherwise
		int index = view.isChecked() ? 3 : 1;

		// Draw the icon for the button in the center of the canvas
		Drawable icon = view.getCompoundDrawables()[index];
		if (icon != null) {
			// The icon is centred on the canvas, not on bounds.
			int l = (canvas.getWidth() - icon.getIntrinsicWidth()) / 2;
			int t = (canvas.getHeight() - icon.getIntrinsicHeight()) / 2;

			icon.setBounds(l, t, l + icon.getIntrinsicWidth(), t
					+ icon.getIntrinsicHeight());
			icon.draw(canvas);
		}
	}
}

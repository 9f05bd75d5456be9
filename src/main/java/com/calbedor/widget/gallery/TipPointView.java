/*
 * Draws pointCount circles in a centred row. setPointCount redraws at once, while setCurrentPoint
 * only stores the index, so the new selection appears on the next redraw.
 */
package com.calbedor.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a gallery, one per item; the current item's dot is drawn selected.
 */
public class TipPointView extends View {
	private int pointCount = 0;
	private int currentPoint = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointCount(int count) {
		pointCount = count;
		// A selected index beyond the new count resets to the first dot.
		if (currentPoint >= count) {
			currentPoint = 0;
		}
		invalidate();
	}

	public void setCurrentPoint(int point) {
		currentPoint = point;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointCount <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// The radius is 4dp, capped at half the view height, and centres are four radii apart. For
		// example, density 2 in a 20px-high view gives radius min(10, 8) = 8 and spacing 32.
		float radius = Math.min(getHeight() / 2f, 4 * density);
		float space = radius * 4;
		// The row is centred in the view.
		float x = (getWidth() - space * (pointCount - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < pointCount; i++) {
			paint.setColor(i == currentPoint ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * space, y, radius, paint);
		}
	}
}

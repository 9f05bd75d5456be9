/*
 * Draws a three-row time picker: an hour wheel (0–23) on the left half, a minute wheel (0–59) on
 * the right, and the middle row on white. A drag adds its vertical movement to offset. Each time
 * offset passes half a row, it is folded back by one row and the touched wheel steps by one,
 * wrapping, and the listener gets both values. onDraw shifts only the touched wheel by what is
 * left of offset, and an up or cancel zeroes it so the wheels rest on whole rows.
 */
package com.calvivio.newradio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 时间选择：an hour wheel (0-23) and a minute wheel (0-59) side by side, turned by dragging up or
 * down; both wrap around. Starts at the current time.
 */
public class TimePicker extends View {
	// 屏幕宽度，决定控件大小
	public int W;
	private int hour;
	private int minute;
	// 0 时 1 分
	private int touchWheel;
	private float lastY;
	// Drag offset of the touched wheel, within half a row.
	private float offset;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnChangeListener onChangeListener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// W is used when positive, and resolveSize lets the parent's spec cap or replace it. The
		// height is width*3/8 in integer math: for example, width 800 gives 300, so three rows of
		// 100.
		int width = resolveSize(W > 0 ? W : getSuggestedMinimumWidth(), widthMeasureSpec);
		// 显示三行
		setMeasuredDimension(width, resolveSize(width * 3 / 8, heightMeasureSpec));
	}

	private float rowHeight() {
		return getHeight() / 3f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float row = rowHeight();
		canvas.drawColor(Color.LTGRAY);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, row, w, row * 2, paint);
		paint.setTextSize(row * 0.6f);
		paint.setColor(Color.BLACK);
		// ascent is negative and descent is positive, so subtracting half their sum puts the
		// middle of the glyphs on the middle of the view.
		float baseline = h / 2f - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(":", w / 2f, baseline, paint);
		drawWheel(canvas, w / 4f, hour, 24, touchWheel == 0 ? offset : 0, baseline, row);
		drawWheel(canvas, w * 3 / 4f, minute, 60, touchWheel == 1 ? offset : 0, baseline, row);
	}

	private void drawWheel(Canvas canvas, float x, int value, int count, float off,
			float baseline, float row) {
		// An extra row is drawn above and below, so that while a wheel is shifted by up to half a
		// row no gap opens at the edges.
		for (int i = -2; i <= 2; i++) {
			// The double modulo keeps negative sums in range: value 0, i -2, count 24 gives -2,
			// then 22.
			int v = ((value + i) % count + count) % count;
			paint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
			canvas.drawText(v < 10 ? "0" + v : String.valueOf(v), x, baseline + i * row + off, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchWheel = event.getX() < getWidth() / 2 ? 0 : 1;
			lastY = event.getY();
			offset = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the smaller value to the middle row.
			int step = 0;
			// These are loops rather than ifs so one large move can cross several rows: with row
			// 100, offset -260 becomes -160 and then -60, giving step +2.
			while (offset > row / 2) {
				offset -= row;
				step--;
			}
			while (offset < -row / 2) {
				offset += row;
				step++;
			}
			if (step != 0) {
				if (touchWheel == 0) {
					hour = ((hour + step) % 24 + 24) % 24;
				} else {
					minute = ((minute + step) % 60 + 60) % 60;
				}
				if (onChangeListener != null) {
					onChangeListener.onChange(hour, minute);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			break;
		}
		// Every event is consumed, ACTION_DOWN included, so the following move and up events keep
		// coming to this view.
		return true;
	}

	public interface OnChangeListener {
		public void onChange(int hour, int minute);
	}
}

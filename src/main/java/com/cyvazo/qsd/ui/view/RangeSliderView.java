/*
 * Step slider: rangeCount slots sit evenly between one knob radius from each edge, and onDraw
 * paints the bar, slots and knob at the knob's x. While dragging, sliderX follows the finger
 * clamped to the first and last slot; on release the knob snaps to the nearest slot, currentIndex
 * is stored, sliderX resets to -1 and the index is reported. All sizes are fractions of the view
 * height, read from attributes in the constructor.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldatro.demo.R;

/**
 * 分档滑块：横条上等距排rangeCount个档位，拖动或点击后停在最近的档位并回调onSlide(档位下标)。
 * 横条高、档位半径、滑块半径都按视图高度的比例给出。
 */
public class RangeSliderView extends View {
	private int rangeCount;
	private int filledColor;
	private int emptyColor;
	private float barHeightPercent;
	private float slotRadiusPercent;
	private float sliderRadiusPercent;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentIndex = 0;
	/**
	 * -1 means no drag is active; onDraw then places the knob at the slot of currentIndex.
	 */
	private float sliderX = -1;
	private OnSlideListener listener;

	public interface OnSlideListener {
		void onSlide(int index);
	}

	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSliderView);
		rangeCount = a.getInt(R.styleable.RangeSliderView_rangeCount, 5);
		filledColor = a.getColor(R.styleable.RangeSliderView_filledColor, Color.parseColor("#ee3c2a"));
		emptyColor = a.getColor(R.styleable.RangeSliderView_emptyColor, Color.parseColor("#e5e5e5"));
		barHeightPercent = a.getFloat(R.styleable.RangeSliderView_barHeightPercent, 0.10f);
		slotRadiusPercent = a.getFloat(R.styleable.RangeSliderView_slotRadiusPercent, 0.125f);
		sliderRadiusPercent = a.getFloat(R.styleable.RangeSliderView_sliderRadiusPercent, 0.25f);
		a.recycle();
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	public void setRangeCount(int count) {
		rangeCount = count;
		// Clamps the kept index into 0..count-1; with count 0 this gives 0.
		currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
		sliderX = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height the view is 50dp tall.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(heightMeasureSpec) : (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	private float sliderRadius() {
		return getHeight() * sliderRadiusPercent;
	}

	private float slotX(int index) {
		// Slots are inset by the knob radius so the knob never crosses the view edges.
		float start = sliderRadius();
		float end = getWidth() - sliderRadius();
		// With 0 or 1 slots the single position is the middle, so the formula below never divides
		// by zero.
		if (rangeCount < 2) {
			return (start + end) / 2;
		}
		// E.g. width 600, height 100 and radius 25: start 25, end 575; with 5 slots index 2 is at
		// 25 + 550*2/4 = 300.
		return start + (end - start) * index / (rangeCount - 1);
	}

	private int nearestSlot(float x) {
		int nearest = 0;
		// Ties keep the lower index because only a strictly smaller distance replaces it.
		for (int i = 1; i < rangeCount; i++) {
			if (Math.abs(slotX(i) - x) < Math.abs(slotX(nearest) - x)) {
				nearest = i;
			}
		}
		return nearest;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no slots the view ignores touches and onDraw draws nothing.
		if (rangeCount < 1) {
			return false;
		}
		float x = Math.max(slotX(0), Math.min(event.getX(), slotX(rangeCount - 1)));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			sliderX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			sliderX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps to the nearest slot and reports it even when the index did not change;
			// a tap is handled the same way.
			currentIndex = nearestSlot(x);
			sliderX = -1;
			if (listener != null) {
				listener.onSlide(currentIndex);
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rangeCount < 1) {
			return;
		}
		float centerY = getHeight() / 2f;
		float barHalf = getHeight() * barHeightPercent / 2;
		float slotRadius = getHeight() * slotRadiusPercent;
		float x = sliderX >= 0 ? sliderX : slotX(currentIndex);

		mPaint.setColor(emptyColor);
		canvas.drawRect(slotX(0), centerY - barHalf, slotX(rangeCount - 1), centerY + barHalf, mPaint);
		mPaint.setColor(filledColor);
		// The filled part runs from the first slot to the knob.
		canvas.drawRect(slotX(0), centerY - barHalf, x, centerY + barHalf, mPaint);
		for (int i = 0; i < rangeCount; i++) {
			// Slots at or left of the knob are filled.
			mPaint.setColor(slotX(i) <= x ? filledColor : emptyColor);
			canvas.drawCircle(slotX(i), centerY, slotRadius, mPaint);
		}
		mPaint.setColor(filledColor);
		canvas.drawCircle(x, centerY, sliderRadius(), mPaint);
	}
}

/*
 * A 3x3 pattern pad: touches add the cell under the finger to an ordered selection, onDraw renders
 * circles, connecting lines and a trailing line to the finger, and lifting the finger turns the
 * selection into a digit string. onSizeChanged sets the cell size and radius that centerX, centerY
 * and hitPoint all read, so hit testing and drawing share one grid. After a finished gesture a
 * delayed runnable clears the drawing, and the next touch-down cancels it so a new gesture is not
 * wiped.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3手势密码盘。手指划过的点依次连线，抬起时把点的编号(1-9，左上到右下)连成的串交给OnGestureFinishListener，
 * 该串也可由getGestureKey取得，长度即点数。
 */
public class GestureLockView extends View {
	private static final int NORMAL_COLOR = Color.parseColor("#cccccc");
	private static final int SELECTED_COLOR = Color.parseColor("#518bee");

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cell indices 0-8 in touch order with no duplicates, since addPoint checks contains; kept
	 * after release until mClearRunnable runs.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private float mCellSize;
	private float mRadius;
	private float mTouchX;
	private float mTouchY;
	private boolean mDrawing;
	/**
	 * Stays empty until a gesture hits at least one cell; then holds the last key, e.g. selection
	 * 0,4,8 gives "159".
	 */
	private String mGestureKey = "";
	private OnGestureFinishListener mListener;
	/**
	 * Posted 500 ms after a finished gesture to erase the drawn pattern; mGestureKey is not
	 * touched, so getGestureKey still returns the key.
	 */
	private final Runnable mClearRunnable = new Runnable() {
		@Override
		public void run() {
			mSelected.clear();
			invalidate();
		}
	};

	public interface OnGestureFinishListener {
		void OnGestureFinish(String password);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStrokeWidth(2 * density);
		mLinePaint.setStrokeWidth(3 * density);
		mLinePaint.setColor(SELECTED_COLOR);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		mListener = listener;
	}

	/**
	 * 最近一次绘制的手势串
	 */
	public String getGestureKey() {
		return mGestureKey;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified height, such as inside a scrolling parent, the view is as tall as it
		// is wide; otherwise it takes the smaller side, so the grid stays square.
		int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A third of the shorter side; for a 900x900 view cells are 300 px and the hit radius is
		// 90 px.
		mCellSize = Math.min(w, h) / 3f;
		mRadius = mCellSize * 0.3f;
	}

	private float centerX(int index) {
		// Column is index % 3 and row is index / 3: index 5 is column 2, row 1, centred at 2.5
		// cells across and 1.5 cells down.
		return mCellSize * (index % 3) + mCellSize / 2;
	}

	private float centerY(int index) {
		return mCellSize * (index / 3) + mCellSize / 2;
	}

	/**
	 * Returns the first cell whose circle of radius mRadius contains the point, or -1; the radius
	 * is 0.3 of a cell, under half, so circles never overlap.
	 */
	private int hitPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= mRadius * mRadius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels a clear still pending from the previous gesture, which would otherwise erase
			// the new pattern mid-draw.
			removeCallbacks(mClearRunnable);
			mSelected.clear();
			mDrawing = true;
			addPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) {
				addPoint();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An UP or CANCEL with no recorded DOWN is ignored.
			if (!mDrawing) {
				break;
			}
			mDrawing = false;
			// A gesture that touched no cell produces no key and no callback; the previous key is
			// kept.
			if (!mSelected.isEmpty()) {
				StringBuilder key = new StringBuilder();
				for (int index : mSelected) {
					// Stored indices are 0-based but keys use 1-9, so the top-left cell is '1'.
					key.append(index + 1);
				}
				mGestureKey = key.toString();
				// The clear is scheduled before the listener runs, so the pattern stays visible
				// for 500 ms whatever the listener does.
				postDelayed(mClearRunnable, 500);
				if (mListener != null) {
					mListener.OnGestureFinish(mGestureKey);
				}
			}
			break;
		}
		// Redraws on every event so the trailing line follows the finger.
		invalidate();
		return true;
	}

	private void addPoint() {
		int index = hitPoint(mTouchX, mTouchY);
		if (index >= 0 && !mSelected.contains(index)) {
			mSelected.add(index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mCirclePaint.setStyle(Paint.Style.STROKE);
			mCirclePaint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
			canvas.drawCircle(centerX(i), centerY(i), mRadius, mCirclePaint);
			if (selected) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(i), centerY(i), mRadius / 3, mCirclePaint);
			}
		}
		// Segments join consecutive selected cells in touch order.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mLinePaint);
		}
		// While the finger is down, a rubber-band line runs from the last selected cell to the
		// touch point.
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
		}
	}
}

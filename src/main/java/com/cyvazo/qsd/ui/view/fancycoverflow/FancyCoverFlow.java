/*
 * Cover-flow Gallery: drawChild computes each child's signed offset from the centre as a fraction
 * of actionDistance, clamped to -1..1, and uses it to rotate the child about its vertical axis,
 * scale it down around a pivot, and lower its saturation and alpha in an offscreen layer. At the
 * centre a child is drawn unchanged; at full distance it reaches the unselected values. The
 * setters only store a value and invalidate, so changes show on the next draw.
 */
package com.cyvazo.qsd.ui.view.fancycoverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.eldatro.demo.R;

/**
 * 封面流：Gallery的各项离中心越远，越透明、越灰、越小，并绕竖轴转向两侧。
 * actionDistance为效果达到最大时离中心的距离，Integer.MAX_VALUE表示取半个视图宽加半个项宽。
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
	/**
	 * Sentinel meaning the distance is derived from the view and child widths.
	 */
	private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha;
	private float unselectedSaturation;
	private float unselectedScale;
	private int maxRotation;
	private float scaleDownGravity;
	private int actionDistance;

	private final Camera mCamera = new Camera();
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0f);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 75);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 1.0f);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, ACTION_DISTANCE_AUTO);
		a.recycle();
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// Kept here as well because drawChild applies the alpha itself.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
		invalidate();
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
		invalidate();
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
		invalidate();
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
		invalidate();
	}

	/**
	 * 缩小时固定不动的竖直位置：0为项的顶边，1为底边
	 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
		invalidate();
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
		invalidate();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Returning false turns off Gallery's own per-child transformation so only the matrix from
		// drawChild applies.
		return false;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// E.g. a 1000 px view and a 400 px child give distance 700; a child centred 350 px right
		// of centre gets effect 0.5.
		int distance = actionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2 : actionDistance;
		// A zero or negative distance means no effect at all.
		float effect = distance <= 0 ? 0f : Math.max(-1f, Math.min(1f, (childCenter - center) / (float) distance));
		float amount = Math.abs(effect);

		float px = childCenter;
		// A scaleDownGravity of 1 keeps the child's bottom edge fixed while it shrinks.
		float py = child.getTop() + child.getHeight() * scaleDownGravity;
		// With unselectedScale 0.75 and amount 0.5, scale is 1 - 0.25*0.5 = 0.875.
		float scale = 1f - (1f - unselectedScale) * amount;
		mCamera.save();
		// Children on opposite sides of centre turn opposite ways; with maxRotation 75 and effect
		// 0.5 the angle is -37.5 degrees.
		mCamera.rotateY(-maxRotation * effect);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the child
		// turn about its own centre line.
		mMatrix.preTranslate(-px, -py);
		mMatrix.postTranslate(px, py);
		mMatrix.postScale(scale, scale, px, py);

		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * amount);
		mPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// E.g. unselectedAlpha 0.3 at amount 1 gives alpha 76.
		mPaint.setAlpha((int) (255 * (1f - (1f - unselectedAlpha) * amount)));

		int saveCount = canvas.save();
		canvas.concat(mMatrix);
		// The layer is composited back with mPaint, applying the colour filter and alpha to the
		// whole child at once.
		canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		// Restoring to the saved count pops both the layer and the matrix.
		canvas.restoreToCount(saveCount);
		return result;
	}
}

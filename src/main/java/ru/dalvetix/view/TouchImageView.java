/*
 * Supports pinch zoom and one-finger panning of an image by driving its image matrix. While the
 * scale is 1, onMeasure fits the drawable centered in the view and records the fitted size in
 * origWidth and origHeight. Zooming and dragging then scale and translate the same matrix, with
 * currentScale kept between minScale and maxScale. After each change fixTrans shifts the image
 * back, so it keeps the view covered along an axis where it is larger and stays inside the view
 * where it is smaller. A touch that barely moves is reported as a click.
 */
package ru.dalvetix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private static final int     NONE_MODE          = 0;
	private static final int     DRAG_MODE          = 1;
	private static final int     ZOOM_MODE          = 2;

	public int              	touchMode    		= NONE_MODE;
	public PointF				lastPoint 			= new PointF();
	public PointF				startPoint 			= new PointF();

	public Matrix 				matrix;
	public float[] 				matrixValues;

	public float 				minScale 			= 1F;
	public float 				maxScale 			= 3F;
	public float 				currentScale 		= 1F;

	public int 					viewWidth;
	public int 					viewHeight;
	public int 					prevHeight;

	public float 				origWidth;
	public float 				origHeight;

	public ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Returns the shift that brings trans into the allowed range, or 0 if it is already inside.
	 * For example, view 100 and content 150 give the range -50 to 0: trans -70 returns 20, and
	 * trans 10 returns -10.
	 */
	public float getFixTranslation(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		}
		else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans) {
			return -trans + minTrans;
		}
		if (trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0F;
	}

	public void fixTrans() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		// origWidth is the fitted width at scale 1, so origWidth * currentScale is the width
		// currently shown.
		float fixTransX = getFixTranslation(transX, viewWidth, origWidth * currentScale);
		float fixTransY = getFixTranslation(transY, viewHeight, origHeight * currentScale);

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}

	public class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = ZOOM_MODE;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			float origScale = currentScale;
			currentScale *= scaleFactor;

			if (currentScale > maxScale) {
				currentScale = maxScale;
				// For example, from 2.8 a factor of 1.2 would reach 3.36. The scale is capped at 3
				// and the factor becomes 3/2.8 ≈ 1.07, so the matrix stays in step with
				// currentScale.
				scaleFactor = maxScale / origScale;
			}
			else if (currentScale < minScale) {
				currentScale = minScale;
				scaleFactor = minScale / origScale;
			}

			// While the image is no larger than the view in either direction, it scales about the
			// view center to stay centered. Once it is larger in both, it scales about the pinch
			// focus.
			if (origWidth * currentScale <= viewWidth || origHeight * currentScale <= viewHeight) {
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			}
			else {
				matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
			}

			fixTrans();
			return true;
		}
	}

	public final void init(Context context) {
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
		matrix = new Matrix();
		matrixValues = new float[9];

		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);

		setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The scale detector sees every event first, and its onScaleBegin switches to
				// ZOOM_MODE, which stops the MOVE case from panning during a pinch.
				scaleDetector.onTouchEvent(event);

				PointF curPoint = new PointF(event.getX(), event.getY());

				int action = event.getAction();
				switch (action) {

					case MotionEvent.ACTION_DOWN:
						lastPoint.set(curPoint);
						startPoint.set(lastPoint);
						touchMode = DRAG_MODE;
						break;

					case MotionEvent.ACTION_MOVE:
						if (touchMode == DRAG_MODE) {
							float deltaX = curPoint.x - lastPoint.x;
							float deltaY = curPoint.y - lastPoint.y;

							float scaleWidth = origWidth * currentScale;
							float scaleHeight = origHeight * currentScale;

							// The image is not panned along an axis where it fits inside the view.
							if (scaleWidth <= viewWidth) {
								deltaX = 0;
							}

							if (scaleHeight <= viewHeight) {
								deltaY = 0;
							}

							matrix.postTranslate(deltaX, deltaY);
							fixTrans();

							lastPoint.set(curPoint.x, curPoint.y);
						}

						break;

					case MotionEvent.ACTION_UP:
						touchMode = NONE_MODE;

						// Less than 3 px of travel from down to up counts as a tap and calls
						// performClick.
						int xDiff = (int) Math.abs(curPoint.x - startPoint.x);
						int yDiff = (int) Math.abs(curPoint.y - startPoint.y);

						if (xDiff < 3 && yDiff < 3) {
							performClick();
						}

						break;

					case MotionEvent.ACTION_POINTER_UP:
						touchMode = NONE_MODE;
						break;

					default:
						break;
				}

				// The matrix is reapplied after every event, because the zoom listener and the
				// drag case only change the Matrix object.
				setImageMatrix(matrix);
				invalidate();

				return true;
			}
		});
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (prevHeight != viewWidth || prevHeight != viewHeight) {

			// A zero size means the view is not laid out yet, so there is nothing to fit.
			if (viewWidth == 0 || viewHeight == 0) {
				return;
			}

			prevHeight = viewHeight;

			// Fitting only happens at scale 1, so a zoomed image keeps its matrix when the view is
			// measured again.
			if (currentScale == 1) {
				Drawable drawable = getDrawable();
				if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
					// Cleared so the measure after the image is set fits it, even at the same size.
					prevHeight = 0;
					return;
				}

				int bmWidth = drawable.getIntrinsicWidth();
				int bmHeight = drawable.getIntrinsicHeight();
				Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

				// For example, a 1080x1920 view and a 500x1000 image give min(2.16, 1.92) = 1.92,
				// a fit to height. Then dx = (1080 - 960) / 2 = 60 and dy = 0.
				float realScale = Math.min(1F * viewWidth / bmWidth, 1F * viewHeight / bmHeight);
				matrix.setScale(realScale, realScale);

				float dy = viewHeight - realScale * bmHeight;
				float dx = viewWidth - realScale * bmWidth;

				dy /= 2;
				dx /= 2;

				matrix.postTranslate(dx, dy);
				// These come to the fitted image size, 960 x 1920 in the example above.
				origWidth = viewWidth - 2 * dx;
				origHeight = viewHeight - 2 * dy;
				setImageMatrix(matrix);
			}
			fixTrans();
		}
	}

	/**
	 * Only later pinches use the new limit, and the current scale is not clamped to it.
	 */
	public void setMaxZoom(float maxScale) {
		this.maxScale = maxScale;
	}
}

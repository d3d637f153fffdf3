/*
 * Shows a single line of text that rolls to its next value with a 3D flip, built on TextSwitcher
 * acting as its own view factory. The constructor reads a text size, then init() registers the
 * factory and builds four Rotate3dAnimation objects, two per direction. next() and previous() only
 * pick which pair the switcher uses, so a caller invokes one of them before setting new text to
 * choose whether the text rolls upward or downward. The position value is stored for callers and
 * plays no part in the animation.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.teltaren.android.qtapplib.R;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private int position = 0;
	private Context mContext;
	private Rotate3dAnimation mInUp;
	private Rotate3dAnimation mOutUp;
	private Rotate3dAnimation mInDown;
	private Rotate3dAnimation mOutDown;
	private float mHeight;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The size comes back in pixels; the fallback converts 12sp with the current display
		// metrics.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);
		mHeight = a.getDimension(R.styleable.AutoTextView_sepecialtextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.getResources().getDisplayMetrics()));
		a.recycle();
		// mContext and mHeight must be set before init(), because setFactory makes the switcher
		// call makeView() straight away, and makeView() uses both.
		mContext = context;
		init();
	}

	/*
	 * 初始化动画、显示内容内容
	 */
	private void init() {
		setFactory(this);

		// Each pair rotates a full 90 degrees about the X axis: the incoming view starts edge-on
		// and ends flat, while the outgoing view goes from flat to edge-on on the opposite side.
		mInUp = createAnim(-90, 0, true, true);
		mOutUp = createAnim(0, 90, false, true);
		mInDown = createAnim(90, 0, true, false);
		mOutDown = createAnim(0, -90, false, false);

		// The upward pair is the default until previous() is called.
		setInAnimation(mInUp);
		setOutAnimation(mOutUp);

	}

	/*
	 * 创建动画
	 */
	private Rotate3dAnimation createAnim(float start, float end,
			boolean turnIn, boolean turnUp) {

		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, turnIn,
				turnUp);
		// Each flip lasts 800 ms and speeds up toward its end; with fillAfter false the last
		// transformation is not kept once the animation ends.
		rotation.setDuration(800);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	/*
	 * 创建文本显示内容
	 */
	@Override
	public View makeView() {
		// The switcher calls this for each child it needs; every child gets the same colour, left
		// gravity and one-line limit.
		TextView tv = new TextView(mContext);
		tv.setTextColor(getResources().getColor(R.color.app_theme_color));
		tv.setGravity(Gravity.LEFT);
		// mHeight is the styled dimension in pixels, 12sp if the attribute is absent.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight);
		tv.setMaxLines(1);
		return tv;

	}

	/*
	 * 设置动画效果为：下来
	 */
	public void previous() {
		// The reference checks skip a reset when the downward pair is already in place.
		if (getInAnimation() != mInDown) {
			setInAnimation(mInDown);
		}
		if (getOutAnimation() != mOutDown) {
			setOutAnimation(mOutDown);
		}
	}

	/*
	 * 设置动画效果为：上去
	 */
	public void next() {
		if (getInAnimation() != mInUp) {
			setInAnimation(mInUp);
		}
		if (getOutAnimation() != mOutUp) {
			setOutAnimation(mOutUp);
		}
	}

	/*
	 * 旋转动画类
	 */
	class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final boolean mTurnIn;
		private final boolean mTurnUp;
		private Camera mCamera;
		private float mCenterY;
		private float mCenterX;

		public Rotate3dAnimation(float fromDegrees, float toDegrees,
				boolean turnIn, boolean turnUp) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mTurnIn = turnIn;
			mTurnUp = turnUp;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();
			// These calls resolve to the enclosing AutoTextView's size, not to the width and
			// height arguments, and use integer division: a 25 px tall view gives a centre of 12.
			mCenterY = getHeight() / 2;
			mCenterX = getWidth() / 2;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			final float fromDegrees = mFromDegrees;
			float degrees = fromDegrees
					+ ((mToDegrees - fromDegrees) * interpolatedTime);

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;

			// The sign flips the vertical slide so that the up and down pairs move in opposite
			// directions.
			int derection = mTurnUp ? 1 : -1;

			final Matrix matrix = t.getMatrix();

			camera.save();
			// For the upward incoming view (-90 to 0, direction 1) with centre 12: at time 0 it is
			// offset by -12 and turned -90 degrees, and at time 1 it sits at 0 offset and 0
			// degrees. The outgoing view instead moves from 0 to +12 while turning 0 to 90.
			if (mTurnIn) {
				camera.translate(0.0f, derection * mCenterY
						* (interpolatedTime - 1.0f), 0.0f);
			} else {
				camera.translate(0.0f, derection * mCenterY * interpolatedTime,
						0.0f);
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			// save and restore keep the Camera from building up translations over successive
			// frames.
			camera.restore();

			// Shifting to the origin first and back afterwards makes the rotation pivot on the
			// view's centre rather than its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/**
	 * 获取位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 设置位置
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}

/*
 * An image view whose bounds and border are rounded rectangles, with a corner radius read from the
 * borderRadius attribute. It fills in two path hooks of HoverImageView, one for the full bounds
 * and one inset by half the border width. Both paths are rebuilt from the current width and height
 * on each call.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.teltaren.android.qtapplib.R;

public class RoundImageView extends HoverImageView {
	/**
	 * Radius in pixels. It stays 10 with the single-argument constructor, because setup runs only
	 * when attributes are passed.
	 */
	private float radius = 10.0f;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(attrs);
	}
 
	protected void setup(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.RoundImageView);
		// getDimension turns the XML value into pixels and falls back to the current radius.
		radius = a.getDimension(R.styleable.RoundImageView_borderRadius, radius);
		// A TypedArray must be recycled after reading.
		a.recycle();
	}

	@Override
	public void buildBoundPath(Path path) {
		path.reset();
		int w = getWidth();
		int h = getHeight();
		// Keeps the radius at most half the shorter side. For example, a 40x100 view with radius
		// 30 uses 20. The clamped value is used only for this path.
		float radius = Math.min(this.radius, Math.min(w, h) * 0.5f);
		RectF oval = new RectF(0, 0, w, h);
		path.addRoundRect(oval, radius, radius, Path.Direction.CW);
	}

	@Override
	public void buildBorderPath(Path path) {
		path.reset();
		// The half-width inset keeps a line of the border's width, centered on the path, inside
		// the view. For example, a 4 px border gives a rect from 2 to w-2.
		float halfBorderWidth = getBorderWidth() * 0.5f;
		int w = getWidth();
		int h = getHeight();
		// Uses the same clamp as the bound path, taken from the full size rather than the inset
		// rect.
		float radius = Math.min(this.radius, Math.min(w, h) * 0.5f);
		RectF oval = new RectF(halfBorderWidth ,
				halfBorderWidth , 
				w - halfBorderWidth ,
				h - halfBorderWidth );
 
		path.addRoundRect(oval, radius, radius, Path.Direction.CW);
	}
}

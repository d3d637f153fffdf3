/*
 * Draws a filled triangle that takes up the whole measured area of a TextView, drawn over its
 * text. The XML constructors read its colour (white by default) and arrow direction from styled
 * attributes, while the one-argument constructor keeps the left direction and passes colour value
 * 0. onDraw rebuilds one reused Path on each draw, so the triangle follows the view's current
 * size.
 */
package cn.teltaren.android.qtapplib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.teltaren.android.qtapplib.R;

public class BlackTriangle extends TextView {

	private Paint paint1;
	private Context context;

	/**
	 * Only the values 1 to 4 produce a shape; any other value from the attribute leaves the path
	 * empty and nothing is drawn.
	 */
	private int direction = DIRECTION_LEFT;
	private static final int DIRECTION_LEFT = 0x01;
	private static final int DIRECTION_TOP = 0x02;
	private static final int DIRECTION_RIGHT = 0x03;
	private static final int DIRECTION_BOTTOM = 0x04;
	
	Path p = new Path();

	public BlackTriangle(Context context) {
		super(context);
		initPaint(context, 0);
	}

	public BlackTriangle(Context context, AttributeSet attrs) {
		super(context, attrs);
        // 获取TypedArray
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,  
        		R.styleable.BlackTriangle, 0, 0);
        // 获取背景颜色
        int backgroundColor = ta.getColor(R.styleable.BlackTriangle_blackTriangleBackgroundColor, Color.WHITE); 
        // 获取三角箭头的方向
        int arrowDirection = ta.getInt(R.styleable.BlackTriangle_blackTriangleArrowDirection, DIRECTION_LEFT);
        direction = arrowDirection;  
        ta.recycle();
		initPaint(context, backgroundColor);
	}

	public BlackTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		        // 获取TypedArray
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,  
        		R.styleable.BlackTriangle, defStyle, 0);
        // 获取背景颜色
        int backgroundColor = ta.getColor(R.styleable.BlackTriangle_blackTriangleBackgroundColor, Color.WHITE); 
        // 获取三角箭头的方向
        int arrowDirection = ta.getInt(R.styleable.BlackTriangle_blackTriangleArrowDirection, DIRECTION_LEFT);
        direction = arrowDirection;
        ta.recycle();
		initPaint(context, backgroundColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is reset rather than reallocated, so the previous frame's points have to be
		// cleared before new ones are added.
		p.reset();
		// Because the measured size is used, the triangle stretches with the view; for RIGHT in a
		// 20×10 view the points are (0,0), (0,10) and (20,5).
		float width = getMeasuredWidth();
		float height = getMeasuredHeight();

		if (direction == DIRECTION_LEFT) {
			p.moveTo(0, height / 2);
			p.lineTo(width, 0);
			p.lineTo(width, height);
		} else if (direction == DIRECTION_TOP) {
			p.moveTo(width / 2, 0);
			p.lineTo(0, height);
			p.lineTo(width, height);
		} else if (direction == DIRECTION_RIGHT) {
			p.moveTo(0, 0);
			p.lineTo(0, height);
			p.lineTo(width, height/2);
		} else if (direction == DIRECTION_BOTTOM) {
			p.moveTo(0, 0);
			p.lineTo(width/2, height);
			p.lineTo(width, 0);
		}
		
		p.close(); // 使这些点构成封闭的多边形
		canvas.drawPath(p, paint1);
	}

	private void initPaint(Context context, int backgroundColor) {
		this.context = context;
		paint1 = new Paint();
		// The paint keeps its default FILL style, so the triangle is filled solid with no separate
		// outline.
		paint1.setColor(backgroundColor);
		paint1.setAntiAlias(true);
	}

}

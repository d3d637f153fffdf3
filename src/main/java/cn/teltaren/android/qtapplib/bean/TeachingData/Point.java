package cn.teltaren.android.qtapplib.bean.TeachingData;

/**
 * One point of a doodle stroke. The coordinates are relative to the canvas: 0 is the centre and
 * the edges are at -0.5 and 0.5, so every device scales them to its own canvas size.
 */
public class Point {

	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

/*
 * Computes how to scale a device frame of fixed aspect ratio so it fits inside a screen, and where
 * to place it. Callers set the public screen size, and optionally the device size, type and
 * orientation, then call fitToScreen and read the scaled size, the offsets and getScale. When the
 * device size fields are zero or negative, the frame size comes from DevicePoint for the current
 * type and orientation. The result always fits the screen on both axes, with the spare space split
 * evenly on one axis.
 */
package cn.teltaren.android.qtapplib.display.layout;

import cn.renrador.model.DevicePoint;
import cn.renrador.model.symbol.DeviceType;

public class ViewportFitter {
	public int deviceWidth;
	public int deviceHeight;

	public int screenWidth;
	public int screenHeight;

	public int scaledWidth;
	public int scaledHeight;

	public int offsetX;
	public int offsetY;

	private float scale;

	private DeviceType deviceType;
	private boolean landscape;

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * A positive deviceWidth overrides the size that DevicePoint gives for the type and
	 * orientation; getDeviceHeight follows the same rule.
	 */
	public float getDeviceWidth() {
		return deviceWidth > 0 ? deviceWidth : DevicePoint.getWidth(deviceType,
				isLandscape());
	}

	public float getDeviceHeight() {
		return deviceHeight > 0 ? deviceHeight : DevicePoint.getHeight(
				deviceType, isLandscape());
	}

	/**
	 * Fits the frame to the screen along its longer side, and falls back to the other side if that
	 * would overflow. For example, a 1920x1080 frame on a 1000x500 screen gives height
	 * (int)(1080*1000/1920)=562, which is more than 500. The frame is then fitted to height: width
	 * (int)(1920*500/1080)=888, and offsetX=(1000-888)/2=56.
	 */
	public void fitToScreen() {
		if (getDeviceWidth() > getDeviceHeight()) {
			scale = (float) screenWidth / getDeviceWidth();
			scaledWidth = screenWidth;
			scaledHeight = (int) (getDeviceHeight() * scale);
			if (scaledHeight > screenHeight) {
				// Scale to fit height
				scale = (float) screenHeight / getDeviceHeight();
				scaledWidth = (int) (getDeviceWidth() * scale);
				scaledHeight = screenHeight;
				// The offsets are computed before the sizes are rounded down to even numbers, so
				// they centre the unrounded size.
				offsetX = (screenWidth - scaledWidth) / 2;
				offsetY = 0;
			} else {
				offsetX = 0;
				offsetY = (screenHeight - scaledHeight) / 2;
			}
		} else {
			scale = (float) screenHeight / getDeviceHeight();
			scaledWidth = (int) (getDeviceWidth() * scale);
			scaledHeight = screenHeight;
			if (scaledWidth > screenWidth) {
				// Scale to fit width
				scale = (float) screenWidth / getDeviceWidth();
				scaledWidth = screenWidth;
				scaledHeight = (int) (getDeviceHeight() * scale);
				offsetX = 0;
				offsetY = (screenHeight - scaledHeight) / 2;
			} else {
				offsetX = (screenWidth - scaledWidth) / 2;
				offsetY = 0;
			}
		}

		// Round width and height down to even values
		if (scaledWidth % 2 != 0) {
			scaledWidth--;
		}
		if (scaledHeight % 2 != 0) {
			scaledHeight--;
		}
	}

	public float getScale() {
		return scale;
	}

}

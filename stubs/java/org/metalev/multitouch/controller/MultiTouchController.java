/*
 * Stand-in for MultiTouchController of the Android multitouch controller library (not served):
 * turns MotionEvents into drag, pinch-scale and rotation of the object under the first finger,
 * with the PointInfo, PositionAndScale and MultiTouchObjectCanvas members util/PhotoSortrView uses.
 */
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PointInfo startPt = new PointInfo();
	private final PositionAndScale startPos = new PositionAndScale();
	private final PositionAndScale newPos = new PositionAndScale();
	private T draggedObject;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/**
	 * The first finger picks and selects the object under it; moving fingers then drag it, and a
	 * second finger scales it by the change of the distance between them and turns it by the change
	 * of their angle. Adding or lifting a finger starts over from where the object is.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		currPt.set(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			draggedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			objectCanvas.selectObject(draggedObject, currPt);
			anchor();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			anchor();
			break;
		case MotionEvent.ACTION_MOVE:
			if (draggedObject != null) {
				boolean pinch = startPt.numPoints > 1 && currPt.numPoints > 1;
				float scale = pinch ? ratio(currPt.span(), startPt.span()) : 1f;
				newPos.set(startPos.xOff + currPt.getX() - startPt.getX(), startPos.yOff + currPt.getY() - startPt.getY(),
						startPos.updateScale, startPos.updateScale ? startPos.scale * scale : startPos.scale,
						startPos.updateScaleXY,
						startPos.scaleX * (pinch && startPos.updateScaleXY ? ratio(currPt.spanX(), startPt.spanX()) : 1f),
						startPos.scaleY * (pinch && startPos.updateScaleXY ? ratio(currPt.spanY(), startPt.spanY()) : 1f),
						startPos.updateAngle,
						startPos.angle + (pinch && startPos.updateAngle ? currPt.angle() - startPt.angle() : 0f));
				objectCanvas.setPositionAndScale(draggedObject, newPos, currPt);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			draggedObject = null;
			break;
		}
		return true;
	}

	private void anchor() {
		startPt.set(currPt);
		if (draggedObject != null) {
			objectCanvas.getPositionAndScale(draggedObject, startPos);
		}
	}

	private static float ratio(float now, float start) {
		return start > 0 ? now / start : 1f;
	}

	public interface MultiTouchObjectCanvas<T> {
		/** The object under the touch point, or null. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills objPosAndScaleOut with the object's current centre, scale and angle. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves the object; returns whether it took the new position. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** Called on the first finger down with the object under it, or null. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * The fingers down in one event (a lifting finger left out), and a selection flag that the
	 * owner of the point sets; set(PointInfo) copies the fingers only.
	 */
	public static class PointInfo {
		private float[] xs = new float[0];
		private float[] ys = new float[0];
		private float[] pressures = new float[0];
		private int numPoints;
		private boolean selected;

		void set(MotionEvent event) {
			int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			int n = event.getPointerCount() - (skip >= 0 ? 1 : 0);
			xs = new float[n];
			ys = new float[n];
			pressures = new float[n];
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount(); i++) {
				if (i != skip) {
					xs[numPoints] = event.getX(i);
					ys[numPoints] = event.getY(i);
					pressures[numPoints++] = event.getPressure(i);
				}
			}
		}

		public void set(PointInfo other) {
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			numPoints = other.numPoints;
		}

		/** The first finger, or the midpoint of the first two. */
		public float getX() {
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : numPoints == 1 ? xs[0] : 0;
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : numPoints == 1 ? ys[0] : 0;
		}

		float spanX() {
			return Math.abs(xs[1] - xs[0]);
		}

		float spanY() {
			return Math.abs(ys[1] - ys[0]);
		}

		float span() {
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		/** Angle of the line from the first to the second finger, in radians. */
		float angle() {
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void unselect() {
			selected = false;
		}
	}

	/**
	 * An object's centre, uniform scale, per-axis scale and angle (radians), each scale and the
	 * angle with a flag saying whether a gesture may change it.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}

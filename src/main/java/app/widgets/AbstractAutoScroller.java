/*
 * Scrolls a ListView automatically while a touch is held near its top or bottom edge. onTouch
 * turns each down or move event into a signed velocity per axis, based on how deep the finger sits
 * inside the edge zone, and stores it in the shared ScrollState. It then starts
 * AutoScrollRunnable, which reposts itself on every animation frame and scrolls the list by the
 * computed step. Scrolling stops when the ramp-down after release has finished or the list cannot
 * move further.
 */
package app.widgets;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ListView;

public abstract class AbstractAutoScroller implements View.OnTouchListener {
	public static final int tapTimeout = ViewConfiguration.getTapTimeout();

	public final ScrollState scrollState = new ScrollState();
	public final Interpolator interpolator = new AccelerateInterpolator();

	/**
	 * Each array holds x at index 0 and y at index 1, which is how computeAxisDelta reads them.
	 */
	public float[] activationFactors = new float[] { 0f, 0f };
	public float[] maxEdgeSpeeds = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };
	public float[] accelerationScale = new float[] { 0f, 0f };
	public float[] minVelocity = new float[] { 0f, 0f };
	public float[] maxVelocity = new float[] { Float.MAX_VALUE, Float.MAX_VALUE };

	/** Behavior to use for hot edges. */
	public int edgeMode;

	public boolean scrollStarted;

	public int scrollDelay;

	/**
	 * animationPending means ScrollState.start is still due on the runnable's next run. animating
	 * stays true from the first qualifying move until the runnable stops.
	 */
	public boolean animationPending;

	public boolean animating;

	public boolean enabled;

	/**
	 * Set on each ACTION_DOWN so that the first scroll frame of a gesture sends exactly one
	 * ACTION_CANCEL to the target.
	 */
	public boolean needsCancel;

	public Runnable scrollRunnable;

	public final View target;

	{
		final float densityScale = Resources.getSystem().getDisplayMetrics().density;

		// Speeds are in pixels per millisecond. At density 2, max is (int)3150.5/1000 = 3.15 and
		// min is (int)630.5/1000 = 0.63.
		maxVelocity[0] = maxVelocity[1] = (int) (1575 * densityScale + 0.5f) / 1000f;
		minVelocity[0] = minVelocity[1] = (int) (315 * densityScale + 0.5f) / 1000f;
		edgeMode = 1;

		maxEdgeSpeeds[0] = Float.MAX_VALUE;
		maxEdgeSpeeds[1] = Float.MAX_VALUE;

		activationFactors[0] = .2f;
		activationFactors[1] = .2f;

		accelerationScale[0] = 0.001f;
		accelerationScale[1] = 0.001f;

		scrollDelay = tapTimeout;

		scrollState.setRampUpDuration(500);
		scrollState.setRampDownDuration(500);
	}

	public AbstractAutoScroller(View target) {
		this.target = target;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!enabled) {
			 return false;
		}
		// Only down and move events compute a new velocity. Up and cancel start the ramp-down.
		// Every path returns false, so the target still handles the event.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				needsCancel = true;
				scrollStarted = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				updateScrollState();
				return false;
			default:
				return false;
		}
		final float deltaX = computeAxisDelta(0, event.getX(), view.getWidth(), target.getWidth());
		final float deltaY = computeAxisDelta(1, event.getY(), view.getHeight(), target.getHeight());

		scrollState.deltaX = deltaX;
		scrollState.deltaY = deltaY;

		if (!animating && canScroll()) {
			if (scrollRunnable == null) {
				scrollRunnable = new AutoScrollRunnable();
			}

			animating = true;
			animationPending = true;

			if (scrollStarted || scrollDelay <= 0) {
				scrollRunnable.run();
			} else {
				target.postOnAnimationDelayed(scrollRunnable, scrollDelay);
			}
			scrollStarted = true;
		}

		return false;
	}

	public final float computeAxisDelta(int axis, float pos, float size, float targetSize) {
		// Example on Y with size 500: the zone is 0.2 × 500 = 100 px. A touch at y = 25 gives lead
		// 0.75 and trail 0, so intValue is -0.75, which the accelerate curve (t²) turns into
		// -0.5625. The raw speed 0.5 × 0.5625 ≈ 0.28 is then raised to the minimum, giving -0.63
		// at density 2, an upward scroll.
		final float leadEdge = clamp(activationFactors[axis] * size, 0f, maxEdgeSpeeds[axis]);
		final float lead = computeEdgeFactor(pos, leadEdge);
		final float trail = computeEdgeFactor(size - pos, leadEdge);
		float value;

		final float intValue = trail - lead;
		if (intValue < 0) {
			value = -interpolator.getInterpolation(-intValue);
			value = clamp(value, -1f, 1f);
		} else if (intValue > 0) {
			value = interpolator.getInterpolation(intValue);
			value = clamp(value, -1f, 1f);
		} else {
			value = 0f;
		}

		if (value == 0) {
			return 0f;
		}

		final float scrollAccel = accelerationScale[axis];
		final float rawVelocity = scrollAccel * targetSize;
		final float minVelocity = this.minVelocity[axis];
		final float maxVelocity = this.maxVelocity[axis];

		if (value > 0) {
			return clamp(rawVelocity * value, minVelocity, maxVelocity);
		} else {
			return -clamp(rawVelocity * -value, minVelocity, maxVelocity);
		}
	}

	/**
	 * Returns how deep a distance to the edge reaches into a zone of width edge, from 0 at the
	 * zone border to 1 at the edge: distance 25 in a zone of 100 gives 0.75. Mode 0 gives 0 past
	 * the edge. Mode 2 reacts only past the edge, growing with the overshoot. A zero-width zone
	 * always gives 0.
	 */
	public final float computeEdgeFactor(float leadEdge, float edge) {
		if (edge == 0) {
			return 0f;
		}

		switch (edgeMode) {
			case 0:
			case 1:
				if (leadEdge < edge) {
					if (leadEdge >= 0) {
						return 1 - leadEdge / edge;
					} else if (animating && edgeMode == 1) {
						// Past the edge while already animating: keep full speed.
						return 1f;
					}
				}
				break;
			case 2:
				if (leadEdge < 0) {
					return leadEdge / -edge;
				}
		}

		return 0f;
	}

	/**
	 * Only the Y axis is checked, and an empty list or zero velocity gives false. Moving down is
	 * possible while items lie below the visible ones or the last child reaches past the bottom.
	 * Moving up is possible while items lie above or the first child starts above the top.
	 */
	public boolean canScroll() {
		final float deltaY = scrollState.deltaY;
		if (deltaY != 0) {
			final int direction = (int) (deltaY / Math.abs(deltaY));
			// Only ListView targets are supported.
			final ListView list = ((ListViewAutoScroller) this).listView;
			final int count = list.getCount();
			if (count == 0) {
				return false;
			}

			final int childCount = list.getChildCount();
			final int firstPosition = list.getFirstVisiblePosition();
			if (direction > 0) {
				return firstPosition + childCount < count
						|| list.getChildAt(childCount - 1).getBottom() > list.getHeight();
			} else if (direction < 0) {
				return firstPosition > 0 || list.getChildAt(0).getTop() < 0;
			}
		} 
		return false;
	}

	/**
	 * Before the runnable has started the state, clearing animating makes its pending run exit.
	 * Otherwise the ramp-down begins now.
	 */
	public final void updateScrollState() {
		if (animationPending) {
			animating = false;
			return;
		}

		scrollState.stop();
	}

	public class AutoScrollRunnable implements Runnable {

		@Override
		public void run() {
			if (!animating) {
				return;
			}

			if (animationPending) {
				animationPending = false;
				final ScrollState state = scrollState;
				state.start();
			}

			if (!scrollState.isFinished() && canScroll()) {
				if (needsCancel) {
					needsCancel = false;
					// Send a cancel event so the target drops its pending press.
					final long time = SystemClock.uptimeMillis();
					final MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
					target.onTouchEvent(event);
					event.recycle();
				}

				final ScrollState state = scrollState;
				state.compute();
				((ListViewAutoScroller) AbstractAutoScroller.this).listView.scrollListBy(state.lastDeltaY);
				target.postOnAnimation(this);
			} else {
				animating = false;
			}
		}
	}

	public static class ScrollState {
		public long startTime = Long.MIN_VALUE;
		public long stopTime = -1;
		public long lastTime = 0;
		public int lastDeltaX = 0;
		public int lastDeltaY = 0;

		public float deltaX = 0f;
		public float deltaY = 0f;

		public int rampUpDuration;
		public int rampDownDuration;

		public int duration;
		public float heightInterpolation;

		private void setRampUpDuration(int duration) {
			rampUpDuration = duration;
		}

		private void setRampDownDuration(int duration) {
			rampDownDuration = duration;
		}

		private void start() {
			startTime = currentAnimationTimeMillis();
			lastTime = startTime;
			stopTime = -1;
			heightInterpolation = 0.5f;
			lastDeltaX = 0;
			lastDeltaY = 0;
		}

		private long currentAnimationTimeMillis() {
			return AnimationUtils.currentAnimationTimeMillis();
		}

		private void compute() {
			if (lastTime == 0) {
				throw new RuntimeException("Cannot compute scroll delta before calling start()");
			}
			final long time = currentAnimationTimeMillis();
			final float interpolation = computeProgress(time);
			final long runLength = time - lastTime;
			lastTime = time;
			// The factor 4p − 4p² is 0 at p = 0, 1 at p = 0.5 and 0 again at p = 1. For example, p
			// = 0.25 over a 16 ms frame gives 16 × 0.75 = 12, and with deltaY 0.63 that is
			// (int)7.56 = 7 px.
			final float distance = runLength * (interpolation * 4 + -4 * interpolation * interpolation);
			lastDeltaX = (int) (deltaX * distance);
			lastDeltaY = (int) (deltaY * distance);
		}

		private void stop() {
			final long time = currentAnimationTimeMillis();
			final int timePassed = (int) (time - startTime);
			// The ramp-down lasts as long as the scroll ran, capped at rampDownDuration: stopping
			// after 200 ms gives 200, after 800 ms gives 500.
			duration = timePassed > rampDownDuration ? rampDownDuration : (timePassed < 0 ? 0 : timePassed);
			heightInterpolation = computeProgress(time);
			stopTime = time;
		}

		/**
		 * While scrolling, progress climbs from 0 to 0.5 over rampUpDuration and then holds. After
		 * stop it rises from 1 − h toward 1 over duration, where h is the value at stop, so the
		 * speed factor falls to 0. With h = 0.5, half-way through the ramp-down progress is 0.75.
		 */
		public final float computeProgress(long time) {
			if (time < startTime) {
				return 0f;
			}

			if (stopTime < 0 || time < stopTime) {
				final float value = clamp((float) (time - startTime) / rampUpDuration, 0f, 1f);
				return 0.5f * value;
			} else {
				final float value = heightInterpolation;
				return value * clamp((float) (time - stopTime) / duration, 0f, 1f) + (1f - value);
			}
		}

		private boolean isFinished() {
			return stopTime > 0 && currentAnimationTimeMillis() > stopTime + duration;
		}
	}

	public static float clamp(float value, float min, float max) {
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}
}

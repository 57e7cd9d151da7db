// Stand-in for the kankan wheel widget's WheelView: a vertical picker that shows its adapter's item views around
// the current item, scrolls by drag, fling or tap, and tells its listeners about changes and scrolls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the adapter's views up to visibleItems/2+1 slots either side of currentItem, shifted by
 * offset, between two divider lines. Drags and flings feed moveBy, which turns offset into item
 * changes at half an item height and stops at the list ends. The frame runnable steps the Scroller
 * every 16 ms, then settle snaps offset back to 0 before finishScrolling tells the scroll
 * listeners.
 */
public class WheelView extends View {

	private static final int FRAME_MS = 16;

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	/** Height of one item slot; 0 until measured from the adapter. */
	private int itemHeight;
	/** Pixels the items are shifted down from their rest position while scrolling. */
	private int offset;

	private boolean scrolling;
	private boolean dragging;
	/** True while the scroller runs the last move to a rest position (no further settling needed). */
	private boolean snapping;
	private float downY;
	private float lastY;
	private int lastScrollerY;
	private VelocityTracker velocity;
	private final Scroller scroller;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;

	private final LinearLayout itemParent;
	private SparseArray<View> itemViews = new SparseArray<View>();
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!scrolling || dragging) {
				return;
			}
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int dy = y - lastScrollerY;
			lastScrollerY = y;
			if (dy != 0 && !moveBy(dy)) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postFrame();
			} else if (!snapping || offset != 0) {
				settle();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * Only this two-argument constructor exists here, while the library's WheelView also has
	 * (Context) and (Context, AttributeSet, int) constructors.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		itemParent = new LinearLayout(context);
		itemParent.setOrientation(LinearLayout.VERTICAL);
		linePaint.setColor(Color.parseColor("#E0E0E0"));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	/** Keeps the current item index, as callers set it themselves after changing the adapter. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The adapter gets no DataSetObserver here, unlike the library's WheelView, which
		// registers one so that it redraws when the data changes.
		adapter = viewAdapter;
		itemHeight = 0;
		itemViews = new SparseArray<View>();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** index is clamped to the items; animated scrolls there (reporting the scroll) when the wheel is on screen. */
	public void setCurrentItem(int index, boolean animated) {
		int count = count();
		if (count == 0) {
			return;
		}
		// Out-of-range indices are clamped to the first or last item here, whereas the library's
		// WheelView, when not cyclic, ignores them and leaves the current item unchanged.
		index = Math.max(0, Math.min(index, count - 1));
		if (animated && isAttachedToWindow()) {
			int distance = -((index - currentItem) * itemHeight() + offset);
			if (distance == 0) {
				return;
			}
			startScrolling();
			dragging = false;
			snapping = true;
			lastScrollerY = 0;
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, distance, Math.min(400, 100 + 50 * Math.abs(index - currentItem)));
			postFrame();
		} else {
			scroller.forceFinished(true);
			offset = 0;
			invalidate();
			changeItem(index);
			if (scrolling) {
				finishScrolling();
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		if (itemHeight == 0) {
			View first = count() > 0 ? adapter.getItem(0, null, itemParent) : null;
			if (first != null) {
				int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				first.measure(unspecified, unspecified);
				itemHeight = first.getMeasuredHeight();
			}
			if (itemHeight <= 0) {
				itemHeight = Math.round(40 * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/** Shifts the items down by dy pixels (up if negative); returns false if an end of the list stopped them. */
	private boolean moveBy(int dy) {
		int h = itemHeight();
		int count = count();
		int item = currentItem;
		offset += dy;
		while (offset > h / 2 && item > 0) {
			item--;
			offset -= h;
		}
		while (offset < -h / 2 && item < count - 1) {
			item++;
			offset += h;
		}
		boolean free = true;
		if ((item <= 0 && offset > 0) || (item >= count - 1 && offset < 0)) {
			offset = 0;
			free = false;
		}
		invalidate();
		changeItem(item);
		return free;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		scrolling = false;
		dragging = false;
		snapping = false;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}

	/** Brings the nearest item to rest in the middle. */
	private void settle() {
		if (offset == 0) {
			finishScrolling();
			return;
		}
		snapping = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, -offset, 200);
		postFrame();
	}

	private void postFrame() {
		removeCallbacks(frame);
		postDelayed(frame, FRAME_MS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downY = event.getY();
			lastY = downY;
			if (scrolling) {
				// Caught while still moving: the finger holds it until released.
				scroller.forceFinished(true);
				removeCallbacks(frame);
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				startScrolling();
			}
			if (dragging) {
				int dy = (int) (event.getY() - lastY);
				lastY += dy;
				moveBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				velocity.computeCurrentVelocity(1000, maxFling);
				int vy = (int) velocity.getYVelocity();
				if (Math.abs(vy) > minFling) {
					snapping = false;
					lastScrollerY = 0;
					scroller.fling(0, 0, 0, vy, 0, 0, -1000000, 1000000);
					postFrame();
				} else {
					settle();
				}
			} else if (Math.abs(event.getY() - downY) <= touchSlop) {
				float fromCenter = event.getY() - (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
				int steps = Math.round(fromCenter / itemHeight());
				if (steps != 0) {
					setCurrentItem(currentItem + steps, true);
				}
			}
			velocity.recycle();
			velocity = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				settle();
			}
			velocity.recycle();
			velocity = null;
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < count(); i++) {
				View v = adapter.getItem(i, null, itemParent);
				if (v != null) {
					v.measure(unspecified, unspecified);
					width = Math.max(width, v.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
				}
			}
		}
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int count = count();
		int h = itemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float center = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		int half = visibleItems / 2 + 1;
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		SparseArray<View> drawn = new SparseArray<View>();
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View v = i >= 0 && i < count ? adapter.getItem(i, itemViews.get(i), itemParent)
					: adapter.getEmptyItem(itemViews.get(i), itemParent);
			if (v == null) {
				continue;
			}
			drawn.put(i, v);
			v.measure(widthSpec, heightSpec);
			v.layout(0, 0, v.getMeasuredWidth(), h);
			canvas.save();
			canvas.translate(left, center - h / 2f + (i - currentItem) * h + offset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
		itemViews = drawn;
		// Two plain divider lines mark the centre slot here, where the library's WheelView draws
		// top and bottom shadow gradients and a centre drawable.
		canvas.drawLine(left, center - h / 2f, right, center - h / 2f, linePaint);
		canvas.drawLine(left, center + h / 2f, right, center + h / 2f, linePaint);
	}
}

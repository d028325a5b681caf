// Stand-in for the cwac TouchListView library (discontinued, not on Maven Central): a ListView whose
// rows are reordered by dragging. Holding a row for the long-press time starts the drag; moving over
// other rows tells the drag listener, releasing on another row tells the drop listeners, releasing
// beside the list tells the remove listener. Only the setters the app calls.
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;
	private int dragFrom = INVALID_POSITION;
	private int dragOver = INVALID_POSITION;
	private float downY;
	private boolean dragging;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragFrom = position;
				dragOver = position;
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && dragFrom != INVALID_POSITION) {
					if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
						dragFrom = INVALID_POSITION;
					} else if (ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
						dragging = true;
						cancel(ev);
					}
				}
				if (dragging) {
					if (position != INVALID_POSITION && position != dragOver) {
						if (dragListener != null) {
							dragListener.drag(dragOver, position);
						}
						dragOver = position;
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					if (ev.getX() < 0 || ev.getX() > getWidth()) {
						if (removeListener != null) {
							removeListener.remove(dragFrom);
						}
					} else if (position != INVALID_POSITION && position != dragFrom) {
						if (dropListener != null) {
							dropListener.drop(dragFrom, position);
						}
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return super.onTouchEvent(ev);
	}

	// Ends the list's own handling of the gesture (press state, long click) once the drag has begun.
	private void cancel(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}

// Stand-in for the flip widget's FlipViewController (a GL renderer, not served): a plain view that
// shows the adapter's page at the selected position and flips one page on a vertical swipe.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	private final int touchSlop;
	private Adapter adapter;
	private ViewFlipListener flipListener;
	private int position;
	private View page;
	private float downY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(position);
		}

		@Override
		public void onInvalidated() {
			show(position);
		}
	};

	public FlipViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		show(0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setOnViewFlipListener(ViewFlipListener flipListener) {
		this.flipListener = flipListener;
	}

	public int getSelectedItemPosition() {
		return position;
	}

	public void setSelection(int position) {
		flipTo(position, true);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Shows the page at the position, kept within the adapter's pages, reusing the shown view. */
	private void show(int target) {
		int count = (adapter == null) ? 0 : adapter.getCount();
		position = Math.max(0, Math.min(target, count - 1));
		View old = page;
		page = (count == 0) ? null : adapter.getView(position, old, this);
		if (page != old) {
			removeAllViews();
			if (page != null)
				addView(page);
		}
	}

	private void flipTo(int target, boolean always) {
		int before = position;
		show(target);
		if ((always || position != before) && page != null && flipListener != null)
			flipListener.onViewFlipped(page, position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = event.getY();
		return Math.abs(event.getY() - downY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = event.getY();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float distance = event.getY() - downY;
			// a swipe up shows the next page, a swipe down the previous one
			if (Math.abs(distance) > touchSlop)
				flipTo(position + ((distance < 0) ? 1 : -1), false);
		}
		return true;
	}
}

/*
 * Binds the three slot containers of a triple row to a ViewHolder, and nulls them in reset. Each
 * container is looked up by id in source through the Finder. A missing one throws
 * IllegalStateException, so all three are required, and any fields set before the failure keep
 * their values.
 */
package info.yangi.xabar.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;

import info.yangi.xabar.R;

public class TripleNewsListAdapter$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final TripleNewsListAdapter.ViewHolder target, Object source) {
    View view;
    // Slot order first, second, third matches the item index that getView uses, 0 to 2.
    view = finder.findOptionalView(source, R.id.item_first);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_first + "' for field 'mFirst' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.firstView = view;
    view = finder.findOptionalView(source, R.id.item_second);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_second + "' for field 'mSecond' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.secondView = view;
    view = finder.findOptionalView(source, R.id.item_third);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_third + "' for field 'mThird' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thirdView = view;
  }

  public static void reset(TripleNewsListAdapter.ViewHolder target) {
    target.firstView = null;
    target.secondView = null;
    target.thirdView = null;
  }
}

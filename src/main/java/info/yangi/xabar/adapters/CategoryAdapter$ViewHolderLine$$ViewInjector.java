/*
 * Looks up the two slot containers of one category line by id in source and stores them in
 * leftView and rightView. The first missing id throws, so any later field stays unset.
 * ViewHolderLine.bind reads these fields right after ButterKnife.inject and binds its left and
 * right item holders to them.
 */
package info.yangi.xabar.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;

import info.yangi.xabar.R;

public class CategoryAdapter$ViewHolderLine$$ViewInjector {
    /**
     * Both slots are required. A null from finder.findOptionalView throws IllegalStateException, so the layout
     * must contain category_left and category_right.
     */
    public static void inject(Finder finder, final CategoryAdapter.ViewHolderLine target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.category_left);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_left + "' for field 'left' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.leftView = view;
        view = finder.findOptionalView(source, R.id.category_right);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_right + "' for field 'right' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.rightView = view;
    }

    /**
     * Clearing both fields means bind must run again before the line's slots are used.
     */
    public static void reset(CategoryAdapter.ViewHolderLine target) {
        target.leftView = null;
        target.rightView = null;
    }
}

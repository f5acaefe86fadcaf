/*
 * Looks up a category row's three line containers by id in source, in first, second, third order,
 * and stores them in firstView, secondView and thirdView. The first missing id throws and stops
 * the lookups, so only the earlier fields are set. ViewHolderMain.bind reads these fields right
 * after ButterKnife.inject and hands each container to its ViewHolderLine, so every lookup must
 * succeed before any line is bound.
 */
package info.yangi.xabar.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;

import info.yangi.xabar.R;

public class CategoryAdapter$ViewHolderMain$$ViewInjector {
    /**
     * All three line containers are required. If finder.findOptionalView returns null for category_first,
     * category_second or category_third, an IllegalStateException is thrown naming that id.
     */
    public static void inject(Finder finder, final CategoryAdapter.ViewHolderMain target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.category_first);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_first + "' for field 'first' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.firstView = view;
        view = finder.findOptionalView(source, R.id.category_second);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_second + "' for field 'second' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.secondView = view;
        view = finder.findOptionalView(source, R.id.category_third);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_third + "' for field 'third' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.thirdView = view;
    }

    /**
     * Only the container fields are cleared; the ViewHolderLine objects and the lines list keep
     * their own view references.
     */
    public static void reset(CategoryAdapter.ViewHolderMain target) {
        target.firstView = null;
        target.secondView = null;
        target.thirdView = null;
    }
}

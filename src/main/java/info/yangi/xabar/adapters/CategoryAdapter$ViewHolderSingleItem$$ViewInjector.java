/*
 * Fills one category slot's image, caption and loading spinner by id, casting each found view to
 * ImageView, TextView and ProgressBar. A missing id throws IllegalStateException naming the id and
 * the field. A view of another widget type fails the cast with ClassCastException.
 */
package info.yangi.xabar.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import info.yangi.xabar.R;

public class CategoryAdapter$ViewHolderSingleItem$$ViewInjector {
    /**
     * Here source is a single slot container passed from ViewHolderSingleItem.bind, not the whole
     * row, so every slot in a row can reuse the same three ids.
     */
    public static void inject(Finder finder, final CategoryAdapter.ViewHolderSingleItem target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.category_image);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_image + "' for field 'image' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.image = (ImageView) view;
        view = finder.findOptionalView(source, R.id.category_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_text + "' for field 'text' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.text = (TextView) view;
        view = finder.findOptionalView(source, R.id.category_list_progress);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.category_list_progress + "' for field 'progress' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.progress = (ProgressBar) view;
    }

    /**
     * After this, setVisibility and setProgressVisible would hit null widgets until bind runs
     * again.
     */
    public static void reset(CategoryAdapter.ViewHolderSingleItem target) {
        target.image = null;
        target.text = null;
        target.progress = null;
    }
}

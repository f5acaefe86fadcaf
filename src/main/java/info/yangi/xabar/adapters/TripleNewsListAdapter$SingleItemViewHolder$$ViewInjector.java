package info.yangi.xabar.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

/**
 * Binds the seven views of one news cell. Every view is required: if one is missing, an
 * IllegalStateException naming the field is thrown and the remaining fields are never assigned.
 */
public class TripleNewsListAdapter$SingleItemViewHolder$$ViewInjector {
  public static void inject(Finder finder, final TripleNewsListAdapter.SingleItemViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, 2131034243);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034243 + "' for field 'category' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.categoryView = (TextView) view;
    view = finder.findOptionalView(source, 2131034200);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034200 + "' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleView = (TextView) view;
    view = finder.findOptionalView(source, 2131034196);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034196 + "' for field 'image' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findOptionalView(source, 2131034245);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034245 + "' for field 'favicon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.faviconView = (ImageView) view;
    view = finder.findOptionalView(source, 2131034246);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034246 + "' for field 'source' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sourceView = (TextView) view;
    view = finder.findOptionalView(source, 2131034247);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034247 + "' for field 'publishedDate' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dateView = (TextView) view;
    view = finder.findOptionalView(source, 2131034244);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            2131034244 + "' for field 'image_holder' was not found. If this view is optional add '@Optional' annotation.");
    }
    // imageHolder stays a plain View because the adapter only changes its visibility.
    target.imageHolder = view;
  }

  /**
   * Clears every reference so the holder no longer keeps the cell's views.
   */
  public static void reset(TripleNewsListAdapter.SingleItemViewHolder target) {
    target.categoryView = null;
    target.titleView = null;
    target.imageView = null;
    target.faviconView = null;
    target.sourceView = null;
    target.dateView = null;
    target.imageHolder = null;
  }
}

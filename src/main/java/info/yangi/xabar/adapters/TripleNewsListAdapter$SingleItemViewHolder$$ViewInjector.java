/*
 * Binds the seven child views of one news cell to a SingleItemViewHolder and clears them again.
 * inject looks up each id in source through the Finder, casts the view to the field's widget type
 * and stores it. reset nulls the same fields so the holder no longer holds the cell's views.
 */
package info.yangi.xabar.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import info.yangi.xabar.R;

public class TripleNewsListAdapter$SingleItemViewHolder$$ViewInjector {
  /**
   * Lookups run in a fixed order. If one fails, the fields assigned before it keep their views and
   * the rest stay as they were.
   */
  public static void inject(Finder finder, final TripleNewsListAdapter.SingleItemViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.item_category);
    // findOptionalView returns null for an absent id. Throwing IllegalStateException here, with
    // the id and field name in the message, makes every one of these views required.
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_category + "' for field 'category' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view found under this id is not a TextView.
    target.categoryView = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_title);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_title + "' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.titleView = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_image);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_image + "' for field 'image' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findOptionalView(source, R.id.item_favicon);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_favicon + "' for field 'favicon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.faviconView = (ImageView) view;
    view = finder.findOptionalView(source, R.id.item_source);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_source + "' for field 'source' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sourceView = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_date);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_date + "' for field 'publishedDate' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dateView = (TextView) view;
    view = finder.findOptionalView(source, R.id.item_image_holder);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" +
            R.id.item_image_holder + "' for field 'image_holder' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The image holder is stored as a plain View with no cast, because the adapter only changes
    // its visibility.
    target.imageHolder = view;
  }

  /**
   * Clears the same seven fields that inject sets, and touches no other field.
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

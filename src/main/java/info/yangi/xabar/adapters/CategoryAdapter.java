/*
 * Lays out each list item, a group of categories, as a row of up to six slots arranged as three
 * lines of two. getView inflates a row only when no view is recycled, builds a ViewHolderMain,
 * ViewHolderLine and ViewHolderSingleItem tree bound through ButterKnife, and keeps that tree in
 * the view's tag. bindCategory fills each slot with the category's name, a Picasso image, the
 * spinner state from loading and a click handler that passes the category id to the listener.
 * Slots with no category are hidden and made unclickable.
 */
package info.yangi.xabar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.utils.PicassoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<List<NewsCategory>> {

    /**
     * Null until setClickListener is called; notifyClick drops clicks while it is unset.
     */
    private CategoryAdapterClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Starts true, so spinners show until setLoading(false). It is read only in bindCategory, so a
     * change reaches a slot only when that row is bound again.
     */
    private boolean loading = true;
    /**
     * Row layout; it must contain the three line containers, each with two slots holding the ids
     * the injectors look up.
     */
    private int layoutId;

    public CategoryAdapter(Context context, int layoutId) {
        super(context, layoutId);
        init(context, layoutId);
    }

    private void notifyClick(int categoryId) {
        if (clickListener == null)
            return;
        clickListener.onCategoryClicked(categoryId);
    }

    private void init(Context context, int layoutId) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    /**
     * The slot's container and its children are made visible again because a recycled row may have
     * hidden them. categoryId is captured here, so the click reports the category bound at this time.
     */
    private void bindCategory(final ViewHolderMain main, int itemIndex, final NewsCategory category) {
        main.getItemView(itemIndex).setVisibility(View.VISIBLE);
        ViewHolderSingleItem holder = main.getItemHolder(itemIndex);
        // This shows the spinner too; setProgressVisible below then sets it from loading.
        holder.setVisibility(View.VISIBLE);
        holder.text.setText(category.getName_ru());
        holder.setProgressVisible(loading);
        final int categoryId = category.getId();

        // No image is requested when top_image is null or empty; a recycled slot's picture and its
        // pending request are dropped then.
        if (category.getTop_image() != null && category.getTop_image().length() > 0) {
            PicassoUtils.init();
            // Picasso replaces an earlier request on the same ImageView, so a recycled slot does
            // not keep loading its previous category's picture.
            Picasso.with(getContext())
                    .load(category.getTop_image())
                    .into(holder.image);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
        // Set on every bind so a recycled container stops reporting the category it showed before.
        main.getItemView(itemIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClick(categoryId);
            }
        });
    }

    public void setClickListener(CategoryAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holders are built once per inflated row; a recycled convertView brings its
        // ViewHolderMain back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            ViewHolderMain holder = new ViewHolderMain(this);
            holder.bind(convertView);

            convertView.setTag(holder);

        }
        // An empty group at position 0 makes the first it.next() throw NoSuchElementException.
        List<NewsCategory> categories = getItem(position);
        Iterator<NewsCategory> it = categories.iterator();
        int index = 0;
        ViewHolderMain holder = (ViewHolderMain) convertView.getTag();

        // The first row shows a single item; its neighbouring slot is hidden.
        if (position == 0) {
            // Example: a first group of three puts its categories in slots 0, 2 and 3, and slots 4
            // and 5 go to the hiding loop below.
            bindCategory(holder, index++, it.next());
            holder.getItemView(index++).setVisibility(View.GONE);
        }

        // A group must fit in six slots, or five at position 0; more would reach lines.get(3) and
        // throw IndexOutOfBoundsException.
        for (; it.hasNext(); index++) {
            bindCategory(holder, index, it.next());
        }

        // Hide the slots left without a category.
        for (; index < 6; index++) {
            // Only the slot's children become invisible, so the container keeps its space;
            // clearing the listener stops a click from reporting a stale category.
            holder.getItemHolder(index).setVisibility(View.INVISIBLE);
            holder.getItemView(index).setOnClickListener(null);
        }

        return convertView;
    }

    public interface CategoryAdapterClickListener {
        public void onCategoryClicked(int category_id);
    }

    /**
     * Widgets stay null until bind, so setVisibility and setProgressVisible need bind to have run.
     */
    public static class ViewHolderSingleItem {
        final CategoryAdapter adapter;
        public ImageView image;
        public TextView text;
        public ProgressBar progress;

        public ViewHolderSingleItem(CategoryAdapter adapter) {
            this.adapter = adapter;
        }


        public void setVisibility(int vis) {
            text.setVisibility(vis);
            image.setVisibility(vis);
            progress.setVisibility(vis);
        }

        public void bind(View view) {
            ButterKnife.inject(this, view);
        }

        /**
         * INVISIBLE keeps the spinner's layout space, unlike GONE.
         */
        public void setProgressVisible(boolean visible) {
            if (visible)
                progress.setVisibility(View.VISIBLE);
            else
                progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bind first fills leftView and rightView, then binds each slot holder inside its own
     * container.
     */
    public static class ViewHolderLine {
        final CategoryAdapter adapter;
        public ViewHolderSingleItem left;
        public ViewHolderSingleItem right;

        View leftView;

        View rightView;

        public ViewHolderLine(CategoryAdapter adapter) {
            this.adapter = adapter;
            left = new ViewHolderSingleItem(adapter);
            right = new ViewHolderSingleItem(adapter);
        }

        public void bind(View view) {
            ButterKnife.inject(this, view);
            left.bind(leftView);
            right.bind(rightView);
        }
    }

    public static class ViewHolderMain {
        final CategoryAdapter adapter;
        ViewHolderLine firstLine;
        ViewHolderLine secondLine;
        ViewHolderLine thirdLine;
        /**
         * Empty until bind adds the three lines, so getItemHolder and getItemView throw
         * IndexOutOfBoundsException if called earlier.
         */
        ArrayList<ViewHolderLine> lines;

        View firstView;
        View secondView;
        View thirdView;


        public ViewHolderMain(CategoryAdapter adapter) {
            this.adapter = adapter;
            lines = new ArrayList<>();
            firstLine = new ViewHolderLine(adapter);
            secondLine = new ViewHolderLine(adapter);
            thirdLine = new ViewHolderLine(adapter);
        }

        /**
         * A slot index maps to line itemIndex/2 and to a side by parity: slot 0 is the first
         * line's left, slot 3 the second line's right, slot 5 the third line's right.
         */
        public ViewHolderSingleItem getItemHolder(int itemIndex) {
            if (itemIndex % 2 == 1)
                return lines.get(itemIndex / 2).right;
            else
                return lines.get(itemIndex / 2).left;
        }

        public void bind(View view) {
            ButterKnife.inject(this, view);
            firstLine.bind(firstView);
            secondLine.bind(secondView);
            thirdLine.bind(thirdView);

            lines.add(firstLine);
            lines.add(secondLine);
            lines.add(thirdLine);
        }

        /**
         * Same mapping as getItemHolder, but returns the container view that carries the click
         * listener and the GONE state.
         */
        public View getItemView(int itemIndex) {
            if (itemIndex % 2 == 1)
                return lines.get(itemIndex / 2).rightView;
            else
                return lines.get(itemIndex / 2).leftView;
        }
    }
}

/*
 * Shows news items three to a list row, one row per List<NewsItem> in the ArrayAdapter.
 * groupIntoTriples cuts a flat collection into those rows. getView inflates or reuses a row, fills
 * one SingleItemViewHolder per item through bindItem, and hides the slots a short group leaves
 * empty. Each cell's click handler reports only the news id to the listener set through
 * setItemClickListener. getAllItems turns the rows back into one deduplicated list, newest first.
 */
package info.yangi.xabar.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import info.yangi.xabar.models.NewsCategory;
import info.yangi.xabar.models.NewsItem;
import info.yangi.xabar.models.NewsSource;
import info.yangi.xabar.ui.ScaledTransformation;
import info.yangi.xabar.utils.ApplicationHelper;
import info.yangi.xabar.utils.CustomDrawables;
import info.yangi.xabar.utils.PicassoUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Each adapter element is a whole row of at most three items, so positions, getCount and
 * findPosition all count rows, not news items.
 */
public class TripleNewsListAdapter extends ArrayAdapter<List<NewsItem>> {

	/**
	 * Picks a card color for any item that has none yet. See bindItem.
	 */
	private Random random = new Random();
	private LayoutInflater inflater;
	private CustomDrawables drawables;
	private Transformation imageTransformation = null;
	private int itemLayout;
	/**
	 * Raw offset of the default zone in milliseconds, read once at construction. bindDate adds it
	 * to every timestamp.
	 */
	private int timeZoneOffset;
	private DateFormat dateFormat;
	
	/**
	 * Read when a cell is clicked, not when it is bound, so a listener set after binding still
	 * receives clicks.
	 */
	OnSingleItemClick itemClickListener = null;

	public static final Comparator<NewsItem> newestFirst = new Comparator<NewsItem>() {
	    // Null items sort after every non-null item: compareByDate(null, x) returns 1, so the null
	    // comes later. For two non-null items, arguments are swapped so the later date comes
	    // first.
	    public int compareByDate(NewsItem a, NewsItem b)
	    {
	        if (a == null)
	        {
	            return 1;
	        }
	        if (b == null)
	        {
	            return -1;
	        }
	        if (a == null && b == null)
        	{
        	    return 0;
        	}
	        // Newest first, so reverse the result
	        return b.getDate().compareTo(a.getDate());
	    }
		@Override
		public int compare(NewsItem first, NewsItem second) {
			return compareByDate(first, second);
		}
	};
	
	/**
	 * Returns null when the shared source map has no entry for the id. Both callers check for
	 * that.
	 */
	private NewsSource getSourceById(int sourceId)
	{
		return ApplicationHelper.getSourceMap().get(sourceId);
	}
	
	
	public TripleNewsListAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
        initialize(context, layoutResource);
    }
	
    
    /**
     * Keeps iteration order and starts a new group every three items. For example, 7 items become
     * groups of 3, 3 and 1, and an empty collection gives an empty list.
     */
    public static List<List<NewsItem>> groupIntoTriples(Collection<NewsItem> unsortedNews)
    {
        ArrayList<NewsItem> tripleNews = new ArrayList<NewsItem>();
        List<List<NewsItem>> tripleList = new ArrayList<List<NewsItem>>();
        for (NewsItem n: unsortedNews)
        {
            // A full group is flushed only when a fourth item arrives. The last group, full or
            // partial, is added after the loop.
            if (tripleNews.size() == 3)
            {
                tripleList.add(tripleNews);
                tripleNews = new ArrayList<NewsItem>();
            }
            tripleNews.add(n);
        }
        if (tripleNews.size() > 0)
        {
            tripleList.add(tripleNews);
        }
    	return tripleList;
    }
    
    /**
     * Sets up the per-adapter tools used by the bind methods: the inflater and layout for getView,
     * the drawables for backgrounds, the image scaling and the date format.
     */
    private void initialize(Context context, int layoutResource)
    {
    	inflater = LayoutInflater.from(context);
    	itemLayout = layoutResource;
    	
        drawables = new CustomDrawables(context);
        
        // Shared by every image load in bindImage. The 0.5f factor is passed to
        // ScaledTransformation.
        imageTransformation = new ScaledTransformation(0.5f);
        
        timeZoneOffset = TimeZone.getDefault().getRawOffset();
        
    	dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
     
    }
    
    /**
     * Blanks a slot that has no item in this row. The do-nothing listener replaces any handler
     * left from an earlier bind of a recycled row, so a tap on an empty slot does not open a stale
     * id.
     */
    private void hideItem (final SingleItemViewHolder holder)
    {
    	holder.setAllVisibility(View.INVISIBLE);
    	
    	View v = getItemView(holder);
    	v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//nothing
			}
		});
    }
    
    private void bindDate(final SingleItemViewHolder holder, NewsItem news) {
        // With a +5h zone, the offset is 18,000,000 ms, so a 10:00 UTC time prints as 15:00.
        Date date = new Date(news.getDate().getTime() + timeZoneOffset); // Date is in UTC, shift it by the local offset
        holder.dateView.setText(dateFormat.format(date));
    }    
    
    /**
     * Leaves the source text unchanged when it hides the view. Visibility is restored by
     * setAllVisibility at the start of the next bindItem.
     */
    private void bindSource(final SingleItemViewHolder holder, NewsItem item) {
    	if (item.getSource() != null && item.getSource().getId() != null)
    	{
	        NewsSource source = getSourceById(item.getSource().getId());
	    	
	    	if (source != null)
	    	{
	    		holder.sourceView.setText(source.getName());
	       	}
	    	else
	    	{
	    		holder.sourceView.setVisibility(View.INVISIBLE);
	    	}
    	}
    	else
    	{
    		holder.sourceView.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * The favicon is loaded only when the thumbnail string is longer than three characters.
     * Otherwise faviconView is left empty, without a recycled cell's favicon or its pending request.
     */
    private void bindThumbnail(final SingleItemViewHolder holder, NewsItem item) {
    	// The pending request is cancelled before the drawable is cleared, so an older load for a
    	// recycled cell cannot fill the view after this bind.
    	Picasso.with(getContext()).cancelRequest(holder.faviconView);
    	holder.faviconView.setImageDrawable(null);
    	if (item.getSource() == null || item.getSource().getId() == null)
    	{
    		return;
    	}
        	
        	NewsSource source = getSourceById(item.getSource().getId());

            // The favicon is loaded only when the source is known and its thumbnail string is
            // longer than three characters.
            if (source != null && source.getThumbnail()!= null && source.getThumbnail().length() > 3)
            {
	        	PicassoUtils.prepare();
        	
	            // The transparent placeholder keeps the favicon area empty while the image loads.
	            Picasso.with(getContext())
	                   .load(source.getThumbnail())
	                   .placeholder(new ColorDrawable(Color.TRANSPARENT))
	                   .into(holder.faviconView);
        	}
    }    
    
    /**
     * The image loads only when the item's image string is longer than three characters. Otherwise
     * the holder is set to GONE, which removes its space from the layout instead of just hiding
     * it.
     */
    private void bindImage(final SingleItemViewHolder holder, NewsItem item) {
        if (item.getImage() != null && item.getImage().length() > 3) {
        

            holder.imageHolder.setVisibility(View.VISIBLE);


            
        	PicassoUtils.prepare();

            Picasso.with(getContext())
                   .load(item.getImage())
                   
                   .transform(imageTransformation)
                   .into(holder.imageView);
        } else {
            holder.imageHolder.setVisibility(View.GONE);
        }
    }    
    
    private void bindTitle(final SingleItemViewHolder holder, NewsItem news) {
        String newsTitle = news.getTitle();
        if (newsTitle != null) {
            holder.titleView.setText(newsTitle);
        } else {
            holder.titleView.setVisibility(View.INVISIBLE);
        }
    } 
    
    /**
     * Shows the last category in the collection's toArray order. Its name is the Russian one when
     * the item's language is LANGUAGE_RU, and the Uzbek one for any other language.
     */
    private void bindCategory(final SingleItemViewHolder holder, NewsItem item) {
        // need check to avoid crash
    	Collection<NewsCategory> listCategories = item.getCategories();
        if(listCategories != null && listCategories.size() > 0) {
            String catName;
            NewsCategory[] categories = listCategories.toArray(new NewsCategory[listCategories.size()]);
            NewsCategory category = categories[categories.length - 1];
            
        	int lastCat = category.getId();
        	if (item.getLang() == ApplicationHelper.LANGUAGE_RU)
        	{
	        	catName = ApplicationHelper.getCategoryMap().get(lastCat).getName_ru();
        	}
        	else
        	{
	        	catName = ApplicationHelper.getCategoryMap().get(lastCat).getName_uz();
        	}
            holder.categoryView.setText(catName);
            // The category background comes from the item's color, so the label matches the card
            // background that bindItem sets.
            ApplicationHelper.setBackground(holder.categoryView,drawables.getCategoryBackground(item.getColor()));
        } else {
        	holder.categoryView.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Returns the row index holding an item with the same id, comparing int values rather than
     * Integer identity. Returns -1 for a null item or when no row contains that id.
     */
    public int findPosition(NewsItem item)
    {
    	if (item != null)
    	{
	    	for (int i = 0; i < getCount(); ++i)
	    	{
	    		List<NewsItem> group = getItem(i);
	    		
	    		for (NewsItem sample: group)
	    		{
	    			if (sample.getId().intValue() == item.getId().intValue())
	    			{
	    				return i;
	    			}
	    		}
	    	}
	    	
    	}
    	return -1;
    }
    
    /**
     * Depends on the layout nesting: the category text's grandparent is taken as the whole cell,
     * which receives the click listener and the background.
     */
    protected View getItemView(SingleItemViewHolder holder)
    {
    	return ((View)holder.categoryView.getParent().getParent());
    }
    
    /**
     * Flattens all rows, keeps only the first item for each id, then sorts newest first. Capacity
     * count * 3 is the most items the rows can hold.
     */
    public List<NewsItem> getAllItems() {
    	
        List<NewsItem> copyList = new ArrayList<NewsItem> (this.getCount() * 3);

        Set<Integer> filterSet = new HashSet<Integer>();

        int n = getCount();
        for (int i = 0; i < n; ++i)
        {
        	copyList.addAll(getItem(i));
        }
        
        
        List<NewsItem> filteredItems = new ArrayList<NewsItem> (this.getCount() * 3);
        for (NewsItem i: copyList)
        {
        	if (!filterSet.contains(i.getId()))
        	{
        		filteredItems.add(i);
        		filterSet.add(i.getId());
        	}
        }
        copyList = filteredItems;

        Collections.sort(copyList, newestFirst);
        
        return copyList;
    }
    
    public void setItemClickListener(OnSingleItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * Every view is made visible first, because the bind helpers only ever hide views. This undoes
     * hiding left by an earlier item in a recycled cell.
     */
    public void bindItem(final SingleItemViewHolder holder, final NewsItem item)
    {
    	holder.setAllVisibility(View.VISIBLE);
        
        // The random color is stored on the item, so later binds of the same item reuse it instead
        // of picking a new one.
        if (item.getColor() == null) {
        	item.setColor(CustomDrawables.COLORS[random.nextInt(CustomDrawables.COLORS.length)] );
        }
        bindCategory(holder, item);
        bindTitle(holder, item);
        bindImage(holder, item);
        bindThumbnail(holder, item);
        bindSource(holder, item);
        bindDate(holder, item);
        
        // The id is unboxed into a final int so the click handler captures a copy of it.
        final int id = item.getId();
        View v = getItemView(holder);
        
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
				{
					itemClickListener.onItemClick(id);
				}
			}
		});
        ApplicationHelper.setBackground(v, drawables.getItemBackground(item.getColor()));
    }
    
    @Override
    public void addAll(Collection<? extends List<NewsItem>> collection)
    {
    	// Below Honeycomb, each group is added one at a time with add.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	{
    		super.addAll(collection);
    	}
    	else
    	{
    		for (List<NewsItem> g: collection)
    		{
    			super.add(g);
    		}
    	}
    }
    
    /**
     * Uses the usual view holder pattern. A new row is inflated and its holders bound once, and
     * later calls reuse them through the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder(this);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        List <NewsItem> group = getItem(position);
        
        int itemIndex = 0;
        
        // Group item i goes into slot i, so a group must hold at most three items.
        for (itemIndex = 0; itemIndex < group.size(); ++itemIndex)
        {
        	NewsItem item =  group.get(itemIndex);
        	bindItem(holder.getItemHolder(itemIndex), item);
        }
        
        // Slots beyond the group's size are blanked. For example, a group of 1 hides slots 1 and
        // 2.
        while (itemIndex < 3)
        {
        	hideItem(holder.getItemHolder(itemIndex));
        	++itemIndex;
        }

        return convertView;
    }

    public interface OnSingleItemClick {
        public void onItemClick(int newsId);
    }

    /**
     * Holds one cell's views. The views are assigned by ButterKnife.inject in
     * ViewHolder.bindViews.
     */
    public static class SingleItemViewHolder {

        // Views are filled in by the generated view injector
        TextView categoryView;

        TextView titleView;

        ImageView imageView;

        ImageView faviconView;

        TextView sourceView;

        TextView dateView;

        View imageHolder;

        /**
         * Applies one visibility value to all seven views together. bindItem uses it to reset the
         * cell and hideItem uses it to blank it.
         */
        public void setAllVisibility(int visibility)
        {
            imageHolder.setVisibility(visibility);
            imageView.setVisibility(visibility);
            categoryView.setVisibility(visibility);
            faviconView.setVisibility(visibility);
            dateView.setVisibility(visibility);
            sourceView.setVisibility(visibility);
            titleView.setVisibility(visibility);
        }
    }

    /**
     * Holds one row's three cell holders, kept on the row view's tag by getView.
     */
    public static class ViewHolder {

        final TripleNewsListAdapter adapter;

        // Views are filled in by the generated view injector
        View firstView;

        View secondView;

        View thirdView;

        List<SingleItemViewHolder> itemHolders;

        public SingleItemViewHolder getItemHolder(int index)
        {
            return (index > itemHolders.size())?null:itemHolders.get(index);
        }

        public ViewHolder(TripleNewsListAdapter adapter) {
            this.adapter = adapter;

            itemHolders = new ArrayList<SingleItemViewHolder> ();
        }

        /**
         * itemHolders is filled in first, second, third order, which fixes the slot indexes 0 to
         * 2. Because it appends, this must run only once per inflated row, as getView does.
         */
        public void bindViews(final View rootView)
        {
            ButterKnife.inject(this, rootView);

            List <View> vList = new ArrayList<View> ();
            vList.add(firstView);
            vList.add(secondView);
            vList.add(thirdView);

            for (View v: vList)
            {
                SingleItemViewHolder h = new SingleItemViewHolder();
                // Each cell's views are looked up inside its own slot container, so the same ids
                // can repeat across the three cells.
                ButterKnife.inject(h, v);
                itemHolders.add(h);
            }
        }
    }
}

package info.yangi.xabar.adapters;

import android.view.View;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class TripleNewsListAdapter$ViewHolder {

    final TripleNewsListAdapter adapter;

    // Views are filled in by the generated view injector
    View firstView;
    
    View secondView;
    
    View thirdView;
    
	List<TripleNewsListAdapter$SingleItemViewHolder> itemHolders;
    
    /**
     * Index 0 to 2 selects the first, second or third cell, in the order bindViews added them.
     */
    public TripleNewsListAdapter$SingleItemViewHolder getItemHolder(int index)
    {
    	return (index > itemHolders.size())?null:itemHolders.get(index);
    }
            
    public TripleNewsListAdapter$ViewHolder(TripleNewsListAdapter adapter) {
        this.adapter = adapter;
        
        itemHolders = new ArrayList<TripleNewsListAdapter$SingleItemViewHolder> ();
    }
    
    /**
     * Injects the row views first, since the cell holders are built from them. Holders are
     * appended in cell order, so call this only once per row view.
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
    		
    		TripleNewsListAdapter$SingleItemViewHolder h = new TripleNewsListAdapter$SingleItemViewHolder();
    		ButterKnife.inject(h, v);
    		itemHolders.add(h);
    	}
    }
}

package info.yangi.xabar.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one news cell. All fields must be injected before setAllVisibility is called, because
 * it touches every one of them.
 */
public class TripleNewsListAdapter$SingleItemViewHolder {
        

	// Views are filled in by the generated view injector
	TextView categoryView;

	TextView titleView;

	ImageView imageView;

	ImageView faviconView;

	TextView sourceView;

	TextView dateView;

	View imageHolder;
	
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

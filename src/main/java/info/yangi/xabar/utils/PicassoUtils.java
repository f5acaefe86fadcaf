package info.yangi.xabar.utils;

import com.squareup.picasso.Picasso;

/**
 * Makes sure the shared Picasso instance exists, built once from the application context.
 */
public class PicassoUtils {

	public static void init() {
		Picasso.with(ApplicationHelper.getContext());
	}

	public static void prepare() {
		init();
	}
}

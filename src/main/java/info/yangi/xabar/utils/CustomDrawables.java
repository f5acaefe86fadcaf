package info.yangi.xabar.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Plain backgrounds for news cells: the category label in the item's colour, under white text, and
 * the cell in a light tint of it, under dark text.
 */
public class CustomDrawables {

	public static final Integer[] COLORS = {
			0xFFC62828, 0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFBF360C, 0xFF00695C
	};

	public CustomDrawables(Context context) {
	}

	public Drawable getCategoryBackground(Integer color) {
		return new ColorDrawable(color);
	}

	public Drawable getItemBackground(Integer color) {
		return new ColorDrawable((color & 0x00FFFFFF) | 0x20000000);
	}
}

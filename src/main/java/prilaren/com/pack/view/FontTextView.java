package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import prilaren.com.pack.StyleableIds;
import prilaren.com.pack.utils.FontCache;

public class FontTextView extends TextView {

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    /**
     * Reads index 0 of StyleableIds.fontTextViewAttrs as a font name and looks it up in FontCache. If
     * the lookup returns null, the existing typeface stays. The TypedArray is recycled either way.
     */
    private void applyCustomFont(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.fontTextViewAttrs);
            String font = ta.getString(0);

            Typeface typeface = FontCache.getInstance().getFont(font);
            if (typeface != null) {
                setTypeface(typeface);
            }
            ta.recycle();
        }
    }

}

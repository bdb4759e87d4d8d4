package prilaren.com.pack;

import com.mockupfor.everything.R;

/**
 * Styleable arrays that the custom views read, declared in res/values/attrs.xml.
 */
public final class StyleableIds {

    /** RoundImageView: 0 colour, 1 bottom-left, 2 bottom-right, 3 top-left, 4 top-right radius. */
    public static final int[] roundImageViewAttrs = R.styleable.RoundImageView;

    /** MultiLineScrollLayout: 0 start padding, 1 spacing, 2 line count, 3 minimum line height. */
    public static final int[] MULTI_LINE_SCROLL_LAYOUT = R.styleable.MultiLineScrollLayout;

    /** FontTextView: 0 font asset path. */
    public static final int[] fontTextViewAttrs = R.styleable.FontTextView;

    private StyleableIds() {
    }
}

/*
 * Exposes the welcome activity's layout resource id as a shared constant.
 */
package app.view;

import com.mockupfor.everything.R;

public final class ResourceIds {

    public static final int layoutResId = R.layout.activity_welcome;
}

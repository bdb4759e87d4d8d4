/*
 * Shared base type for the fragments on the app's main screen.
 */
package prilaren.com.pack.activity.main;

import prilaren.com.pack.activity.BaseFragment;

public class BaseMainFragment extends BaseFragment {
}

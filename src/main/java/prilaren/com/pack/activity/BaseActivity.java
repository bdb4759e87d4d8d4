package prilaren.com.pack.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens: an AppCompat activity, so every screen has the support
 * fragment manager and the app theme's compat widgets.
 */
public class BaseActivity extends AppCompatActivity {
}

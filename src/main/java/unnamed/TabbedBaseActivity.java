package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the tabbed album screen: an AppCompatActivity, so its pages can use the support
 * fragment manager.
 */
public class TabbedBaseActivity extends AppCompatActivity {
}

package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's screens: an AppCompatActivity whose screens set their own toolbar as the
 * action bar (they use a NoActionBar theme).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the given toolbar this screen's action bar.
     */
    public void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}

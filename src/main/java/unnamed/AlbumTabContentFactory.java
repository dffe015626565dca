package unnamed;

import android.view.View;
import android.widget.TabHost;

import com.dorbeto.giri_music.tab.AllAlbumsActivity;

/**
 * Content of a tab of the all-albums screen: an empty, zero-sized view, since the pages are shown
 * by the ViewPager below the tabs.
 */
public class AlbumTabContentFactory implements TabHost.TabContentFactory {
    public AllAlbumsActivity activity;

    public AlbumTabContentFactory(AllAlbumsActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(activity);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}

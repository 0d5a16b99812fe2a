package brilaria.com.btcg2015;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import manager.FMNSettingManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    /** The app's singletons outlive an activity; each test starts from a fresh app. */
    static void resetSingletons() throws Exception {
        java.lang.reflect.Field manager = FMNSettingManager.class.getDeclaredField("newInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        java.lang.reflect.Field searchBar = SearchBarFragment.class.getDeclaredField("instance");
        searchBar.setAccessible(true);
        searchBar.set(null, null);
        FMNSettingManager.StaticVar.isFromAlgorithm = false;
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void startShowsTopMenu() {
        int[] buttons = {R.id.imageButton_menubutton1, R.id.imageButton_menubutton2, R.id.imageButton_menubutton3,
                R.id.imageButton_menubutton4, R.id.imageButton_menubutton5, R.id.imageButton_menubutton6,
                R.id.imageButton_menubutton7, R.id.imageButton_menubutton8};
        for (int id : buttons) {
            assertEquals(true, activity.findViewById(id).isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.navigationbar).getVisibility());
        assertEquals("English", ((TextView) activity.findViewById(R.id.textView_changelanguage)).getText().toString());
    }
}

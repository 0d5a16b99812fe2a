package brilaria.com.btcg2015;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.resetSingletons();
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

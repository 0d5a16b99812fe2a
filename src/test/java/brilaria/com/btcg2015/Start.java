/*
 * Launches whichever activity the package's launch intent names and prints the top screen. It
 * prints one line for each shown view that has an app resource id, giving the id's name and the
 * view's text or image resource name. A hidden view is skipped together with all of its children.
 */
package brilaria.com.btcg2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric and
 * prints each visible view of the top screen with its text or image.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("brilaria.com.btcg2015");
        // The class comes from the intent's component, so the manifest decides which activity
        // starts.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        // Only ids above 0x7f000000, the app's own resource package, are printed, so framework ids
        // are left out. The children of a skipped view are still walked.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String line = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) line += " text=\"" + ((TextView) view).getText() + "\"";
            if (view instanceof ImageView) line += " image=" + name(view, ((ImageView) view).getDrawable());
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String name(View view, Drawable drawable) {
        // A drawable that is missing, or that Robolectric did not record as made from a resource,
        // prints as none.
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id <= 0 ? "none" : view.getResources().getResourceEntryName(id);
    }
}

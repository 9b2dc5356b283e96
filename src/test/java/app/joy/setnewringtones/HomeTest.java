/*
 * Resolves the package's launch intent to confirm it opens MyMainActivity, then taps each of the
 * five home buttons in turn. Each tap must start the expected screen with the expected TITLE
 * extra.
 */
package app.joy.setnewringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import app.joy.setnewringtones.Activity.CategoryFragment;
import app.joy.setnewringtones.Activity.FeaturedActivity;
import app.joy.setnewringtones.Activity.MyMainActivity;
import app.joy.setnewringtones.Activity.SongFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensEachScreenFromItsButton() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("app.joy.setnewringtones");
        assertEquals(MyMainActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MyMainActivity.class, launch).setup().get();

        int[] buttons = {R.id.btnRingtone, R.id.btnSong, R.id.btnPopular, R.id.btnNew, R.id.btnFeatured};
        // The last three buttons open the same FeaturedActivity and are told apart only by their
        // TITLE extra.
        Class<?>[] screens = {CategoryFragment.class, SongFragment.class, FeaturedActivity.class,
                FeaturedActivity.class, FeaturedActivity.class};
        // getStringExtra gives null when the extra is absent, so null here means the two category
        // buttons send no TITLE.
        String[] titles = {null, null, "POPULAR", "NEW", "FEATURED"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Each started intent is taken off the queue, so the next pass sees only the intent of
            // its own button.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("TITLE"));
        }
    }
}

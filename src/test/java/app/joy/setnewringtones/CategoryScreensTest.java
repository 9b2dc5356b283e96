/*
 * Runs the ringtone screen (CategoryFragment) and the song screen (SongFragment) under
 * Robolectric. Each list answer is placed in Volley's disk cache through Device, or removed from
 * it, before the screen is built. Device.waitFor then turns the main looper until the grid, the
 * toast or the spinner reaches the expected state. One screen sorts its category names and the
 * other keeps the answer's order. A tap stores the chosen name in a static field and starts the
 * matching list screen. Failed reloads, offline start with retry, and failed first requests are
 * each checked on both screens or on the ringtone screen.
 */
package app.joy.setnewringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Activity.CategoryFragment;
import app.joy.setnewringtones.Activity.CategoryListItem;
import app.joy.setnewringtones.Activity.SongCategoryListItem;
import app.joy.setnewringtones.Activity.SongFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ringtone and song category grids (jobs 2 and 4). */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

    /** Shows the answered names without ".png" in two columns; a tap on the first opens its list. */
    private Intent tapFirstCategory(Class<? extends android.app.Activity> screen, String first, String second) {
        // "Zed" comes before "Love", so a sorted screen shows Love first and an order-keeping
        // screen shows Zed first; each shown name drops the folder and ".png", as in
        // "cats/Love.png" shown as "Love".
        Device.answer("", "{\"data\":[\"cats/Zed.png\",\"cats/Love.png\"]}");
        android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView grid = activity.findViewById(R.id.listView);
        // The request and the row layout finish on later looper turns, so the adapter and both
        // children are awaited before any row is read.
        Device.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(first, ((TextView) grid.getChildAt(0).findViewById(R.id.tvCatName)).getText().toString());
        assertEquals(second, ((TextView) grid.getChildAt(1).findViewById(R.id.tvCatName)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.rlMain).performClick();
        // Returns the intent started by the tap, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ringtoneCategoriesAreSortedAndATapOpensTheirList() {
        Intent next = tapFirstCategory(CategoryFragment.class, "Love", "Zed");
        assertEquals(CategoryListItem.class.getName(), next.getComponent().getClassName());
        assertEquals("Love", next.getStringExtra("KEY"));
        // The choice is also kept in a static field, where the list screen can read it.
        assertEquals("Love", CategoryFragment.selectedCategory);
    }

    @Test
    public void songCategoriesKeepTheirOrderAndATapOpensTheirList() {
        Intent next = tapFirstCategory(SongFragment.class, "Zed", "Love");
        assertEquals(SongCategoryListItem.class.getName(), next.getComponent().getClassName());
        assertEquals("Zed", SongFragment.selectedSong);
    }

    /** A reload that fails empties the grid at once, so a scroll binds no row that is gone. */
    private void failedReload(Class<? extends android.app.Activity> screen, String toast) throws Exception {
        // Twenty names, c0.png to c19.png, so that the grid holds enough rows to scroll 2000
        // pixels.
        StringBuilder names = new StringBuilder("{\"data\":[\"c0.png\"");
        for (int i = 1; i < 20; i++) {
            names.append(",\"c").append(i).append(".png\"");
        }
        Device.answer("", names + "]}");
        android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView grid = activity.findViewById(R.id.listView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The first load must have ended and its spinner stopped, so the refresh below starts from
        // a settled grid.
        Device.waitFor(() -> grid.getChildCount() > 0 && !swipe.isRefreshing());

        // With the cache empty the refresh request has no answer and fails.
        Device.forgetAnswers();
        Device.pullToRefresh(swipe);
        // The scroll comes before the failure is delivered; no children afterwards shows the grid
        // was emptied when the reload began.
        grid.scrollBy(0, 2000);
        assertEquals(0, grid.getChildCount());
        // The failure toast arrives on a later looper turn, after the request's error callback.
        Device.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void failedReloadsEmptyTheGridAndStopTheSpinner() throws Exception {
        // Each screen has its own failure text: "Not Load" for ringtones, "Error in Song" for
        // songs.
        failedReload(CategoryFragment.class, "Not Load");
        failedReload(SongFragment.class, "Error in Song");
    }

    @Test
    public void offlineShowsRetryAndRetryLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen starts in its offline state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryFragment activity = Robolectric.buildActivity(CategoryFragment.class).setup().get();
        assertEquals(View.VISIBLE, activity.retryImage.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        // The offline background is identified by the drawable resource it was created from.
        assertEquals(R.drawable.nointernet, shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Device.answer("", "{\"data\":[\"cats/Love.png\"]}");
        activity.retryImage.performClick();
        // Hiding the retry image and restoring the background happen right on the click, while the
        // load itself ends later.
        assertEquals(View.GONE, activity.retryImage.getVisibility());
        assertEquals(R.drawable.bg2, shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId());
        Device.waitFor(() -> activity.adapter != null && activity.adapter.getItemCount() == 1);
    }

    @Test
    public void failedRequestsShowTheirToasts() {
        // Under the placeholder key the URL is "", so the request fails.
        Robolectric.buildActivity(CategoryFragment.class).setup();
        // Ringtone screen first, then song screen, each awaited before the next is built, so each
        // toast is checked against its own screen.
        Device.waitFor(() -> "Not Load".equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(SongFragment.class).setup();
        Device.waitFor(() -> "Error in Song".equals(ShadowToast.getTextOfLatestToast()));
    }
}

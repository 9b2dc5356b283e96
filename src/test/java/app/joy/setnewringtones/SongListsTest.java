/*
 * Runs the three song-list activities against a local server and canned list answers, plus checks
 * on the static folder scans, name casing and the favourites table. setUp builds a JSON list of
 * three URLs on the running server, two songs and one under /broken/, which each list test
 * registers as the answer for that list's request. playPauseFavouriteOpen, brokenDownloads and
 * failedReload are then run in that order on the same activity. Each list keeps its MediaPlayer in
 * a different place, instance field or static, so a Supplier reads it fresh each time. Row titles
 * come from file names, e.g. my_song.mp3 shows as "My Song".
 */
package app.joy.setnewringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Activity.CategoryFragment;
import app.joy.setnewringtones.Activity.CategoryListItem;
import app.joy.setnewringtones.Activity.FeaturedActivity;
import app.joy.setnewringtones.Activity.RingtonePlayActivity;
import app.joy.setnewringtones.Activity.SongCategoryListItem;
import app.joy.setnewringtones.Activity.SongFragment;
import app.joy.setnewringtones.Crypto.Glob;
import app.joy.setnewringtones.DataHelperClass.SqlHelperInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The three song lists (jobs 3, 5 and 6) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SongListsTest {
    /**
     * Counter handed to Device.serve; playPauseFavouriteOpen expects it to read 1 after two plays
     * of the same song.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String list;

    @Before
    public void setUp() throws Exception {
        Device.mountStorage();
        server = Device.serve(hits);
        // The /broken/ entry is the one brokenDownloads finds as "Cut Short".
        list = "{\"data\":[\"" + Device.url(server, "/songs/my_song.mp3") + "\",\"" + Device.url(server, "/songs/other_one.mp3")
                + "\",\"" + Device.url(server, "/broken/cut_short.mp3") + "\"]}";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static int drawable(View row, int id) {
        // Reads back the drawable resource the ImageView was created from, so the favourite icon's
        // state can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Play downloads and plays, a second play uses the saved copy, pause, favourite, open. */
    private void playPauseFavouriteOpen(Activity activity, Supplier<MediaPlayer> player) {
        ListView listView = activity.findViewById(R.id.myring_list);
        File saved = new File(Device.folder("Just Set Caller Tune"), "my_song.mp3");
        Device.row(listView, R.id.myring_list_name, "My Song");
        // One row per URL in the list answer.
        assertEquals(3, listView.getAdapter().getCount());

        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_play).performClick();
        // The first play must download to "Just Set Caller Tune" and hand the player the saved
        // path, not the URL.
        Device.waitFor(() -> Device.playerOf(player.get(), saved.getPath()));
        assertEquals(Device.MP3.length, saved.length());
        // The player's own prepared event starts it.
        Device.waitFor(() -> player.get().isPlaying());
        Device.waitFor(() -> Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_pause).getVisibility() == View.VISIBLE);

        // Kept to show that a second play builds a new MediaPlayer rather than reusing this one.
        MediaPlayer first = player.get();
        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_play).performClick();
        assertNotSame(first, player.get());
        assertTrue(Device.playerOf(player.get(), saved.getPath()));
        Device.waitFor(() -> player.get().isPlaying());
        // The second play fetches nothing: the server has still seen one request, so it used the
        // saved copy.
        assertEquals(1, hits.get());

        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_pause).performClick();
        // Pausing swaps the pause button back to play.
        Device.waitFor(() -> Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_play).getVisibility() == View.VISIBLE);

        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_fav).performClick();
        // Each favourite click flips the icon, unlike first and then like again.
        Device.waitFor(() -> drawable(Device.row(listView, R.id.myring_list_name, "My Song"), R.id.myring_list_fav) == R.drawable.unlike);
        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.myring_list_fav).performClick();
        Device.waitFor(() -> drawable(Device.row(listView, R.id.myring_list_name, "My Song"), R.id.myring_list_fav) == R.drawable.like);

        Device.row(listView, R.id.myring_list_name, "My Song").findViewById(R.id.ringtone_rel_card).performClick();
        // Opening a row passes the name, URL and file name under the same three keys PlayerTest's
        // open helper uses.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("My Song", next.getStringExtra("GETMUSICNAME"));
        assertEquals(Device.url(server, "/songs/my_song.mp3"), next.getStringExtra("GETMUSICPATH"));
        assertEquals("my_song.mp3", next.getStringExtra("GETMUSICMP3"));
    }

    private static boolean idle(View row) {
        // A row counts as idle when play shows and its progress spinner is gone.
        return row.findViewById(R.id.myring_list_play).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.myring_list_progress).getVisibility() == View.GONE;
    }

    /** A song cut short on the way is not kept, and one that cannot be played leaves its row idle. */
    private static void brokenDownloads(Activity activity) {
        ListView listView = activity.findViewById(R.id.myring_list);
        File folder = Device.folder("Just Set Caller Tune");
        // ShadowMediaPlayer throws IOException when this path is set as a data source, so Other
        // One downloads but cannot be played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "other_one.mp3").getPath()), new IOException("unplayable"));
        for (String title : new String[]{"Cut Short", "Other One"}) {
            Device.row(listView, R.id.myring_list_name, title).findViewById(R.id.myring_list_play).performClick();
            // Running the main looper's queued work first lets the click's posted steps start
            // before polling.
            shadowOf(Looper.getMainLooper()).idle();
            Device.waitFor(() -> Device.tasksDone() && idle(Device.row(listView, R.id.myring_list_name, title)));
        }
        // The truncated download must not be left in the folder.
        assertFalse(new File(folder, "cut_short.mp3").exists());
    }

    /**
     * A reload empties a long list at once, so a drag while it loads binds no row that is gone;
     * when the reload fails, the spinner stops and a toast says so.
     */
    private void failedReload(Activity activity, String url, String toast) throws Exception {
        ListView listView = activity.findViewById(R.id.myring_list);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        StringBuilder songs = new StringBuilder("{\"data\":[\"" + Device.url(server, "/songs/s0.mp3") + "\"");
        // Twenty songs make the list long enough that some rows are scrolled off screen.
        for (int i = 1; i < 20; i++) {
            songs.append(",\"").append(Device.url(server, "/songs/s" + i + ".mp3")).append("\"");
        }
        Device.answer(url, songs + "]}");
        Device.pullToRefresh(swipe);
        // Waits until all twenty entries have loaded, rows are drawn and the spinner has stopped.
        Device.waitFor(() -> listView.getAdapter().getCount() == 20 && listView.getChildCount() > 0 && !swipe.isRefreshing());

        // With no canned answers left, the next reload fails.
        Device.forgetAnswers();
        Device.pullToRefresh(swipe);
        // The finger is on a row's padding, outside its buttons, so the list itself scrolls.
        long time = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: the finger
        // lands at x 1, y 400.
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 400, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 30 pixels each drag the list 300 pixels up while the reload is still
            // running.
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 1, 400 - step * 30, 0));
        }
        Device.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && !swipe.isRefreshing());
        // No rows remain: the reload emptied the list and the failure did not refill it.
        assertEquals(0, listView.getChildCount());
    }

    @Test
    public void categoryRingtonesPlayPauseFavouriteAndOpen() throws Exception {
        // The category request is Glob.decryptedFirst followed by the category name, and the
        // static selectedCategory must be set before the activity is built.
        Device.answer(Glob.decryptedFirst + "Love", list);
        CategoryFragment.selectedCategory = "Love";
        CategoryListItem activity = Robolectric.buildActivity(CategoryListItem.class,
                new Intent().putExtra("KEY", "Love")).setup().get();
        assertEquals("Love", activity.titleView.getText().toString());
        playPauseFavouriteOpen(activity, () -> activity.mediaPlayer);
        brokenDownloads(activity);
        // On a failed reload the category list toasts "Not Load", while the song list below toasts
        // "Error".
        failedReload(activity, Glob.decryptedFirst + "Love", "Not Load");
    }

    @Test
    public void songListPlaysPausesFavouritesAndOpens() throws Exception {
        Device.answer(Glob.decryptedSecond + "Hits", list);
        // The song list reads its name from the static selectedSong, not from an intent extra.
        SongFragment.selectedSong = "Hits";
        SongCategoryListItem activity = Robolectric.buildActivity(SongCategoryListItem.class).setup().get();
        playPauseFavouriteOpen(activity, () -> SongCategoryListItem.mediaPlayer);
        brokenDownloads(activity);
        failedReload(activity, Glob.decryptedSecond + "Hits", "Error");
    }

    @Test
    public void featuredListsTitleEveryEntryAndPlays() throws Exception {
        Device.answer("", list);
        String[][] titles = {{"POPULAR", "Popular Caller Tune"}, {"NEW", "New Caller Tune"}, {"FEATURED", "Featured Caller Tune"}};
        FeaturedActivity activity = null;
        for (String[] title : titles) {
            // One activity is built per title, but only the last, FEATURED, goes on to the shared
            // helpers.
            activity = Robolectric.buildActivity(FeaturedActivity.class, new Intent().putExtra("TITLE", title[0])).setup().get();
            assertEquals(title[1], activity.titleView.getText().toString());
        }
        playPauseFavouriteOpen(activity, () -> FeaturedActivity.mediaPlayer);
        brokenDownloads(activity);
        failedReload(activity, "", "Not Load");
    }

    @Test
    public void offlineListsShowRetryAndFailedOnesTheirToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline checks.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeaturedActivity featured = Robolectric.buildActivity(FeaturedActivity.class, new Intent().putExtra("TITLE", "NEW")).setup().get();
        assertEquals(View.VISIBLE, featured.retryButton.getVisibility());
        assertEquals(View.GONE, featured.listView.getVisibility());
        // Retrying while still offline only toasts; the list stays hidden.
        featured.retryButton.performClick();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        CategoryListItem category = Robolectric.buildActivity(CategoryListItem.class).setup().get();
        assertEquals(View.VISIBLE, category.retryButton.getVisibility());
        // The category screen's offline background is the nointernet drawable.
        assertEquals(R.drawable.nointernet, shadowOf(category.mainLayout.getBackground()).getCreatedFromResId());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online again, but this test registers no answer, so the song list's load fails with its
        // "Error" toast.
        Robolectric.buildActivity(SongCategoryListItem.class).setup();
        Device.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void folderScanKeepsOnlyMp3FilesOverOneKilobyte() throws Exception {
        File folder = Device.folder("scan");
        folder.mkdirs();
        // 1025 bytes is kept while exactly 1024 is dropped, so the size must exceed one kilobyte;
        // the .wav is dropped whatever its size.
        Device.write(new File(folder, "big.mp3"), new byte[1025]);
        Device.write(new File(folder, "edge.mp3"), new byte[1024]);
        Device.write(new File(folder, "big.wav"), new byte[4096]);
        FeaturedActivity.mp3Paths.clear();
        FeaturedActivity.setList(folder);
        assertEquals(new File(folder, "big.mp3").toString(), String.join(",", FeaturedActivity.mp3Paths));
        SongCategoryListItem.localSongPaths.clear();
        SongCategoryListItem.setFileList(folder);
        // Both scans must give the same paths in the same order.
        assertEquals(FeaturedActivity.mp3Paths, SongCategoryListItem.localSongPaths);
    }

    @Test
    public void namesAreCapitalisedPerRunOfLetters() {
        assertEquals("My Song", FeaturedActivity.replace("mY sONG"));
        // A digit ends a run of letters, so "abc2def" becomes "Abc2Def"; every other letter is
        // lowered, e.g. "mY sONG" becomes "My Song".
        assertEquals("Abc2Def", SongCategoryListItem.replace("abc2def"));
    }

    @Test
    public void favouriteFlagIsInsertedThenUpdated() {
        SqlHelperInfo db = new SqlHelperInfo(RuntimeEnvironment.getApplication()).initData();
        db.insertData("a.mp3", 0);
        // The favourite flag goes from 0 to 1 on the row that already exists.
        db.updateData("a.mp3", 1);
        // Updating a path with no row must not insert one.
        db.updateData("unknown.mp3", 1);
        Cursor cursor = db.getPath("a.mp3");
        // Read without moveToFirst, so getPath must return a cursor already positioned on its row.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("flag")));
        cursor.close();
        assertEquals(0, db.getPath("unknown.mp3").getCount());
        // getFlag(1) lists the paths flagged 1; unknown.mp3 is absent because its update inserted
        // nothing.
        assertEquals(new ArrayList<>(java.util.List.of("a.mp3")), db.getFlag(1));
    }
}

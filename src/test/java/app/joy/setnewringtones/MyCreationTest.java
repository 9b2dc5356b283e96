/*
 * Exercises the saved ringtone list and saved wallpaper grid of MyCreationActivity, plus the
 * online wallpaper grid. Before each test storage is mounted, both app folders are created, and
 * the static shared player is cleared. Each test writes files into a folder, builds the activity,
 * and clicks row views. Dialogs are confirmed through the latest AlertDialog, and results are read
 * from RingtonAdapter.mediaPlayer, started intents, toasts, WallpaperManager and the files
 * themselves. The pinch and event helpers build the two-finger touch stream that the zoom view's
 * scale detector reads. The online test answers every request from a local server and records the
 * paths asked for.
 */
package app.joy.setnewringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.joy.setnewringtones.Activity.MyCreationActivity;
import app.joy.setnewringtones.Activity.WallpaperActivity;
import app.joy.setnewringtones.Adapter.RingtonAdapter;
import app.joy.setnewringtones.view.TouchImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** My ringtones, my wallpapers (jobs 10 and 11, in MyCreationActivity) and online wallpapers (job 12). */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {
    private File ringtones;
    private File wallpapers;

    @Before
    public void setUp() {
        // Storage must report mounted before the folders are used, and every media source gets a
        // 5000 ms duration so the player can prepare.
        Device.mountStorage();
        ringtones = Device.folder("Just Call Set Caller Tune");
        wallpapers = Device.folder("Set Caller Tune Wallpapers");
        // The folders must exist before files are written into them.
        ringtones.mkdirs();
        wallpapers.mkdirs();
        // The shared player is static, so one left by an earlier test is dropped.
        RingtonAdapter.mediaPlayer = null;
    }

    /**
     * Presses the positive button of the most recent alert dialog, then idles the main looper so
     * work posted by the click runs before the assertions.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource the row's play/pause image was built from, for example R.drawable.ic_pause
     * while the row plays.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myRingtonesPlayStopSwitchShareAndDelete() throws Exception {
        Device.write(new File(ringtones, "my_song.mp3"), Device.MP3);
        Device.write(new File(ringtones, "other_one.mp3"), Device.MP3);
        // notes.txt holds the same bytes as the songs, yet only two rows are expected, so it is
        // not listed.
        Device.write(new File(ringtones, "notes.txt"), Device.MP3);
        Activity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.gridview);
        Device.waitFor(() -> list.getChildCount() == 2);

        // Titles come from the file names: my_song.mp3 shows as "My Song", other_one.mp3 as "Other
        // One".
        Device.row(list, R.id.txt_title_name, "My Song").findViewById(R.id.img_play_pause).performClick();
        assertTrue(RingtonAdapter.mediaPlayer.isPlaying());
        assertTrue(Device.playerOf(RingtonAdapter.mediaPlayer, new File(ringtones, "my_song.mp3").getAbsolutePath()));
        // A row inflated anew, as on a scroll, keeps the playing player.
        MediaPlayer playing = RingtonAdapter.mediaPlayer;
        // A null convertView makes the adapter inflate a fresh row, as a scroll would.
        list.getAdapter().getView(1, null, list);
        assertSame(playing, RingtonAdapter.mediaPlayer);
        // The icon may change on a later looper turn, so it is awaited rather than read at once.
        Device.waitFor(() -> icon(Device.row(list, R.id.txt_title_name, "My Song")) == R.drawable.ic_pause);
        // A second tap on the playing row pauses it and resets its icon to play.
        Device.row(list, R.id.txt_title_name, "My Song").findViewById(R.id.img_play_pause).performClick();
        assertFalse(RingtonAdapter.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(Device.row(list, R.id.txt_title_name, "My Song")));

        // My Song is started again, so switching to Other One has a running player to replace.
        Device.row(list, R.id.txt_title_name, "My Song").findViewById(R.id.img_play_pause).performClick();
        MediaPlayer switchedFrom = RingtonAdapter.mediaPlayer;
        Device.row(list, R.id.txt_title_name, "Other One").findViewById(R.id.img_play_pause).performClick();
        assertTrue(Device.playerOf(RingtonAdapter.mediaPlayer, new File(ringtones, "other_one.mp3").getAbsolutePath()));
        // END is the state a released ShadowMediaPlayer ends in, so the player left behind has
        // been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(switchedFrom).getState());
        // Only the row now playing may show pause.
        Device.waitFor(() -> icon(Device.row(list, R.id.txt_title_name, "Other One")) == R.drawable.ic_pause && icon(Device.row(list, R.id.txt_title_name, "My Song")) == R.drawable.ic_play);

        Device.row(list, R.id.txt_title_name, "My Song").findViewById(R.id.img_share).performClick();
        // Sharing starts a chooser, whose EXTRA_INTENT carries the SEND intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(ringtones, "my_song.mp3")).getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Deleting the first row keeps each remaining title beside its own file.
        RingtonAdapter adapter = (RingtonAdapter) list.getAdapter();
        String first = adapter.songPaths.get(0);
        String second = adapter.songPaths.get(1);
        // The first visible row is deleted, and the delete takes effect once its dialog is
        // confirmed.
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        confirm();
        assertEquals(List.of(second), adapter.songPaths);
        // After the removal, index 0 of the uri list must name the second file, so titles and
        // files stay paired.
        assertEquals(second, new File(adapter.songUris.get(0)).getName());
        View empty = activity.findViewById(R.id.ringtones).findViewById(R.id.noimage);
        // The empty-list image stays hidden while a row remains.
        assertEquals(View.GONE, empty.getVisibility());
        Device.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        confirm();
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The two names must differ, or the check that only the second remains would prove
        // nothing.
        assertFalse(first.equals(second));
    }

    @Test
    public void aSavedRingtoneThatCannotPlayLeavesItsRowIdle() throws Exception {
        File broken = new File(ringtones, "broken.mp3");
        Device.write(broken, Device.MP3);
        // Setting this file as a player source throws, so the tap cannot start playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAbsolutePath()), new IOException("unplayable"));
        Activity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.gridview);
        Device.row(list, R.id.txt_title_name, "Broken").findViewById(R.id.img_play_pause).performClick();
        // After the failure the row returns to the play icon, and the player is not playing.
        Device.waitFor(() -> icon(Device.row(list, R.id.txt_title_name, "Broken")) == R.drawable.ic_play);
        assertFalse(RingtonAdapter.mediaPlayer.isPlaying());
    }

    @Test
    public void myWallpapersPreviewZoomShareSetAndDelete() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Fixed seed 1 gives the same random colors each run, producing a real 64 by 64 PNG.
        Random random = new Random(1);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File image = new File(wallpapers, "beach.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Neither tiny.jpg nor notes.txt is expected to become an item: the grid holds only
        // beach.png.
        Device.write(new File(wallpapers, "tiny.jpg"), new byte[1024]);
        Device.write(new File(wallpapers, "notes.txt"), new byte[4096]);
        Activity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_mycreation);
        Device.waitFor(() -> grid.getChildCount() == 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = grid.getChildAt(0);

        // Tapping the picture opens a preview dialog whose zoom view is as wide as the screen.
        item.findViewById(R.id.iv_creationimage).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        TouchImageView zoom = preview.findViewById(R.id.iv_creationzoom);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, zoom.getLayoutParams().width);
        // The view must be laid out before its image matrix holds the fitted scale that the pinch
        // starts from.
        Device.waitFor(() -> zoom.getWidth() > 0);
        float before = scale(zoom.getImageMatrix());
        pinch(zoom);
        // Fingers moving apart must raise the x scale above its fitted value.
        assertTrue(scale(zoom.getImageMatrix()) > before);

        item.findViewById(R.id.ic_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Setting the wallpaper asks for confirmation first; afterwards the toast shows and a
        // system wallpaper bitmap is stored.
        item.findViewById(R.id.ic_set_as).performClick();
        confirm();
        assertEquals("Wallpaper set successfully...", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // A confirmed delete removes the file and the item, and shows the empty image in the
        // wallpapers container.
        item.findViewById(R.id.ic_delete).performClick();
        confirm();
        assertFalse(image.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallpapers).findViewById(R.id.noimage).getVisibility());
    }

    /**
     * Reads the horizontal scale entry of the 3x3 matrix, for example 1.0 for the identity and 2.0
     * after doubling.
     */
    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers that move apart. */
    private static void pinch(View view) {
        // One shared down time keeps the moves in one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 100));
        // POINTER_DOWN, shifted to pointer index 1, adds the second finger at (110,110) beside the
        // first at (100,100).
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 110, 110));
        for (int step = 1; step <= 5; step++) {
            // Each 20 ms step moves the first finger 15 back and the second 15 forward on both
            // axes. By step 5 they sit at (25,25) and (185,185), so the gap between them grows
            // about sixteenfold.
            view.dispatchTouchEvent(event(down + step * 20, MotionEvent.ACTION_MOVE, 100 - step * 15, 110 + step * 15, 110 + step * 15));
        }
    }

    /**
     * Two values give one finger at (x,y); three give two fingers, the first at (v,v) and the
     * second at the next pair.
     */
    private static MotionEvent event(long time, int action, float... xy) {
        int count = xy.length == 2 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = coords[0].y = xy[0];
        if (count == 2) {
            coords[0].x = coords[0].y = xy[0];
            coords[1].x = xy[1];
            coords[1].y = xy[2];
        } else {
            // With one finger the second value is its y.
            coords[0].y = xy[1];
        }
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void onlineWallpapersLoadEachNameFromTheRemoteFolder() throws Exception {
        // The server's handler thread adds paths while the test thread reads them, so the list
        // must allow both at once.
        List<String> asked = new CopyOnWriteArrayList<>();
        // The hosts file in surefire's argLine maps the wallpaper host to 127.0.0.1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // Every path is answered 404 with no body; the test only needs the paths asked for.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
            String[] names = activity.getResources().getStringArray(R.array.wallpaper_names);
            // One grid item per name in the wallpaper_names array.
            assertEquals(names.length, ((android.widget.GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
            // The first name is requested under the remote wallpaper folder's path.
            Device.waitFor(() -> asked.contains("/panchhi/assets/images/AONERingtoneWallpaper/" + names[0]));
            assertNotNull(activity.loadingIndicator);
        } finally {
            // Stopped in finally, so port 80 is freed even when an assertion fails.
            server.stop(0);
        }
    }
}

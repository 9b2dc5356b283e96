/*
 * Drives the ringtone player, SIM choice and result screens under Robolectric against a local HTTP
 * server, checking where downloads land, what each tone button points the system default at, and
 * what sharing starts. setUp empties FileProvider's cached roots, mounts storage and starts a
 * server that is handed the hits counter, and tearDown stops that server, so each test begins with
 * fresh storage and a fresh server. The open helpers start RingtonePlayActivity with a song name,
 * URL and file name. shared pops the chooser that was started for result and returns the intent
 * wrapped inside it.
 */
package app.joy.setnewringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.joy.setnewringtones.Activity.ResultActivity;
import app.joy.setnewringtones.Activity.RingtonePlayActivity;
import app.joy.setnewringtones.Activity.SelectedSim;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ringtone player, SIM choice and result screens (jobs 7 to 9). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Counter handed to Device.serve; only aNameThatClimbsOutOfTheFolderIsRefused reads it back.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives the storage of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so access checks must be lifted before the static map can be read
        // with a null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Storage is mounted only after the cache is cleared, so any root FileProvider resolves
        // later is built from this test's storage.
        Device.mountStorage();
        server = Device.serve(hits);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private RingtonePlayActivity open(String mp3) {
        // Always fetches /songs/my_song.mp3 from the running server; only the stored file name
        // varies, which lets a test pass a name such as "../x.mp3".
        return open(Device.url(server, "/songs/my_song.mp3"), mp3);
    }

    private static RingtonePlayActivity open(String url, String mp3) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(RingtonePlayActivity.class, new Intent()
                .putExtra("GETMUSICNAME", "My Song")
                .putExtra("GETMUSICPATH", url)
                .putExtra("GETMUSICMP3", mp3)).setup().get();
    }

    private static Intent shared(Activity activity) {
        // getNextStartedActivityForResult removes the intent it returns, so each share is read
        // once and a later call sees the next intent or null.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playerDownloadsSetsEachToneKindAndShares() {
        RingtonePlayActivity activity = open("my_song.mp3");
        File saved = new File(Device.folder("Just Set Caller Tune"), "my_song.mp3");
        // No button is clicked, so merely opening the player must save the song to "Just Set
        // Caller Tune".
        Device.waitFor(Device::tasksDone);
        assertEquals(Device.MP3.length, saved.length());

        // Registers LegacyMediaStore under the "media" authority, so the MediaStore rows the tone
        // buttons write can be queried back.
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        // Each pair links a button id to the RingtoneManager type whose default that button should
        // change.
        int[][] kinds = {{R.id.fab_ringtone, RingtoneManager.TYPE_RINGTONE},
                {R.id.fab_notification, RingtoneManager.TYPE_NOTIFICATION}, {R.id.fab_alarm, RingtoneManager.TYPE_ALARM}};
        String[] toasts = {"Ringtone Set Successfully", "Notification Set Successfully", "Alarm Set Successfully"};
        for (int i = 0; i < kinds.length; i++) {
            activity.findViewById(kinds[i][0]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            Device.waitFor(Device::tasksDone);
            // The new default for that type must resolve to a row whose DATA column holds the
            // absolute path of the file saved on opening.
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, kinds[i][1]);
            try (Cursor row = activity.getContentResolver().query(tone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(saved.getAbsolutePath(), row.getString(0));
            }
        }

        activity.findViewById(R.id.ringplayshare).performClick();
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file URI.
        assertEquals("app.joy.setnewringtones.provider", stream.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Set New Ringtones Create By : "));
    }

    @Test
    public void downloadSavesBehindItsDialog() {
        RingtonePlayActivity activity = open("my_song.mp3");
        activity.findViewById(R.id.fab_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        File saved = new File(Device.folder("Just Call Set Caller Tune"), "my_song.mp3");
        // The dialog closes once the save ends, and the copy lands in "Just Call Set Caller Tune",
        // a different folder from the one the opening download used.
        Device.waitFor(() -> !dialog.isShowing());
        assertEquals(Device.MP3.length, saved.length());
    }

    @Test
    public void shareDownloadsFirstWhenTheFileIsNotThere() {
        RingtonePlayActivity activity = open("my_song.mp3");
        activity.findViewById(R.id.ringplayshare).performClick();
        // With no saved file, the chooser appears only after a download, so the test polls with
        // peek and leaves the intent for shared() to pop.
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertFalse(activity.waitDialog.isShowing());
        Uri stream = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is the "Just Set Caller Tune" file under FileProvider's external_files root.
        assertEquals("/external_files/Just Set Caller Tune/my_song.mp3", stream.getPath());
    }

    @Test
    public void tonesAndShareUseOnlyTheFileTheirFolderHolds() throws Exception {
        // Saved by an earlier download; the song's server is gone, so nothing lands in the tones' folder.
        Device.folder("Just Call Set Caller Tune").mkdirs();
        Device.write(new File(Device.folder("Just Call Set Caller Tune"), "my_song.mp3"), Device.MP3);
        int port;
        // Binding port 0 and closing the socket at once yields a port where nothing listens, so
        // every download from it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        RingtonePlayActivity activity = open("http://127.0.0.1:" + port + "/songs/my_song.mp3", "my_song.mp3");
        Device.waitFor(Device::tasksDone);

        activity.findViewById(R.id.fab_ringtone).performClick();
        // No toast shows, because the tone buttons look only in their own folder, not in the
        // download folder that does hold a copy.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab_download).performClick();
        Device.waitFor(Device::tasksDone);
        activity.findViewById(R.id.ringplayshare).performClick();
        // Share also ignores the download folder's copy, retries the dead server and toasts
        // "Download Failed"; no chooser may follow.
        Device.waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aNameThatClimbsOutOfTheFolderIsRefused() {
        RingtonePlayActivity activity = open("../x.mp3");
        activity.findViewById(R.id.fab_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Device.waitFor(() -> !dialog.isShowing() && Device.tasksDone());
        // The server must have counted exactly four requests, and nothing named x.mp3 may exist at
        // the place the folder helper gives that name.
        assertEquals(4, hits.get());
        assertFalse(Device.folder("x.mp3").exists());
    }

    @Test
    public void setCallerTuneOpensSimChoiceAndEachOperatorTheResult() {
        RingtonePlayActivity player = open("my_song.mp3");
        player.findViewById(R.id.llSetcallertune).performClick();
        // SelectedSim is started with startActivity, not for a result.
        Intent simIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(SelectedSim.class.getName(), simIntent.getComponent().getClassName());

        SelectedSim sim = Robolectric.buildActivity(SelectedSim.class, simIntent).setup().get();
        int[] operators = {R.id.sim1, R.id.sim2, R.id.sim3, R.id.sim4, R.id.sim5, R.id.sim6, R.id.sim7, R.id.sim8};
        // Each of the eight operator buttons must start ResultActivity; every click pops its own
        // intent, so one button is checked at a time.
        for (int operator : operators) {
            sim.findViewById(operator).performClick();
            assertEquals(ResultActivity.class.getName(), shadowOf(sim).getNextStartedActivity().getComponent().getClassName());
        }
        // ResultActivity is built without an intent, so it must come up with no extras.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.back).performClick();
        // Each back button must finish its own screen: result first, then SIM choice, then the
        // player.
        assertTrue(result.isFinishing());
        sim.findViewById(R.id.tvBack).performClick();
        assertTrue(sim.isFinishing());
        player.findViewById(R.id.backBtn).performClick();
        assertTrue(player.isFinishing());
    }
}

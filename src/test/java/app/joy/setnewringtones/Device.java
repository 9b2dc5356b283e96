package app.joy.setnewringtones;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests set up around the app as a device and its servers would be: the answer to a
 * list request in Volley's disk cache, an mp3 server on 127.0.0.1, mounted storage and media
 * info for the player.
 */
public class Device {
    public static final byte[] MP3 = new byte[4096];

    /** Puts a list answer into Volley's disk cache under the URL the screen itself requests. */
    public static void answer(String url, String json) {
        DiskBasedCache cache = new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry entry = new Cache.Entry();
        entry.data = json.getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = System.currentTimeMillis() + 3_600_000;
        cache.put(url, entry);
    }

    /** Empties Volley's disk cache, so the next list request has no answer and fails. */
    public static void forgetAnswers() {
        new DiskBasedCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley")).clear();
    }

    /** What a pull on the layout does once it lets go: the spinner turns and the screen reloads. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Serves MP3 for every path on 127.0.0.1, after a network's latency, and counts the requests
     * in hits. Under /broken/ the connection drops halfway through the song.
     */
    public static HttpServer serve(AtomicInteger hits) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (exchange.getRequestURI().getPath().startsWith("/broken/")) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(MP3, 0, MP3.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            exchange.sendResponseHeaders(200, MP3.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(MP3);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    public static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Whether the player was made for the file at path, as the app parses it. */
    public static boolean playerOf(android.media.MediaPlayer player, String path) {
        return player != null && DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path))
                .equals(shadowOf(player).getDataSource());
    }

    public static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The row of the list whose title view (titleId) shows title, once the list has laid it out. */
    public static View row(ListView list, int titleId, String title) {
        waitFor(() -> find(list, titleId, title) != null);
        return find(list, titleId, title);
    }

    private static View find(ListView list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether every task on AsyncTask's thread pool has ended. */
    public static boolean tasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Runs the main looper, as a device would, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

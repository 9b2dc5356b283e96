/*
 * Shows a list of ringtone URLs loaded as JSON over the network, titled from the TITLE extra, and
 * lets the user preview, favourite or open each one. setDataInList checks connectivity and then
 * either shows a retry screen or sends a Volley GET. The response's "data" array becomes
 * FeatureModel rows in the static featureList, which FeatureAdapter displays. Tapping play scans
 * the "Just Set Caller Tune" folder through setList for an mp3 with the same file name: a match
 * plays at once, otherwise DownloadRingTask saves the file there and then plays it. All rows share
 * one static MediaPlayer, which onPause, onDestroy and onBackPressed release, and favourite flags
 * are kept per URL in SqlHelperInfo.
 */
package app.joy.setnewringtones.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Crypto.CryptoString;
import app.joy.setnewringtones.Crypto.VollyDataSet;
import app.joy.setnewringtones.DataHelperClass.SqlHelperInfo;
import app.joy.setnewringtones.R;
import app.joy.setnewringtones.model.FeatureModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedActivity extends AppCompatActivity {

    public TextView titleView;
    public String title, str;
    public PercentRelativeLayout mainLayout;
    public ImageView backButton, retryButton;
    /**
     * Static, so it stays reachable from code outside this instance; it is turned off on every
     * outcome of setDataInList.
     */
    public static SwipeRefreshLayout swipeRefresh;
    /**
     * Static list that the Volley response fills and the adapter shows by reference, so clearing
     * it also empties the visible list.
     */
    public static ArrayList<FeatureModel> featureList;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured);
        // Allows every StrictMode thread operation, so disk and network calls on the main thread
        // are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        title = getIntent().getStringExtra("TITLE");
        titleView = findViewById(R.id.tvTitle);
        mainLayout = findViewById(R.id.ppMain);
        retryButton = findViewById(R.id.iv_retry);
        backButton = findViewById(R.id.backBtn);
        listView = findViewById(R.id.myring_list);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // The first folder is where DownloadRingTask writes previews and where MyPlayRing looks
        // for them before downloading.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Just Set Caller Tune/");
        File downloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Just Call Set Caller Tune/");
        featureList = new ArrayList<>();
        file.mkdirs();
        downloadDir.mkdirs();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeaturedActivity.this.onBackPressed();
            }
        });

        // A TITLE extra is expected; any value other than the three known ones leaves str null, so
        // the title text is set to null.
        if (title.equals("POPULAR")) {
            str = "Popular Caller Tune";
        } else if (title.equals("NEW")) {
            str = "New Caller Tune";
        } else if (title.equals("FEATURED")) {
            str = "Featured Caller Tune";
        }
        titleView.setText(str);
        // The first load. onResume runs right after and requests the list again.
        setDataInList();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callRefresh();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * Handler for the retry icon, which setDataInList shows only when there is no connection.
     */
    public void check() {
        if (checkConnection()) {
            setDataInList();
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses any preview before reloading, because the reload rebuilds every row and drops their
     * playing flags. Exceptions from the reload are only logged, so a failed pull-to-refresh does
     * not end the activity.
     */
    public void callRefresh() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        try {
            setDataInList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list layout and spinner before the request when online, or the no-internet
     * background and retry icon when offline. Either way the refresh spinner ends in the off
     * state.
     */
    public void setDataInList() {
        if (checkConnection()) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.bg2));
            retryButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
            // Cleared before the request, because the response appends to this same list. The
            // list view shows it, so it is told at once.
            if (featureList != null) {
                featureList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // A new request queue is built on each call, so every refresh and every onResume sends
            // its own request.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The request URL is whatever CryptoString.key returns for this fixed argument.
            String url = CryptoString.key("0D8D47B532CCFE9C851D288E5F4AA306F4A2B3BF36670B9F1A1486E6DD170D73BE27DBF74A1BF0FF4F86B909799EB7D061956F93FDE9B119C61144D1CE19A224");
            // VollyDataSet is given this activity, the GET method, the URL and both listeners. The
            // raw listener receives an Object, which is cast to String below.
            VollyDataSet stringRequest = new VollyDataSet(FeaturedActivity.this, Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // onCreate and onResume both request the list, so each answer replaces it.
                        featureList.clear();

                        // Each array element is taken as a ringtone URL string and wrapped with
                        // playing and loading set to false.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FeatureModel model = new FeatureModel((String) jsonArray.get(i), false, false);
                            featureList.add(model);
                            // The list is shuffled after each add, so the final order is random.
                            // For example, three URLs arrive as A, B, C and may be shown as C, A,
                            // B.
                            Collections.shuffle(featureList);
                        }
                        // A fresh adapter, with its own SqlHelperInfo, replaces the old one on
                        // each response. It is stored in the static field so the lifecycle methods
                        // can reach it.
                        adapter = new FeatureAdapter(FeaturedActivity.this, featureList);
                        listView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a malformed body the spinner stops and the list stays as cleared
                        // before the request.
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    // Network or server errors leave the list empty and show only this toast.
                    Toast.makeText(FeaturedActivity.this, "Not Load", Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(stringRequest);
        } else {
            swipeRefresh.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * True when there is an active network that is connected or connecting. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean checkConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Builds one row per FeatureModel and handles the play, pause, favourite and open taps, using
     * the outer class's static player and folder scan.
     */
    public class FeatureAdapter extends BaseAdapter {

        public Context context;
        public List<FeatureModel> models;
        public SqlHelperInfo dbHelper;
        /**
         * Set by DownloadRingTask once the output file is open. onPostExecute, onBackPressed,
         * onPause and onDestroy clear it.
         */
        public String downloadPath;
        public String fileName, currentFileName, songName, currentPath;
        /**
         * Every getView call overwrites these view fields, so they hold the views of the row built
         * most recently.
         */
        public TextView nameView;
        public ImageView playButton, pauseButton, favButton;
        public ProgressBar progressBar;
        public LinearLayout cardLayout;

        /**
         * initData runs before any row asks the helper for a favourite flag.
         */
        public FeatureAdapter(Context context, List<FeatureModel> models) {
            dbHelper = new SqlHelperInfo(context);
            dbHelper.initData();
            this.context = context;
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list is replaced as a whole, never edited in
            // place.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // drawn fresh from its model's flags.
            convertView = LayoutInflater.from(context).inflate(R.layout.single_item_music, null, true);
            nameView = convertView.findViewById(R.id.myring_list_name);
            playButton = convertView.findViewById(R.id.myring_list_play);
            pauseButton = convertView.findViewById(R.id.myring_list_pause);
            progressBar = convertView.findViewById(R.id.myring_list_progress);
            favButton = convertView.findViewById(R.id.myring_list_fav);
            ImageView detailButton = convertView.findViewById(R.id.btn_click_detail);
            cardLayout = convertView.findViewById(R.id.ringtone_rel_card);
            // The display name comes from the URL's last path segment. For example,
            // ".../my_tune_song.mp3" becomes "my_tune_song.mp3", then "my tune song", then "My
            // Tune Song" after replace.
            String setName = models.get(position).url;
            File file = new File(setName);
            String displayName = file.getName();
            displayName = displayName.replace(".mp3", "").replace("_", " ");
            String finalName = replace(displayName);
            nameView.setText(finalName);

            // The playing flag chooses between the pause icon with the highlighted card and the
            // play icon with the plain card. MyPlayRing and the player callbacks set this flag.
            if (models.get(position).playing) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_backone));
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));
            }
            // The loading flag is true only while DownloadRingTask fetches this row's file.
            if (models.get(position).loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // A stored flag of 0 shows the unlike icon and any other value shows like. A URL with
            // no database row also shows like.
            Cursor cursor = dbHelper.getPath(models.get(position).url);
            if (cursor != null && cursor.moveToFirst()) {
                int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                if (flag == 0) {
                    favButton.setImageResource(R.drawable.unlike);
                } else {
                    favButton.setImageResource(R.drawable.like);
                }
            } else {
                favButton.setImageResource(R.drawable.like);
            }
            cursor.close();
            // Every listener captures this row's position, so taps act on models.get(position)
            // even though the view fields point to the last-built row.
            favButton.setOnClickListener(new MyFavList(position));
            pauseButton.setOnClickListener(new PauseRing());
            cardLayout.setBackground(context.getResources().getDrawable(models.get(position).playing ? R.drawable.ringtone_backone : R.drawable.ringtone_back));
            playButton.setOnClickListener(new MyPlayRing(position));
            cardLayout.setOnClickListener(new CardRelClick(position, finalName));
            return convertView;
        }

        /**
         * Toggles the stored favourite flag for one URL: 0 becomes 1, 1 becomes 0, and a URL with
         * no row is inserted with 0.
         */
        public class MyFavList implements View.OnClickListener {
            int position;

            public MyFavList(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Cursor cursor = dbHelper.getPath(models.get(position).url);
                if (cursor != null && cursor.moveToFirst()) {
                    int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                    if (flag == 0) {
                        dbHelper.updateData(models.get(position).url, 1);
                        favButton.setImageResource(R.drawable.like);
                    } else if (flag == 1) {
                        dbHelper.updateData(models.get(position).url, 0);
                    }
                    cursor.close();
                    // notifyDataSetChanged makes getView redraw every row's icon from the stored
                    // flag, so the icon on screen follows the database, not the setImageResource
                    // calls here.
                    notifyDataSetChanged();
                } else {
                    dbHelper.insertData(models.get(position).url, 0);
                }
                favButton.setImageResource(R.drawable.unlike);
                cursor.close();
                notifyDataSetChanged();
            }
        }

        /**
         * Opens RingtonePlayActivity for one row after clearing all preview state, so nothing
         * keeps playing or loading in this list.
         */
        public class CardRelClick implements View.OnClickListener {

            int position;
            String name;

            public CardRelClick(int position, String name) {
                this.position = position;
                this.name = name;
            }
            @Override
            public void onClick(View v) {
                // Static, so the chosen URL stays readable after this activity is paused.
                selectedPath = models.get(position).url;
                File file = new File(models.get(position).url);
                fileName = file.getName();
                for (int i = 0; i < models.size(); i++) {
                    models.get(i).playing = false;
                }
                notifyDataSetChanged();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                for (int i = 0; i < models.size(); i++) {
                    models.get(i).loading = false;
                }
                progressBar.setVisibility(View.GONE);
                // Extras passed: the formatted display name, the full URL, and the bare file name
                // such as "my_tune_song.mp3".
                Intent intent = new Intent(context, RingtonePlayActivity.class);
                intent.putExtra("GETMUSICNAME", name);
                intent.putExtra("GETMUSICPATH", selectedPath);
                intent.putExtra("GETMUSICMP3", fileName);
                context.startActivity(intent);
            }
        }

        /**
         * Shared by all rows. It clears every playing flag and pauses the shared player without
         * releasing it.
         */
        public class PauseRing implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < models.size(); i++) {
                    models.get(i).playing = false;
                }
                notifyDataSetChanged();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Starts a preview for one row. The file is played from the folder if it is already there,
         * otherwise it is downloaded first.
         */
        public class MyPlayRing implements View.OnClickListener {
            int position;

            public MyPlayRing(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // A preview needs the network even when the file is already saved, because this
                // check comes first.
                if (!checkConnection()) {
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).playing = false;
                    }
                    // Only the tapped row is marked playing. Loading is cleared everywhere, so a
                    // spinner from an earlier download disappears.
                    models.get(position).playing = true;
                    for (int i = 0; i < models.size(); i++) {
                        models.get(i).loading = false;
                    }
                    // The previous preview is released before a new player is made, so two
                    // previews never overlap through this field.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // setList only appends to the static mp3Paths, so it is emptied first. Without
                    // this, paths from earlier taps would repeat.
                    mp3Paths.clear();
                    String destSDCard = Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/";
                    File mFile = new File(destSDCard);
                    setList(mFile);
                    currentPath = models.get(position).url;
                    Log.e("PATH", currentPath);
                    File file = new File(models.get(position).url);
                    currentFileName = file.getName();

                    // flag 0: the ringtone is already in the download folder at matchIndex
                    int flag = 1;
                    int matchIndex = 0;
                    // The loop stops at the first saved file whose name equals the tapped file's
                    // name. For saved files [".../a.mp3", ".../b.mp3"] and "b.mp3", i=0 leaves
                    // flag 1, i=1 sets flag 0 and breaks with matchIndex 1. An empty folder leaves
                    // flag 1.
                    for (int i = 0; i < mp3Paths.size(); i++) {
                        songName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                        if (currentFileName.equals(songName)) {
                            flag = 0;
                            Log.e("TEST", "selected_songname" + currentFileName);
                            Log.e("TEST", "nameresult" + songName);
                        } else {
                            flag = 1;
                            Log.e("TEST", "selected_songname" + currentFileName);
                            Log.e("TEST", "nameresult" + songName);
                        }
                        matchIndex = i;
                        if (flag == 0) {
                            break;
                        }
                    }
                    // Static index read by DownloadRingTask's callbacks to update the row that
                    // started the download.
                    selectedPosition = position;
                    if (flag != 0) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        // Marks the row as loading so the redraw at the end of this method shows
                        // its spinner. The download task then takes the URL.
                        models.get(position).loading = true;
                        final DownloadRingTask downloadRingTask = new DownloadRingTask();
                        downloadRingTask.execute(currentPath);
                    } else {
                        final String path = mp3Paths.get(matchIndex);
                        mediaPlayer = new MediaPlayer();
                        // The saved copy is played from its local path, so no download happens for
                        // this row.
                        mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // When the preview ends, every row goes back to not playing and not
                        // loading, and the list is redrawn.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                for (int i = 0; i < models.size(); i++) {
                                    models.get(i).playing = false;
                                }
                                for (int i = 0; i < models.size(); i++) {
                                    models.get(i).loading = false;
                                }
                                notifyDataSetChanged();
                                mediaPlayer.pause();
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Redraws every row so the new playing and loading flags show at once.
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Downloads one preview to the folder under currentFileName and then plays it. The result
         * is passed through downloadPath, not the return value, which is always null.
         */
        public class DownloadRingTask extends AsyncTask<String, String, String> {
            @Override
            public String doInBackground(String... f_url) {
                int count;
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream input = new BufferedInputStream(url.openStream());
                    // The file name comes from the adapter field set by MyPlayRing just before
                    // execute, so a later tap that changes currentFileName changes where this
                    // download is written.
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + currentFileName);
                    // Set only after the output file opened; the catch below clears it again when
                    // the download fails.
                    downloadPath = Environment.getExternalStorageDirectory() + "/Just Set Caller Tune/" + currentFileName;
                    // Copies the stream in 1024-byte chunks until read returns -1.
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                    // A download cut short is not kept, so no later tap plays it as a whole song.
                    new File(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + currentFileName).delete();
                    downloadPath = null;
                }
                return null;
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            /**
             * Runs on the main thread before the download, so nothing keeps playing while the file
             * is fetched.
             */
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPostExecute(String file_url) {
                progressBar.setVisibility(View.GONE);
                notifyDataSetChanged();
                downloadedUri = downloadPath;
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                }
                // If create throws, mediaPlayer keeps this fresh instance and does not become
                // null, so the check below also tests downloadedUri.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(downloadedUri));
                } catch (Exception e) {
                }
                // Cleared so a later download cannot reuse this path after failing before it sets
                // the field.
                downloadPath = null;
                // No file was saved, or it cannot be played: the row goes back to its play button.
                if (downloadedUri == null || mediaPlayer == null) {
                    models.get(selectedPosition).playing = false;
                    models.get(selectedPosition).loading = false;
                    notifyDataSetChanged();
                    return;
                }
                // Only once prepared is the row switched from loading to playing, so the spinner
                // stays until playback can start.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            models.get(selectedPosition).playing = true;
                            models.get(selectedPosition).loading = false;
                            notifyDataSetChanged();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only the row at selectedPosition is reset, and then the list is redrawn.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        models.get(selectedPosition).playing = false;
                        models.get(selectedPosition).loading = false;
                        notifyDataSetChanged();
                        mediaPlayer.pause();
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);

                    }
                });
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Capitalises each run of letters and lowercases the rest of it, in any case. Other characters
     * stay as they are. For example, "my tune 2go" becomes "My Tune 2Go" and "hELLO" becomes
     * "Hello".
     */
    public static String replace(String str) {
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(sb).toString();
    }

    public static void setList(File dir) { // dir = new File(destSDCard)
        // listFiles gives null when the folder is missing or not a directory; that case adds
        // nothing.
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            // Walks the listing from its last entry to its first and appends paths of files larger
            // than 1024 bytes whose path contains ".mp3". For example, a 500-byte "x.mp3" is
            // skipped. The listing order is whatever listFiles returns.
            for (int i = listFile.length - 1; i >= 0; i--) {
                String filename = listFile[i].toString();
                File file = new File(filename);
                long length = file.length();
                Log.d(length + "", length + "");
                if (file.length() > 1024) {
                    if (file.toString().contains(".mp3")) {
                        mp3Paths.add(filename);
                    }
                } else {
                    Log.e("Invalid Image", "Delete Image");
                }
                System.out.println(filename);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }
    /**
     * Static copy of the last downloaded path, set in onPostExecute.
     */
    public static String downloadedUri;
    public static FeatureAdapter adapter;
    /**
     * Result of the latest folder scan, shared by setList and MyPlayRing.
     */
    public static ArrayList<String> mp3Paths = new ArrayList<String>();
    public static String selectedPath;
    public static int selectedPosition;

    /**
     * Created once when the class loads and shared by every row and instance of this activity.
     * Each place that releases it sets it to null.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Leaving by the back button stops and releases the preview and clears the pending download
     * path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter != null) {
            adapter.downloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A preview never continues after the screen is left, including when RingtonePlayActivity
     * opens over it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.downloadPath = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs after onCreate on first start and on every return to this screen, so the list is
     * fetched and shuffled again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setDataInList();
    }

    /**
     * Releases the preview here as well, for when the activity ends without passing through the
     * back button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.downloadPath = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

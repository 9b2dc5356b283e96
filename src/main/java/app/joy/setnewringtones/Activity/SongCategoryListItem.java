/*
 * Fetches one category's song URLs over the network and lists them, and each row can be played,
 * marked as a favourite or opened in a player screen. onCreate, onResume, swipe-to-refresh and the
 * retry image all call setSongList. That method either sends a Volley GET and builds a fresh
 * adapter from the reply's "data" array, or shows a no-internet background with a retry image. The
 * inner adapter plays a song from the "Just Set Caller Tune" folder when a file of the same name
 * is already there, and otherwise downloads it with an AsyncTask and plays it afterwards. One
 * static MediaPlayer is shared by the activity, the adapter and the task: the lifecycle methods
 * release it and set it to null, and each play path makes a new one.
 */
package app.joy.setnewringtones.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Crypto.Glob;
import app.joy.setnewringtones.Crypto.VollyDataSet;
import app.joy.setnewringtones.DataHelperClass.SqlHelperInfo;
import app.joy.setnewringtones.R;
import app.joy.setnewringtones.model.FeatureModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCategoryListItem extends AppCompatActivity {
    public ListView songListView;
    /**
     * Static and handed to each new adapter as its items, so clearing it here also empties the
     * adapter's rows.
     */
    public static ArrayList<FeatureModel> featureList;
    public TextView titleView;
    public SongCatagoryAdapter adapter;
    /**
     * Paths of local mp3 files. setFileList only appends to it, so the play tap clears it before
     * each rescan.
     */
    public static ArrayList<String> localSongPaths = new ArrayList();
    public SwipeRefreshLayout swipeRefreshLayout;
    public PercentRelativeLayout mainLayout;
    public ImageView backButton;
    public ImageView retryImage;
    public SqlHelperInfo dbHelper;
    /**
     * Set by a tap on a row's card and sent to RingtonePlayActivity as the song's URL.
     */
    public static String selectedSongPath;
    /**
     * Row index of the last play tap. The download task reads it when it finishes to know which
     * row to update.
     */
    public static int selectedPosition;
    /**
     * One player for the whole screen. Lifecycle methods set it to null, so code that uses it
     * checks for null or replaces it first.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Copied from the adapter's pendingDownloadPath in onPostExecute. It is null when the download
     * failed or a lifecycle method cleared the path first.
     */
    public static String downloadedSongPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_category_list_item);
        // permitAll turns off the thread policy's checks, so the disk and database work done on
        // the UI thread here and in the adapter is not reported.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        featureList = new ArrayList<>();
        // mkdirs does nothing if the folder is already there. Only the first folder is later
        // scanned and written to by the adapter.
        new File(Environment.getExternalStorageDirectory() + File.separator + "Just Set Caller Tune").mkdirs();
        new File(Environment.getExternalStorageDirectory() + File.separator + "Just Call Set Caller Tune").mkdirs();
        this.mainLayout = findViewById(R.id.ppMain);
        this.retryImage = findViewById(R.id.iv_retry);
        // The activity's own helper. Each adapter creates a second one for its favourite lookups.
        this.dbHelper = new SqlHelperInfo(this);
        this.dbHelper.initData();
        this.backButton = findViewById(R.id.back);
        this.swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        this.songListView = findViewById(R.id.myring_list);
        this.titleView = findViewById(R.id.tvTitle);
        // The category comes from the static SongFragment.selectedSong. It is read again on each
        // refresh, retry and resume, and it also serves as the screen title.
        setSongList(SongFragment.selectedSong);
        this.titleView.setText(SongFragment.selectedSong);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SongCategoryListItem.this.onBackPressed();
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                SongCategoryListItem.this.setSongList(SongFragment.selectedSong);
            }
        });
        this.retryImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SongCategoryListItem.this.setSongList(SongFragment.selectedSong);
            }
        });
    }

    /**
     * Chooses between two layouts from the connectivity check. When online, it shows the list with
     * the refresh spinner running and sends the request; when offline, it stops the spinner, hides
     * the list and shows the retry image over the no-internet background.
     */
    public void setSongList(String songName) {
        if (isOnline()) {
            this.mainLayout.setBackground(getResources().getDrawable(R.drawable.bg2));
            this.retryImage.setVisibility(View.GONE);
            this.songListView.setVisibility(View.VISIBLE);
            this.swipeRefreshLayout.setRefreshing(true);
            if (featureList != null) {
                // Clears the same list instance the current adapter holds, so the visible list
                // empties until the response arrives, and the list is told at once.
                featureList.clear();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
            // The request URL is Glob.decryptedSecond with the category name appended as given.
            // Each answer is handled on the listener below, and any failure goes to the error
            // listener.
            VollyDataSet vollyDataSet = new VollyDataSet(this, Request.Method.GET, Glob.decryptedSecond + songName, new Response.Listener<String>() {
                public void onResponse(String response) {
                    try {
                        // Expects an object whose "data" array holds one URL string per song. Each
                        // string becomes a FeatureModel that is not playing and not loading.
                        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                        // onCreate and onResume both request the list, so each answer replaces it.
                        featureList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SongCategoryListItem.featureList.add(new FeatureModel((String) jsonArray.get(i), false, false));
                        }
                        // A new adapter is made on every answer, so any playing or loading marks
                        // from the old list are gone.
                        SongCategoryListItem.this.adapter = new SongCatagoryAdapter(SongCategoryListItem.this, featureList);
                        SongCategoryListItem.this.songListView.setAdapter(SongCategoryListItem.this.adapter);
                        // The refresh indicator stops after a successful parse, and on the
                        // JSON-error and network-error paths too.
                        SongCategoryListItem.this.swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SongCategoryListItem.this.swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    SongCategoryListItem.this.swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(SongCategoryListItem.this, "Error", Toast.LENGTH_SHORT).show();
                }
            });
            // A new request queue is created for each call instead of reusing one.
            Volley.newRequestQueue(this).add(vollyDataSet);
            return;
        }
        // Offline path. The spinner is stopped here because a swipe may have started it before
        // this check ran.
        this.swipeRefreshLayout.setRefreshing(false);
        this.mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
        this.retryImage.setVisibility(View.VISIBLE);
        this.songListView.setVisibility(View.GONE);
    }

    /**
     * A network that is still connecting counts as online. With no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Appends to localSongPaths the path of each file in folder that is larger than 1024 bytes and
     * whose path contains ".mp3" anywhere. For example, a 500-byte "a.mp3" is skipped, while a 2
     * KB "a.mp3" is added. listFiles gives null when the folder is missing or is not a directory,
     * and then nothing is added.
     */
    public static void setFileList(File folder) {
        File[] filesInFolder = folder.listFiles();
        if (filesInFolder != null) {
            // Walks the array from the end. listFiles has no set order, so the order of the added
            // paths is not fixed either.
            for (int i = filesInFolder.length - 1; i >= 0; i--) {
                String filePath = filesInFolder[i].toString();
                File file = new File(filePath);
                Log.d("" + file.length(), "" + file.length());
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".mp3")) {
                    localSongPaths.add(filePath);
                }
                System.out.println(filePath);
            }
            return;
        }
        System.out.println("Empty Folder");
    }

    /**
     * Turns a file name into the display title shown in each row. It uses appendReplacement and
     * appendTail, so digits, spaces and other separators stay where they are.
     */
    public static String replace(String str) {
        StringBuffer resultString = new StringBuffer();
        // Each run of letters becomes capitalised, and anything else splits the runs. "my song"
        // becomes "My Song", and "hELLO2world" becomes "Hello2World".
        Matcher regexMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (regexMatcher.find()) {
            regexMatcher.appendReplacement(resultString, regexMatcher.group(1).toUpperCase() + regexMatcher.group(2).toLowerCase());
        }
        return regexMatcher.appendTail(resultString).toString();
    }

    /**
     * super.onBackPressed already finishes the activity, and onPause and onDestroy then run the
     * same cleanup, so the null check stops a second release. Clearing pendingDownloadPath makes a
     * download that is still running skip playback when it completes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.adapter != null) {
            this.adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSongList(SongFragment.selectedSong);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.adapter != null) {
            this.adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds one row per FeatureModel and handles the play, pause, favourite and card taps. The
     * view fields are overwritten on every getView call, so they always point to the views of the
     * row built most recently, not to a given row.
     */
    public class SongCatagoryAdapter extends BaseAdapter {
        public Context context;
        public SqlHelperInfo dbHelper;
        public List<FeatureModel> items;
        public String mp3Name;
        public String matchedName;
        /**
         * Path of the file being downloaded. The task sets it, onPostExecute reads it and then
         * clears it, and the activity's lifecycle methods reset it to null.
         */
        public String pendingDownloadPath;
        public String selectedFileName;
        public String selectedPath;
        public LinearLayout cardLayout;
        public ImageView favButton;
        public ProgressBar progressBar;
        public ImageView playButton;
        public TextView nameView;
        public ImageView pauseButton;
        /**
         * Keeps the list instance it is given, which is the activity's static featureList.
         */
        public SongCatagoryAdapter(Context context, List<FeatureModel> items) {
            this.dbHelper = new SqlHelperInfo(context);
            this.dbHelper.initData();
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        /**
         * The position doubles as the row ID, so the IDs are not stable across reloads.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new view on every call and ignores convertView. Each row therefore has its
         * own listeners, and each listener keeps its own position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Resources resources = this.context.getResources();
            View viewItem = LayoutInflater.from(this.context).inflate(R.layout.single_item_music, null, true);
            this.nameView = viewItem.findViewById(R.id.myring_list_name);
            this.playButton = viewItem.findViewById(R.id.myring_list_play);
            ImageView detailButton = viewItem.findViewById(R.id.btn_click_detail);
            RelativeLayout relMain = viewItem.findViewById(R.id.rlMain);
            this.pauseButton = viewItem.findViewById(R.id.myring_list_pause);
            this.progressBar = viewItem.findViewById(R.id.myring_list_progress);
            this.favButton = viewItem.findViewById(R.id.myring_list_fav);

            this.cardLayout = viewItem.findViewById(R.id.ringtone_rel_card);
            // The title comes from the last URL segment. For a URL ending in "/my_fav_song.mp3",
            // the name becomes "my_fav_song", then "my fav song", and after replace it becomes "My
            // Fav Song".
            final String songName = replace(new File(this.items.get(position).url).getName().replace(".mp3", "").replace("_", " "));
            this.nameView.setText(songName);
            int drawableId;
            // A playing row shows its pause button and the highlighted card background. Other rows
            // show the play button and the plain background.
            if (this.items.get(position).playing) {
                this.playButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.VISIBLE);
                drawableId = R.drawable.ringtone_backone;
            } else {
                this.playButton.setVisibility(View.VISIBLE);
                this.pauseButton.setVisibility(View.GONE);
                drawableId = R.drawable.ringtone_back;
            }
            this.cardLayout.setBackground(resources.getDrawable(drawableId));
            if (this.items.get(position).loading) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
            }
            // The favourite flag is stored per URL. With no database row the heart shows "like", a
            // flag of 0 shows "unlike", and any other number shows "like".
            Cursor cursor = this.dbHelper.getPath(this.items.get(position).url);
            int favDrawableId;
            if (cursor == null || !cursor.moveToFirst()) {
                favDrawableId = R.drawable.like;
            } else {
                favDrawableId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag"))) == 0 ? R.drawable.unlike : R.drawable.like;
            }
            this.favButton.setImageResource(favDrawableId);
            cursor.close();
            // Changes the stored flag for this URL: with no row yet it inserts flag 0, otherwise
            // it turns 0 into 1 and 1 into 0. notifyDataSetChanged then rebuilds the rows, so
            // getView reads the flag again.
            this.favButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Cursor cursor = SongCatagoryAdapter.this.dbHelper.getPath(SongCatagoryAdapter.this.items.get(position).url);
                    if (cursor == null || !cursor.moveToFirst()) {
                        SongCatagoryAdapter.this.dbHelper.insertData(SongCatagoryAdapter.this.items.get(position).url, 0);
                    } else {
                        int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                        if (flag == 0) {
                            SongCatagoryAdapter.this.dbHelper.updateData(SongCatagoryAdapter.this.items.get(position).url, 1);
                            SongCatagoryAdapter.this.favButton.setImageResource(R.drawable.like);
                        } else if (flag == 1) {
                            SongCatagoryAdapter.this.dbHelper.updateData(SongCatagoryAdapter.this.items.get(position).url, 0);
                        }
                        cursor.close();
                        SongCatagoryAdapter.this.notifyDataSetChanged();
                    }
                    SongCatagoryAdapter.this.favButton.setImageResource(R.drawable.unlike);
                    cursor.close();
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                }
            });
            // Clears the playing mark on every row and pauses the shared player without releasing
            // it. A later play tap releases it anyway before playing anything new.
            this.pauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                        SongCatagoryAdapter.this.items.get(i).playing = false;
                    }
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                    if (SongCategoryListItem.mediaPlayer != null) {
                        SongCategoryListItem.mediaPlayer.pause();
                    }
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                }
            });
            this.cardLayout.setBackground(resources.getDrawable(drawableId));
            // Play tap: it marks only this row as playing, releases the old player, rescans the
            // local folder and then either plays the file it finds or starts a download.
            this.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The check comes first so an offline tap changes no row marks and leaves the
                    // current player alone.
                    if (!isOnline()) {
                        Toast.makeText(SongCatagoryAdapter.this.context, "No internet connection!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                        SongCatagoryAdapter.this.items.get(i).playing = false;
                    }
                    SongCatagoryAdapter.this.items.get(position).playing = true;
                    for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                        SongCatagoryAdapter.this.items.get(i).loading = false;
                    }
                    // Releasing before anything else stops the previous song, so only one plays at
                    // a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.release();
                        }
                    } catch (RuntimeException e) {
                    }
                    // The folder is rescanned on every tap, so a file saved by an earlier download
                    // is found without reloading the list.
                    localSongPaths.clear();
                    setFileList(new File(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/"));
                    SongCatagoryAdapter.this.selectedPath = SongCatagoryAdapter.this.items.get(position).url;
                    SongCatagoryAdapter.this.selectedFileName = new File(SongCatagoryAdapter.this.items.get(position).url).getName();
                    // Play the local copy if it was already downloaded, otherwise download it first
                    boolean contains = false;
                    int matchingIndex = 0;
                    for (int i = 0; i < localSongPaths.size(); i++) {
                        SongCatagoryAdapter.this.matchedName = localSongPaths.get(i).substring(localSongPaths.get(i).lastIndexOf("/") + 1);
                        if (SongCatagoryAdapter.this.selectedFileName.equals(SongCatagoryAdapter.this.matchedName)) {
                            Log.e("TEST", "selected_songname" + SongCatagoryAdapter.this.selectedFileName);
                            Log.e("TEST", "nameresult" + SongCatagoryAdapter.this.matchedName);
                            matchingIndex = i;
                            contains = true;
                        } else {
                            Log.e("TEST", "selected_songname" + SongCatagoryAdapter.this.selectedFileName);
                            Log.e("TEST", "nameresult" + SongCatagoryAdapter.this.matchedName);
                        }
                    }
                    // Saved for the download task, which reads it in onPostExecute to update this
                    // row.
                    selectedPosition = position;
                    if (!contains) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        // Shows this row's spinner until onPostExecute or the player's prepared
                        // listener clears it. The download is written under selectedFileName.
                        SongCatagoryAdapter.this.items.get(position).loading = true;
                        new SongDownloadTask().execute(SongCatagoryAdapter.this.selectedPath);
                    } else {
                        mediaPlayer = new MediaPlayer();
                        // MediaPlayer.create returns a player that is already prepared for the
                        // local file, or null if it cannot open the file.
                        mediaPlayer = MediaPlayer.create(SongCatagoryAdapter.this.context, Uri.parse(localSongPaths.get(matchingIndex)));
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                mediaPlayer.start();
                            }
                        });
                        // When the song ends, every row is reset to not playing and not loading.
                        // The button changes after that act on the most recently built row.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                                    SongCatagoryAdapter.this.items.get(i).playing = false;
                                }
                                for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                                    SongCatagoryAdapter.this.items.get(i).loading = false;
                                }
                                SongCatagoryAdapter.this.notifyDataSetChanged();
                                mediaPlayer.pause();
                                SongCatagoryAdapter.this.playButton.setVisibility(View.VISIBLE);
                                SongCatagoryAdapter.this.pauseButton.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Redraws the rows so the playing and loading marks set above show on screen.
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                }
            });

            // Opens RingtonePlayActivity for this song after pausing playback and clearing every
            // row's marks. The extras carry the display title, the song URL and the file name.
            this.cardLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedSongPath = SongCatagoryAdapter.this.items.get(position).url;
                    SongCatagoryAdapter.this.mp3Name = new File(SongCatagoryAdapter.this.items.get(position).url).getName();
                    for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                        SongCatagoryAdapter.this.items.get(i).playing = false;
                    }
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                    if (SongCategoryListItem.mediaPlayer != null) {
                        SongCategoryListItem.mediaPlayer.pause();
                    }
                    for (int i = 0; i < SongCatagoryAdapter.this.items.size(); i++) {
                        SongCatagoryAdapter.this.items.get(i).loading = false;
                    }
                    SongCatagoryAdapter.this.progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(SongCatagoryAdapter.this.context, RingtonePlayActivity.class);
                    intent.putExtra("GETMUSICNAME", songName);
                    intent.putExtra("GETMUSICPATH", selectedSongPath);
                    intent.putExtra("GETMUSICMP3", SongCatagoryAdapter.this.mp3Name);
                    SongCatagoryAdapter.this.context.startActivity(intent);
                }
            });
            return viewItem;
        }

        /**
         * Downloads one song URL into the "Just Set Caller Tune" folder and then plays the saved
         * file with a new shared player.
         */
        public class SongDownloadTask extends AsyncTask<String, String, String> {
            @Override
            public void onProgressUpdate(String[] progress) {
            }

            /**
             * Runs on the UI thread before the download starts and releases whatever player the
             * play tap left behind.
             */
            public void onPreExecute() {
                super.onPreExecute();
                try {
                    if (SongCategoryListItem.mediaPlayer != null) {
                        SongCategoryListItem.mediaPlayer.release();
                        SongCategoryListItem.mediaPlayer = null;
                    }
                } catch (Exception e) {
                }
            }

            /**
             * The file name comes from the adapter's selectedFileName when this runs, so it names
             * the file after the most recent play tap. The data is copied in 1 KB chunks until
             * read returns -1.
             */
            public String doInBackground(String[] p_url) {
                try {
                    URL url = new URL(p_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    BufferedInputStream inputStream = new BufferedInputStream(url.openStream());
                    FileOutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + SongCatagoryAdapter.this.selectedFileName);
                    // Set only after the output file opens, and cleared again in the catch below,
                    // so it stays null if the download fails. onBackPressed, onPause and onDestroy
                    // also reset it to null before onPostExecute reads it.
                    SongCatagoryAdapter.this.pendingDownloadPath = Environment.getExternalStorageDirectory() + "/Just Set Caller Tune/" + SongCatagoryAdapter.this.selectedFileName;
                    byte[] buff = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buff);
                        if (len == -1) {
                            break;
                        }
                        output.write(buff, 0, len);
                    }
                    output.flush();
                    output.close();
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                    // A download cut short is not kept, so no later tap plays it as a whole song.
                    new File(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + SongCatagoryAdapter.this.selectedFileName).delete();
                    SongCatagoryAdapter.this.pendingDownloadPath = null;
                }
                // Always returns null, and onPostExecute does not use its argument.
                return null;
            }

            /**
             * Runs on the UI thread after the download. It hides the spinner of the most recently
             * built row and copies the path before clearing it, so a later lifecycle reset does
             * not affect this pass.
             */
            public void onPostExecute(String file_url) {
                SongCatagoryAdapter.this.progressBar.setVisibility(View.GONE);
                SongCatagoryAdapter.this.notifyDataSetChanged();
                SongCategoryListItem.downloadedSongPath = SongCatagoryAdapter.this.pendingDownloadPath;
                try {
                    if (SongCategoryListItem.mediaPlayer != null) {
                        SongCategoryListItem.mediaPlayer.release();
                        SongCategoryListItem.mediaPlayer = null;
                    }
                } catch (Exception e) {
                }
                SongCategoryListItem.mediaPlayer = new MediaPlayer();
                try {
                    // If the path is null, Uri.parse throws and the exception is swallowed. The
                    // null check on downloadedSongPath below then takes the failure branch.
                    SongCategoryListItem.mediaPlayer = MediaPlayer.create(SongCatagoryAdapter.this.context, Uri.parse(SongCategoryListItem.downloadedSongPath));
                } catch (Exception e) {
                }
                SongCatagoryAdapter.this.pendingDownloadPath = null;
                // No file was saved, or it cannot be played: the row goes back to its play button.
                if (SongCategoryListItem.downloadedSongPath == null || SongCategoryListItem.mediaPlayer == null) {
                    SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).playing = false;
                    SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).loading = false;
                    SongCatagoryAdapter.this.notifyDataSetChanged();
                    return;
                }
                // The row is marked as playing only once the player reports it is prepared, and
                // playback starts at that point.
                SongCategoryListItem.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).playing = true;
                        SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).loading = false;
                        SongCatagoryAdapter.this.notifyDataSetChanged();
                        SongCategoryListItem.mediaPlayer.start();
                    }
                });
                // At the end of the song, only the row at selectedPosition is reset. The button
                // changes apply to the row that was built last.
                SongCategoryListItem.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).playing = false;
                        SongCatagoryAdapter.this.items.get(SongCategoryListItem.selectedPosition).loading = false;
                        SongCatagoryAdapter.this.notifyDataSetChanged();
                        SongCategoryListItem.mediaPlayer.pause();
                        SongCatagoryAdapter.this.playButton.setVisibility(View.VISIBLE);
                        SongCatagoryAdapter.this.pauseButton.setVisibility(View.GONE);
                    }
                });
                SongCatagoryAdapter.this.notifyDataSetChanged();
            }
        }
    }
}

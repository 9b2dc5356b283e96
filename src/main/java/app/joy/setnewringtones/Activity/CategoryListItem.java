/*
 * Shows the songs of one category, named by CategoryFragment.selectedCategory, as a list that can
 * preview each song and open it in RingtonePlayActivity. setSongList checks connectivity, fetches
 * a JSON array of song URLs with Volley, fills the static featureList and puts a new
 * CategoryListAdapter on the ListView; it runs on create, on resume, on swipe-to-refresh and on
 * retry. A play tap scans the "Just Set Caller Tune" folder through setFileList for a file with
 * the song's name and plays it, or downloads it first with DownloadSongTask. The one mediaPlayer
 * field is shared by the adapter, its listeners and the lifecycle methods. The playing and loading
 * flags on each FeatureModel decide how getView draws a row, so handlers change the flags and then
 * call notifyDataSetChanged.
 */
package app.joy.setnewringtones.Activity;

import android.annotation.SuppressLint;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListItem extends AppCompatActivity {

    /**
     * Static and reassigned on every getView call, so playButton and pauseButton hold the views of
     * whichever row was inflated most recently, not always the tapped row.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView playButton;
    @SuppressLint("StaticFieldLeak")
    public static ImageView pauseButton;

    public CategoryListAdapter adapter;
    public ImageView backButton;
    public TextView titleView;
    /**
     * Reset to a new empty list in each onCreate; the adapter holds this same list object, so
     * changes made here show after notifyDataSetChanged.
     */
    public static ArrayList<FeatureModel> featureList;

    /**
     * Released and set to null, or replaced, by the play handlers, DownloadSongTask and the
     * lifecycle methods, so the code around it checks for null before use.
     */
    public MediaPlayer mediaPlayer =new MediaPlayer();
    /**
     * Filled by setFileList with local .mp3 paths larger than 1024 bytes, and cleared before each
     * scan on a play tap.
     */
    public static ArrayList<String> mp3Paths = new ArrayList<>();

    /**
     * selectedSongPath is set by a card tap; downloadedPath takes the adapter's localPath in
     * DownloadSongTask.onPostExecute and is null when the download failed.
     */
    public String selectedSongPath,downloadedPath;
    /**
     * Row index of the latest play tap; DownloadSongTask's callbacks use it to update that row
     * after the download ends.
     */
    public int selectedPosition;
    public ListView songListView;

    public PercentRelativeLayout mainLayout;
    public ImageView retryButton;
    public SwipeRefreshLayout swipeRefresh;

    public SqlHelperInfo sqlHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list_item);

        // permitAll stops StrictMode from flagging disk and network work on the main thread, where
        // setFileList's folder scan runs during a play tap.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Downloads are written into this folder and the local-copy lookup reads it, so it must
        // exist before the first play tap.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "Just Set Caller Tune";

        featureList=new ArrayList<>();

        File projDir = new File(dirPath);
        if (!projDir.exists()) projDir.mkdirs();

        String downloadDirPath = Environment.getExternalStorageDirectory() + File.separator + "Just Call Set Caller Tune";
        File downloadDir = new File(downloadDirPath);
        if (!downloadDir.exists()) downloadDir.mkdirs();

        mainLayout = findViewById(R.id.ppMain);
        retryButton=findViewById(R.id.iv_retry);

        sqlHelper = new SqlHelperInfo(this);
        sqlHelper.initData();

        backButton = findViewById(R.id.back);
        songListView = findViewById(R.id.myring_list);
        titleView = findViewById(R.id.tvTitle);
        swipeRefresh=findViewById(R.id.swipeRefresh);

        // The title and the request both read CategoryFragment.selectedCategory as it stands at
        // the moment this runs.
        titleView.setText(CategoryFragment.selectedCategory);
        setSongList(CategoryFragment.selectedCategory);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the same online check and request as the first load, so it only
                // brings the list back once a network is present.
                setSongList(CategoryFragment.selectedCategory);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setSongList(CategoryFragment.selectedCategory);
            }
        });
    }

    /**
     * When online, shows the list layout, clears the rows and sends one GET request; when offline,
     * hides the list and shows the no-internet background and the retry button, with no request
     * sent.
     */
    public void setSongList(final String selectedCategory){

        if(isOnline()){
            mainLayout.setBackground(getResources().getDrawable(R.drawable.bg2));
            retryButton.setVisibility(View.GONE);
            songListView.setVisibility(View.VISIBLE);

            swipeRefresh.setRefreshing(true);
            // featureList is static and shared with the adapter, so clearing it empties the
            // visible list until the response arrives, and the list is told at once.
            if (featureList!=null){
                featureList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // The category name is appended to Glob.decryptedFirst as it is, without encoding.
            String url = Glob.decryptedFirst + selectedCategory;
            Log.e("##", "cat=" + url);

            // A new request queue is built on every call, so each refresh, resume or retry has its
            // own queue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            VollyDataSet vollyDataSet = new VollyDataSet(this, Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // The body is read as a JSON object whose "data" array holds song URLs as
                        // strings; for example {"data":["…/my_song.mp3"]} gives one row.
                        JSONObject jsonObject = new JSONObject((String) response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // onCreate and onResume both request the list, so each answer replaces it.
                        featureList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String str = (String) jsonArray.get(i);
                            // Each new row starts with playing and loading both false.
                            featureList.add(new FeatureModel(str, false, false));
                        }

                        // A new adapter is made for every response, so any play or loading state
                        // from the previous one is dropped.
                        adapter = new CategoryListAdapter(CategoryListItem.this, featureList);
                        songListView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);

                    } catch (JSONException e) {
                        // A malformed body leaves the list empty, since it was cleared before the
                        // request, and only stops the refresh spinner.
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the list stays empty because it was cleared
                    // before the request.
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(CategoryListItem.this, "Not Load", Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(vollyDataSet);

        }else {
            swipeRefresh.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryButton.setVisibility(View.VISIBLE);
            songListView.setVisibility(View.GONE);
        }

    }

    /**
     * True when there is an active network that is connected or still connecting; the server
     * itself is not contacted.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds one row per FeatureModel. playing drives the play and pause buttons, loading
     * drives the progress bar, and the favourite state is kept in SqlHelperInfo keyed by the song
     * path.
     */
    public class CategoryListAdapter extends BaseAdapter {

        /**
         * Each adapter opens its own SqlHelperInfo for the favourite lookups, separate from the
         * activity's sqlHelper.
         */
        public SqlHelperInfo dbHelper = new SqlHelperInfo(CategoryListItem.this);

        public Context context;
        public List<FeatureModel> items;

        public TextView nameView;
        public LinearLayout cardLayout;
        public ImageView favButton;
        public ProgressBar progressBar;

        /**
         * Shared by every row's listeners and by DownloadSongTask: downloadFileName is set on a
         * play tap and read later by the task when it names the saved file.
         */
        public String downloadFileName, localPath, songUrl, fileName, selectedFileName;

        public CategoryListAdapter(Context context, List<FeatureModel> featureItems) {

            dbHelper.initData();
            this.context = context;
            this.items = featureItems;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call instead of reusing view, and the adapter-level
            // view fields are pointed at this new row.
            Resources resources=getResources();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View listViewItem = layoutInflater.inflate(R.layout.single_item_music, null, true);
            nameView = listViewItem.findViewById(R.id.myring_list_name);
            playButton = listViewItem.findViewById(R.id.myring_list_play);
            RelativeLayout rlMain=listViewItem.findViewById(R.id.rlMain);
            pauseButton = listViewItem.findViewById(R.id.myring_list_pause);
            progressBar = listViewItem.findViewById(R.id.myring_list_progress);
            favButton = listViewItem.findViewById(R.id.myring_list_fav);
            ImageView overflowBtn=listViewItem.findViewById(R.id.btn_click_detail);
            cardLayout =listViewItem.findViewById(R.id.ringtone_rel_card);

            // Display name worked through: a URL ending in "hello_world_tune.mp3" gives
            // "hello_world_tune", then "hello world tune", then replace gives "Hello World Tune".
            String url=items.get(i).url;
            File songFile=new File(url);
            String songFileName=songFile.getName();
            String baseName=songFileName.replace(".mp3","");
            String spacedName=baseName.replace("_"," ");
            String displayName=replace(spacedName);
            nameView.setText(displayName);

            int drawId;

            // Only the playing flag picks the buttons and the card background, so a redraw brings
            // every row in line with its flag.
            if (items.get(i).playing) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                drawId=R.drawable.ringtone_backone;
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                drawId=R.drawable.ringtone_back;
            }
            cardLayout.setBackground(resources.getDrawable(drawId));

            if (items.get(i).loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Favourite state is looked up by the song URL: a stored flag of 0 shows the unlike
            // icon, any other flag shows like, and a URL with no stored row also shows like.
            Cursor cursor = dbHelper.getPath(items.get(i).url);
            Log.e("TTTT", "cursor size=" + cursor.getCount() + "name=" + items.get(i).url);
            if (cursor != null && cursor.moveToFirst()) {
                int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                Log.e("##", "par=" + flag);
                if (flag == 0) {
                    favButton.setImageResource(R.drawable.unlike);
                } else {
                    favButton.setImageResource(R.drawable.like);
                }

            } else {
                favButton.setImageResource(R.drawable.like);
            }

            cardLayout.setBackground(resources.getDrawable(drawId));
            cursor.close();

            // New listeners are made for each drawn row, each holding that row's position.
            favButton.setOnClickListener(new MyRingfavList(i));
            playButton.setOnClickListener(new MyPlayList(i));
            pauseButton.setOnClickListener(new MyPauseList());
            cardLayout.setOnClickListener(new AllCardList(i,displayName));
            return listViewItem;
        }

        /**
         * Toggles the stored flag for a row's URL, 0 to 1 and 1 to 0, or inserts the URL with flag
         * 0 when it has no row yet; the redraw that follows sets each row's icon again from the
         * stored flags.
         */
        public class MyRingfavList implements View.OnClickListener {

            int i;

            public MyRingfavList(final int position) {
                this.i = position;
            }

            @Override
            public void onClick(View view) {
                Cursor cursor = dbHelper.getPath(items.get(i).url);
                if (cursor != null && cursor.moveToFirst()) {
                    int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                    if (flag == 0) {
                        dbHelper.updateData(items.get(i).url, 1);
                        favButton.setImageResource(R.drawable.like);
                    } else if (flag == 1) {
                        dbHelper.updateData(items.get(i).url, 0);
                    }
                    cursor.close();
                    notifyDataSetChanged();
                } else {
                    dbHelper.insertData(items.get(i).url, 0);
                }
                favButton.setImageResource(R.drawable.unlike);
                cursor.close();
                notifyDataSetChanged();
            }
        }

        public class MyPlayList implements View.OnClickListener {
            int i;

            public MyPlayList(final int position) {
                this.i = position;
            }

            @Override
            public void onClick(View view) {
                // These are the most recently inflated buttons; the redraw at the end sets every
                // row from its playing flag.
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                if (!isOnline()) {
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();

                } else {
                    // Exactly one row, the tapped one, ends up marked playing, and every loading
                    // flag is cleared so a spinner from an earlier tap disappears.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).playing = false;
                    }
                    items.get(this.i).playing = true;
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).loading = false;
                    }

                    // The previous player is released before anything new plays, so two previews
                    // never overlap.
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

                    // The folder is scanned again on every tap, so files saved by earlier
                    // downloads are found.
                    mp3Paths.clear();
                    String directory_path = Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/";
                    Log.e("###", "File=" + directory_path);
                    setFileList(new File(directory_path));
                    songUrl = items.get(this.i).url;

                    File down_file_name=new File(items.get(this.i).url);
                    downloadFileName = down_file_name.getName();

                    // download stays true when mp3Paths is empty. matchIndex is read only when a
                    // match set download to false, so it is then a valid index.
                    boolean download = true;
                    int matchIndex = -1;

                    // Look for an already downloaded copy of the selected song
                    for (int j = 0; j < mp3Paths.size(); j++) {
                        // Compares the part after the last '/' with the song's file name; for
                        // example a local path ending in "/a_b.mp3" matches a URL ending in
                        // "/a_b.mp3".
                        fileName = mp3Paths.get(j).substring(mp3Paths.get(j).lastIndexOf("/") + 1);

                        if (downloadFileName.equals(fileName)) {
                            download = false;
                            matchIndex = j;
                            Log.e("TEST", "selected_songname" + downloadFileName);
                            Log.e("TEST", "nameresult" + fileName);
                            break;
                        } else {
                            download = true;
                            Log.e("TEST", "selected_songname" + downloadFileName);
                            Log.e("TEST", "nameresult" + fileName);
                        }
                    }

                    // Saved for DownloadSongTask, whose callbacks run later and need to know which
                    // row to update.
                    selectedPosition = this.i;

                    if (download) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        // loading makes getView show this row's progress bar once
                        // notifyDataSetChanged runs below.
                        items.get(this.i).loading = true;
                        new DownloadSongTask().execute(songUrl);

                    } else {
                        // A local copy was found, so it plays at once with no download and no
                        // spinner.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer = MediaPlayer.create(CategoryListItem.this, Uri.parse(mp3Paths.get(matchIndex)));
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer m) {
                                mediaPlayer.start();
                            }
                        });

                        // At the end of playback every row is reset to not playing and not
                        // loading, then the list is redrawn.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).playing = false;
                                }
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).loading = false;
                                }

                                notifyDataSetChanged();
                                mediaPlayer.pause();
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);

                            }
                        });

                    }

                    // Redraws every row so the playing and loading flags set above show up on
                    // screen.
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Clears every playing flag and pauses without releasing; the next play tap releases this
         * player and starts a new one from the start of the file.
         */
        public class MyPauseList implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).playing = false;
                }
                notifyDataSetChanged();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                notifyDataSetChanged();

            }
        }

        /**
         * Stops the preview, clears every playing and loading flag, then opens
         * RingtonePlayActivity with the display name, the URL and the file name under
         * GETMUSICNAME, GETMUSICPATH and GETMUSICMP3.
         */
        public class AllCardList implements View.OnClickListener {

            int i;
            String name;

            public AllCardList(int i, String nameTitle) {
                this.i = i;
                this.name=nameTitle;
            }

            @Override
            public void onClick(View v) {
                selectedSongPath=items.get(i).url;
                File selected_file = new File(items.get(i).url);
                selectedFileName = selected_file.getName();

                for (int i = 0; i < items.size(); i++) {
                    items.get(i).playing = false;
                }
                notifyDataSetChanged();
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).loading = false;
                }

                Intent intent = new Intent(CategoryListItem.this, RingtonePlayActivity.class);
                intent.putExtra("GETMUSICNAME", name);
                intent.putExtra("GETMUSICPATH", selectedSongPath);
                intent.putExtra("GETMUSICMP3", selectedFileName);
                startActivity(intent);

            }
        }

        /**
         * doInBackground copies the bytes at the URL into the folder under downloadFileName and
         * sets localPath; onPostExecute, back on the main thread, builds a player from that path
         * and starts it once prepared.
         */
        public class DownloadSongTask extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... f_url) {
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // download the file

                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + downloadFileName);

                    // localPath is set before the copy starts; the catch below sets it back to
                    // null, so onPostExecute can tell a failed download from a saved one.
                    localPath = String.valueOf(Environment.getExternalStorageDirectory()) + "/Just Set Caller Tune/" + downloadFileName;

                    // Copies in 1024-byte chunks; read returns -1 at end of stream, and count
                    // limits each write to the bytes actually read.
                    byte data[] = new byte[1024];

                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                    Log.e("Error: ", String.valueOf(e.getMessage()));
                    // A download cut short is not kept, so no later tap plays it as a whole song.
                    new File(Environment.getExternalStorageDirectory().toString() + "/Just Set Caller Tune/" + downloadFileName).delete();
                    localPath = null;
                }

                return null;
            }

            protected void onProgressUpdate(String... progress) {
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the download starts and releases any player still
                // held.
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
            protected void onPostExecute(String file_url) {
                // hide the progress bar and play the downloaded file

                progressBar.setVisibility(View.GONE);
                notifyDataSetChanged();
                // Taken before localPath is cleared below, so it keeps the saved path, or null if
                // the download failed.
                downloadedPath = localPath;

                try {

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                } catch (Exception e) {

                }

                mediaPlayer = new MediaPlayer();

                try {
                    // MediaPlayer.create returns null when the file cannot be opened for playback,
                    // which the check below catches.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(downloadedPath));
                } catch (Exception e) {

                }

                // Cleared so the next download starts from null and only a successful copy sets it
                // again.
                localPath = null;
                // No file was saved, or it cannot be played: the row goes back to its play button.
                if (downloadedPath == null || mediaPlayer == null) {
                    items.get(selectedPosition).playing = false;
                    items.get(selectedPosition).loading = false;
                    notifyDataSetChanged();
                    return;
                }
                // Once prepared, the row switches from spinner to pause button and playback
                // starts.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer m) {

                        try {
                            items.get(selectedPosition).playing = true;
                            items.get(selectedPosition).loading = false;
                            notifyDataSetChanged();
                            mediaPlayer.start();
                        } catch (Exception e) {

                        }

                    }
                });

                // At the end of playback the selected row goes back to its play button.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                        items.get(selectedPosition).playing = false;
                        items.get(selectedPosition).loading = false;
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
     * Capitalises each run of letters, first letter upper and the rest lower, leaving other
     * characters as they are; for example "hELLO world2x" becomes "Hello World2X". The replacement
     * is letters only, so appendReplacement's special handling of '$' and backslash never comes
     * into play.
     */
    public String replace(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (matcher.find())
            matcher.appendReplacement(stringBuffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        return matcher.appendTail(stringBuffer).toString();
    }

    /**
     * Adds the paths of files directly in dir whose size is over 1024 bytes and whose path
     * contains ".mp3", without going into subfolders. listFiles returns null when dir does not
     * exist or is not a folder, and then nothing is added.
     */
    public void setFileList(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            // Walks the array from the last entry to the first, so mp3Paths ends up in reverse
            // listFiles order.
            for (int i = files.length; --i >= 0; ) {

                String path = files[i].toString();
                File file = new File(path);
                Log.d(file.length() + "", file.length() + "");

                // Files of 1024 bytes or less are skipped, so such a file is not treated as a
                // local copy and the song is downloaded again.
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else {
                    if (file.toString().contains(".mp3")) {
                        mp3Paths.add(path);
                    }
                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * Clears the adapter's download path and stops and releases the player, so nothing keeps
     * playing after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.localPath = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Stops and releases the player whenever the screen leaves the foreground, including while
     * RingtonePlayActivity is open.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (adapter != null) {
            adapter.localPath = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }

    /**
     * Returning from RingtonePlayActivity reloads the list, which also resets every row's playing
     * and loading flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSongList(CategoryFragment.selectedCategory);
    }

    /**
     * Stops and releases the player as the screen closes, so the preview does not continue on the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter != null) {
            adapter.localPath = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        CategoryListItem.this.finish();

    }
}

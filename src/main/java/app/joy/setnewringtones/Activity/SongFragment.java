/*
 * Shows a two-column grid of song category images fetched over the network, with pull-to-refresh
 * and a retry image when the device is offline. onCreate wires the views and calls setDataInList,
 * which the refresh and retry handlers also call. It checks connectivity with isOnline, clears the
 * shared static songList and sends a Volley GET request. On a parsed response it fills songList
 * and attaches a new SongFragmentAdapter to the grid. The adapter shows each entry as a title and
 * image, and a tap stores the title in the static selectedSong before starting
 * SongCategoryListItem.
 */
package app.joy.setnewringtones.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Crypto.CryptoString;
import app.joy.setnewringtones.Crypto.VollyDataSet;
import app.joy.setnewringtones.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFragment extends AppCompatActivity {

    public SwipeRefreshLayout swipeRefresh;
    public ImageView backButton, retryImage;
    public TextView titleText;
    public PercentRelativeLayout mainLayout;
    // Declare variable of RecyclerView
    public RecyclerView recyclerView;
    // Name of the song category picked by the user.
    public static String selectedSong;
    public String currentSong;
    public SongFragmentAdapter adapter;
    /**
     * Static list that the adapter holds by reference rather than as a copy, so clearing or
     * filling it changes what the grid shows; each onCreate replaces it with a new empty list.
     */
    public static ArrayList<String> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_fragment);

        mainLayout = findViewById(R.id.ppMain);
        retryImage = findViewById(R.id.iv_retry);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.tvTitle);
        titleText.setText("Songs");
        recyclerView = findViewById(R.id.listView);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Must exist before setDataInList runs, because the response handler appends to it without
        // a null check.
        songList = new ArrayList<>();
        setDataInList();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
//         it will reload url data.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setDataInList();
            }
        });
        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry checks connectivity again; while still offline it only shows a toast and
                // the offline layout stays in place.
                if (isOnline())
                    setDataInList();
                else
                    Toast.makeText(SongFragment.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // method will set data in List.
    public void setDataInList() {
        // Online restores the normal background and grid and hides retry; the else branch below
        // does the reverse.
        if (isOnline()) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.bg2));
            retryImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

//             It will show reload list.
            swipeRefresh.setRefreshing(true);
            // Cleared before each request so a pull-to-refresh does not append a second copy of
            // the entries. The grid shows this same list, so it is told at once.
            if (songList != null) {
                songList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            // Calling volly.
            Volley.newRequestQueue(this).add(new VollyDataSet(this, Request.Method.GET, CryptoString.key("0D8D47B532CCFE9C851D288E5F4AA306F4A2B3BF36670B9F1A1486E6DD170D73169E36DAFB39A2464778FBD87ECFF9EE5FFAA185DDE549FDA6377EE5D4F5484D60F931665B7D1E662EC65B407DDD406A"), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    JSONObject jsonObject = null;
                    try {
                        // The reply is read as a JSON object whose "data" array holds strings,
                        // e.g. {"data":["a/b/Pop.png","a/b/Rock.png"]} adds two entries in that
                        // order.
                        jsonObject = new JSONObject((String) response);
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            currentSong = (String) data.get(i);
                            songList.add(currentSong);
                        }
                        recyclerView.setHasFixedSize(true);
                        // A fresh layout manager and adapter are set on every successful reply,
                        // both wrapping the same songList.
                        recyclerView.setLayoutManager(new GridLayoutManager(SongFragment.this, 2, GridLayoutManager.VERTICAL, false));
                        adapter = new SongFragmentAdapter(songList);
                        recyclerView.setAdapter(adapter);
                        // The spinner is stopped once a response has been parsed, and on each
                        // error path below.
                        swipeRefresh.setRefreshing(false);
                    } catch (JSONException e) {
                        // Entries parsed before the exception stay in songList; only the spinner
                        // is stopped.
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(SongFragment.this, "Error in Song", Toast.LENGTH_SHORT).show();
                }
            }));
        } else {
            // SwipeRefreshLayout starts its spinner itself when the user pulls, so it has to be
            // stopped here even though no request is made.
            swipeRefresh.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online, so a request may be sent
        // before the link is fully up.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Inner, non-static class, so it can use SongFragment.this for Glide and startActivity and can
     * write the outer selectedSong.
     */
    public class SongFragmentAdapter extends RecyclerView.Adapter<SongFragmentAdapter.SongViewHolder> {

        public List<String> items;

        // Constructor of Adapter class which receives the list of items to display.
        public SongFragmentAdapter(List<String> items) {
            this.items = items;
        }

        public class SongViewHolder extends RecyclerView.ViewHolder {
            public TextView categoryName;
            public ImageView thumbnail;

            public SongViewHolder(View itemView) {
                super(itemView);

//                 Using findViewById to get the textView and thumbnail Object.
                categoryName = itemView.findViewById(R.id.tvCatName);
                // The view with id rlMain is held as an ImageView and serves as both the image
                // target and the tap target.
                thumbnail = itemView.findViewById(R.id.rlMain);
            }
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

//             Function to inflate the layout single_songlist.xml and return the holder object.
            return new SongViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.single_songlist, parent, false)));
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, final int position) {

            // File.getName keeps the text after the last '/', e.g. "a/b/Pop.png" gives "Pop.png"
            // and then the title "Pop"; replace removes every ".png" in the name, not only a
            // trailing one.
            String name = new File(items.get(position)).getName();
            String title = name.replace(".png", "");

            // Title is the file name without its ".png" extension.
            holder.categoryName.setText(title);

//             Load the image into the thumbnail view.
            Glide.with(SongFragment.this).load(items.get(position)).into(holder.thumbnail);
            // The listener is set again on every bind, so a recycled holder always opens the title
            // of its current position.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedSong = title;
                    Intent intent = new Intent(SongFragment.this, SongCategoryListItem.class);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
//             Return the total item number in the list.
            return items.size();
        }
    }
}

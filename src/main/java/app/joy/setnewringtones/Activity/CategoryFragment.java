/*
 * Shows a two-column grid of categories loaded from a remote JSON list, and opens CategoryListItem
 * for the category whose image is tapped. setSongList checks connectivity first. When online, it
 * empties the shared static list, sends an asynchronous GET and, in the response callback, fills
 * and sorts that list before attaching a new adapter. When offline, it hides the grid behind a
 * retry image. The adapter reads the same list object, turns each entry into a label without its
 * ".png" suffix, and loads the full entry as the cell image.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends AppCompatActivity {

    /**
     * Static and shared with the adapter by reference, so clearing or adding here changes what the
     * grid shows. It is replaced with a new empty list on each onCreate.
     */
    public static ArrayList<String> categoryNames;
    public String currentItem;
    public PercentRelativeLayout mainLayout;
    public RecyclerView recyclerView;
    public CatagoryAdapter adapter;
    /**
     * Written when a grid image is tapped, holding the label shown in that cell.
     */
    public static String selectedCategory;
    public ImageView retryImage, backButton;
    public TextView titleText;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_fragment);
        mainLayout = findViewById(R.id.ppMain);
        retryImage = findViewById(R.id.iv_retry);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.tvTitle);
        titleText.setText("Ringtones");
        recyclerView = findViewById(R.id.listView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Must exist before setSongList runs, since that method clears it and the response
        // callback adds to it.
        categoryNames = new ArrayList<>();
        // The first load. The retry image and the swipe gesture call this same method again.
        setSongList();

        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSongList();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setSongList();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Only starts the request; the grid is filled later, in the Volley callback.
     */
    public void setSongList() {
        if (isOnline()) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.bg2));
            retryImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
            // Cleared before each fetch so a refresh does not append a second copy of every name.
            // The grid shows this same list, so it is told at once.
            if (categoryNames != null) {
                categoryNames.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // The request URL is whatever CryptoString.key returns for this constant.
            String Url = CryptoString.key("0D8D47B532CCFE9C851D288E5F4AA306F4A2B3BF36670B9F1A1486E6DD170D73D44A781AB06F19A0DCDCFDEE49D10B737483D5B492813EF09AD134E0EDE9B5A0");
            RequestQueue requestQueue = Volley.newRequestQueue(CategoryFragment.this);

            // The listener casts the response to String, so it relies on VollyDataSet delivering
            // the body as text.
            VollyDataSet stringRequest = new VollyDataSet(CategoryFragment.this, Request.Method.GET, Url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    try {

                        // The body must be a JSON object whose "data" array holds strings. On a
                        // JSONException the trace is printed, the spinner stops and the list is
                        // left as it stands.
                        JSONObject jsonObject = new JSONObject((String) response);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Each entry is cast to String, and the whole list is sorted again after
                        // every add, in natural String order. For example ["b","A","a"] ends as
                        // ["A","a","b"], because uppercase sorts first.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            currentItem = (String) jsonArray.get(i);
                            categoryNames.add(currentItem);
                            Collections.sort(categoryNames);
                        }
                        recyclerView.setHasFixedSize(true);
                        // A new two-column vertical layout manager and adapter are set on every
                        // successful load.
                        recyclerView.setLayoutManager(new GridLayoutManager(CategoryFragment.this, 2, RecyclerView.VERTICAL, false));
                        adapter = new CatagoryAdapter(categoryNames);
                        recyclerView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The list was already cleared before the request, so after a failure the grid
                    // stays empty until a later refresh succeeds.
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(CategoryFragment.this, "Not Load", Toast.LENGTH_SHORT).show();
                }
            });

            requestQueue.add(stringRequest);
        } else {
            // No request is sent and the list is not cleared; the old items stay in the hidden
            // grid.
            swipeRefresh.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when there is no active network (null) or when it is neither connected nor
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public class CatagoryAdapter extends RecyclerView.Adapter<CatagoryAdapter.CategoryViewHolder> {

        /**
         * The same list object given to the constructor, not a copy, so later changes to
         * categoryNames show here after a notify.
         */
        public List<String> items;

        public CatagoryAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_songlist, parent, false);
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            // Example: "img/Love.png" gives getName "Love.png", then the label "Love". replace
            // removes every ".png" in the name, not only a trailing one.
            final String fileName = items.get(position);
            File imagefile = new File(fileName);
            final String fileNameWithPng = imagefile.getName();
            final String fileNamewithouPng = fileNameWithPng.replace(".png", "");
            holder.nameText.setText(fileNamewithouPng);
            // The full entry, not the shortened label, is passed to Glide as the image source.
            Glide.with(CategoryFragment.this).load(items.get(position)).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is both stored statically and passed to CategoryListItem under the
                    // extra "KEY".
                    CategoryFragment.selectedCategory = fileNamewithouPng;
                    Intent category_list = new Intent(CategoryFragment.this, CategoryListItem.class);
                    category_list.putExtra("KEY",fileNamewithouPng);
                    startActivity(category_list);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the clear followed by notifyDataSetChanged in
            // setSongList shows an empty grid while the fetch runs.
            return items.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public ImageView imageView;

            /**
             * Binds the name TextView and the tappable image from each single_songlist row.
             */
            public CategoryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvCatName);
                imageView = itemView.findViewById(R.id.rlMain);

            }
        }

    }
}

/*
 * Scans a fixed wallpaper folder on external storage each time the view is created, and collects
 * image files into the static wallpaperPaths list. It then shows that list in a two-column grid
 * through WallPaperAdapter and toggles the empty-state view. The list is cleared and refilled on
 * every onCreateView, so other holders of it see the contents of the latest scan.
 */
package app.joy.setnewringtones.Fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.joy.setnewringtones.Adapter.WallPaperAdapter;
import app.joy.setnewringtones.R;

import java.io.File;
import java.util.ArrayList;

public class WallpaperFragment extends Fragment {

    public RecyclerView recyclerView;
    public WallPaperAdapter adapter;
    public static LinearLayout noImageView;

    /**
     * Static and shared with WallPaperAdapter, so clearing the list also empties what any earlier
     * adapter was showing.
     */
    public static ArrayList<String> wallpaperPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wallpaper_craetion, container, false);

        wallpaperPaths.clear();
        String path = Environment.getExternalStorageDirectory().toString();
        File folder = new File(path + "/Set Caller Tune Wallpapers/");
        File[] files = folder.listFiles();
        if (files != null) {
            // Walks the array from the last index down to 0, so paths are added in reverse
            // listFiles order.
            for (int i = files.length; --i >= 0; ) {

                String filepath = files[i].toString();
                File file = new File(filepath);
                Log.d(file.length() + "", file.length() + "");
                // Files of 1024 bytes or less are only logged, then skipped. Nothing is deleted.
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                    wallpaperPaths.add(filepath);
                }
                System.out.println(filepath);
            }
        } else {
            System.out.println("Empty Folder");
        }

        noImageView = view.findViewById(R.id.noimage);
        recyclerView = view.findViewById(R.id.rv_mycreation);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        adapter = new WallPaperAdapter(getContext(), wallpaperPaths);
        recyclerView.setAdapter(adapter);
        // The empty view appears when the folder is missing, unreadable, or holds no matching
        // image larger than 1 KB.
        if (wallpaperPaths.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
        } else {
            noImageView.setVisibility(View.GONE);
        }

        return view;
    }
}

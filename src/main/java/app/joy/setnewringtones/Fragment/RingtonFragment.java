/*
 * Lists the .mp3 files in a fixed folder on external storage and shows them in a ListView through
 * RingtonAdapter. setRefresh rebuilds the path and name lists and a new adapter on first display
 * and on each swipe-to-refresh, then toggles the empty-state view. Playback lives in
 * RingtonAdapter's static mediaPlayer, which this fragment pauses before a refresh and in onPause
 * and onDestroy so audio does not outlive the list.
 */
package app.joy.setnewringtones.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.joy.setnewringtones.Adapter.RingtonAdapter;
import app.joy.setnewringtones.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingtonFragment extends Fragment {

    public File folder;
    public File[] files;
    public String[] filePaths;
    public SwipeRefreshLayout swipeRefresh;
    public String[] fileNames;
    public RingtonAdapter adapter;
    /**
     * This field is static, so the most recently created instance of the fragment owns it.
     */
    public static LinearLayout noImageView;
    public List<String> filePathList, fileNameList;
    public View rootView;
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_download_fragment, container, false);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no checks, replacing any existing policy for the whole
        // process.
        StrictMode.setVmPolicy(builder.build());
        noImageView = rootView.findViewById(R.id.noimage);

        listView = rootView.findViewById(R.id.gridview);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        MediaPlayer mediaPlayer = RingtonAdapter.mediaPlayer;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // Pausing before the adapter is replaced stops audio from continuing
                            // for a row that is about to be rebuilt.
                            RingtonAdapter.mediaPlayer.pause();
                        }
                        setRefresh();
                    }
                }
        );

        // setRefresh must run before the size check, because it is what assigns filePathList.
        setRefresh();
        if (filePathList.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
        } else {
            noImageView.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void setRefresh() {
        swipeRefresh.setRefreshing(true);
        filePathList = new ArrayList<>();
        fileNameList = new ArrayList<>();
        // folder is set only when storage is mounted, so otherwise it keeps the value from an
        // earlier refresh, or stays null on the first call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Just Call Set Caller Tune");
            // mkdirs creates the folder when it is missing, and its result is ignored. If the
            // folder cannot be created, isDirectory below fails and the list stays empty.
            folder.mkdirs();
        } else {
            Toast.makeText(getContext(), "No SDCARD Found!", Toast.LENGTH_SHORT).show();
        }

        if (folder != null && folder.isDirectory()) {
            files = folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The test is a case-sensitive substring check, so "a.mp3.bak" is accepted and
                    // "A.MP3" is not.
                    return name.contains(".mp3");
                }
            });
            // listFiles returns null when the folder cannot be read
            if (files == null) {
                files = new File[0];
            }
            filePaths = new String[files.length];
            fileNames = new String[files.length];
            // The paths and names are kept in parallel, so index i in each list refers to the same
            // file.
            for (int i = 0; i < files.length; i++) {
                filePaths[i] = files[i].getAbsolutePath();
                fileNames[i] = files[i].getName();
                filePathList.add(files[i].getAbsolutePath());
                fileNameList.add(files[i].getName());
            }
        }
        // Both lists are reversed together, which keeps them aligned. The resulting order is only
        // the reverse of whatever order listFiles returned.
        Collections.reverse(filePathList);
        Collections.reverse(fileNameList);
        adapter = new RingtonAdapter(getContext(), R.layout.list_item_mycreation, filePathList, fileNameList);
        listView.setAdapter(adapter);
        if (filePathList.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
        } else {
            noImageView.setVisibility(View.GONE);
        }
        // The refresh spinner is cleared in this same synchronous call, because the scan runs on
        // the calling thread.
        swipeRefresh.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaPlayer mediaPlayer = RingtonAdapter.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            RingtonAdapter.mediaPlayer.pause();
        }
        // adapter is set during onCreateView, so this assumes the view was created before the
        // fragment is destroyed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaPlayer mediaPlayer = RingtonAdapter.mediaPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            RingtonAdapter.mediaPlayer.pause();
        }
        adapter.notifyDataSetChanged();
    }

}

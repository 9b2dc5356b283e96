package app.joy.setnewringtones.Activity;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.joy.setnewringtones.Adapter.CustomAdapter;
import app.joy.setnewringtones.R;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;

/**
 * Grid of online wallpapers: one CustomAdapter row per name in the wallpaper_names array.
 */
public class WallpaperActivity extends AppCompatActivity {
    /**
     * Set by CustomAdapter to the indicator of the row it inflated last.
     */
    public AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new CustomAdapter(Arrays.asList(getResources().getStringArray(R.array.wallpaper_names)), this));
    }
}

/*
 * Inflates the creation layout and, only on a fresh start, adds a ringtone fragment to the
 * ringtones container and a wallpaper fragment to the wallpapers container in one committed
 * transaction.
 */
package app.joy.setnewringtones.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.joy.setnewringtones.Fragment.RingtonFragment;
import app.joy.setnewringtones.Fragment.WallpaperFragment;
import app.joy.setnewringtones.R;

/**
 * Hosts the saved ringtones and the saved wallpapers, one fragment each.
 */
public class MyCreationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // After recreation the fragment manager restores the fragments it already holds, so adding
        // them again would stack a second copy of each.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ringtones, new RingtonFragment())
                    .add(R.id.wallpapers, new WallpaperFragment())
                    .commit();
        }
    }
}

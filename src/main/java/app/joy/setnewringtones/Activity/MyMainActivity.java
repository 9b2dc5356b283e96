/*
 * Builds the home screen from five image buttons, each of which starts another screen through an
 * explicit Intent. The Popular, New and Featured buttons all open FeaturedActivity and differ only
 * in the "TITLE" extra they pass. The Ringtone and Song buttons start CategoryFragment and
 * SongFragment with no extras. The listeners are wired once in onCreate, and no state is kept
 * between taps.
 */
package app.joy.setnewringtones.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.joy.setnewringtones.R;

public class MyMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);

        // Each findViewById must resolve in activity_my_main, or setOnClickListener on the null
        // result throws while the screen is created.
        ImageView btnRingtone = findViewById(R.id.btnRingtone);
        btnRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyMainActivity.this,CategoryFragment.class));
            }
        });

        ImageView btnSong = findViewById(R.id.btnSong);
        btnSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyMainActivity.this,SongFragment.class));
            }
        });

        ImageView btnPopular = findViewById(R.id.btnPopular);
        btnPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent i=  new Intent(MyMainActivity.this,FeaturedActivity.class);
              // FeaturedActivity receives "POPULAR", "NEW" or "FEATURED" under the key "TITLE",
              // depending on which of the three buttons was tapped.
              i.putExtra("TITLE","POPULAR");
              startActivity(i);
            }
        });

        ImageView btnNew=findViewById(R.id.btnNew);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=  new Intent(MyMainActivity.this,FeaturedActivity.class);
                i.putExtra("TITLE","NEW");
                startActivity(i);
            }
        });

       ImageView btnFeatured= findViewById(R.id.btnFeatured);
       btnFeatured.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent i=  new Intent(MyMainActivity.this,FeaturedActivity.class);
               i.putExtra("TITLE","FEATURED");
               startActivity(i);
           }
       });
    }
}

/*
 * Shows a screen of eight image buttons plus a back button, all looked up once in onCreate.
 * Tapping any of the eight opens ResultActivity with an identical intent, so the next screen
 * cannot tell which one was chosen. The back button closes this screen and returns to whatever
 * activity lies beneath it.
 */
package app.joy.setnewringtones.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.joy.setnewringtones.R;

public class SelectedSim extends AppCompatActivity {
    public ImageView backButton;
    /**
     * These are set only in onCreate, so they are null before it runs.
     */
    public ImageView simButton1, simButton2, simButton3, simButton4, simButton5, simButton6, simButton7, simButton8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would find
        // nothing and return null.
        setContentView(R.layout.activity_selected_sim);


        backButton = findViewById(R.id.tvBack);

        // Each id must exist in activity_selected_sim; if one is absent, findViewById returns null
        // and the matching setOnClickListener call throws a NullPointerException.
        simButton1 = findViewById(R.id.sim1);
        simButton2 = findViewById(R.id.sim2);
        simButton3 = findViewById(R.id.sim3);
        simButton4 = findViewById(R.id.sim4);
        simButton5 = findViewById(R.id.sim5);
        simButton6 = findViewById(R.id.sim6);
        simButton7 = findViewById(R.id.sim7);
        simButton8 = findViewById(R.id.sim8);

        simButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, and this activity is not finished here, so it
                // stays beneath ResultActivity on the back stack.
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });

        simButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });
        simButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelectedSim.this, ResultActivity.class));
            }
        });



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes only this activity.
                finish();
            }
        });



    }
}

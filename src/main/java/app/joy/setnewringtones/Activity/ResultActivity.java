/*
 * Shows the result layout and closes the screen when its back image is tapped.
 */
package app.joy.setnewringtones.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.joy.setnewringtones.R;

/**
 * The screen SelectedSim opens after an operator is chosen; its back image closes it.
 */
public class ResultActivity extends AppCompatActivity {
    public ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // The view with id back must exist in activity_result, or the next call fails on null.
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() returns to whichever screen started this one.
                finish();
            }
        });
    }
}

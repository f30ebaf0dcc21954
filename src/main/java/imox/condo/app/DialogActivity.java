/*
 * Shows a full-screen alert whose background flashes between two reds while the activity is
 * resumed. The alert has a message built from the condo and profile names, a title from the
 * launching intent and a button that finishes the activity. A handler loop restarts a short color
 * animation every 250 milliseconds. onResume starts the loop and onPause removes its pending
 * posts, so the handler created in onCreate exists before the first run.
 */
package imox.condo.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import imox.condo.security.app.R;

public class DialogActivity extends AppCompatActivity {
    private LinearLayout layout;

    /**
     * Both the gap between handler posts and each animation's duration, so one ramp finishes just
     * as the next one starts.
     */
    private int delay = 250;
    private Handler handler;
    Runnable colorRunner = new Runnable() {
        @Override
        public void run() {
            // The repost sits in finally so the loop keeps going even if one animation fails to
            // start.
            try {
                startColorAnimation();
            }finally {
                handler.postDelayed(colorRunner, delay);
            }

        }
    };

    private void startColorAnimation() {
        int colorFrom = getResources().getColor(android.R.color.holo_red_dark);
        int colorTo = getResources().getColor(android.R.color.holo_red_light);
        // Each run ramps from the dark red to the light red, then the next run starts again from
        // dark: at 250 ms that is about four flashes per second.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(delay); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                layout.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void closeDialog(View v) {
        finish();
    }

    @SuppressLint("RestrictedApi")
    void startCycling() {
        // Runs the first tick at once on the calling thread instead of waiting one delay.
        colorRunner.run();
    }
    void stopCycling() {
        handler.removeCallbacks(colorRunner);
    }
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        setFinishOnTouchOutside(true);
        Button closeButton = findViewById(R.id.close_id);
        TextView textView = findViewById(R.id.message_id);
        layout = findViewById(R.id.dialog_layout);
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            String condoName = extras.getString("condoName");
            String profileName = extras.getString("profileName");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // A name saved in the default shared preferences takes precedence and the intent extra
            // is only the fallback, so the values read just above are replaced.
            condoName = sharedPref.getString("condoName",extras.getString("condoName"));
            profileName = sharedPref.getString("profileName",extras.getString("profileName"));

            String text ="";
            text = getApplicationContext().getString(R.string.emergency)+"\n"+getApplicationContext().getString(R.string.condo_lable)+": " + condoName + "\n"+getApplicationContext().getString(R.string.user)+": "+profileName;
            Log.d("Extras: ", text);
            textView.setText(text);
            textView.setTextSize(30);
            String title = extras.getString("title");
            setTitle(title);

        }

        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        closeButton.setOnClickListener(v -> closeDialog(v));

        handler = new Handler();

    }
    @Override
    protected void onPause() {
        super.onPause();
        stopCycling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCycling();
    }
}

package cn.m15.demo.wpalbum.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities and host of its fragments.
 */
public class BaseActivity extends AppCompatActivity {

    /** Whether the activity can still take UI work: false when null, finishing or destroyed. */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}

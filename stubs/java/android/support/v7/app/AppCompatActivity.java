/*
 * Stand-in for appcompat-v7's AppCompatActivity (not served): an activity with
 * support fragments and loaders, over the platform action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike the library class, it has no getSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}

package com.renvotra.android.renvotra.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity with the support action bar and loader
 * manager.
 */
public abstract class BaseActivity extends AppCompatActivity {
}

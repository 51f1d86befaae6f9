/*
 * Base class for the app's activities; it adds each instance to the ActivityCollector singleton in
 * onCreate and removes it in onDestroy, so finishAllActivities can reach it.
 */
package net.solsaro.android.talos.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有Activity的基类，负责登记到ActivityCollector
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }
}

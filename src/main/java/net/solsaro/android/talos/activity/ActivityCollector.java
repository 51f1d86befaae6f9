/*
 * Keeps one shared list of running activities so the app can close them all at once to exit.
 * Activities join through addActivity and leave through removeActivity, and finishAllActivities
 * then finishes each listed activity that is not already finishing.
 */
package net.solsaro.android.talos.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类，用于退出程序
 */
public class ActivityCollector {

    private static final ActivityCollector activityCollector = new ActivityCollector();

    private List<Activity> activities = new ArrayList<Activity>();

    private ActivityCollector() {
    }

    public static ActivityCollector getInstance() {
        return activityCollector;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps duplicates out, so a single removeActivity call takes the
        // activity out of the list entirely.
        if (!activities.contains(activity))
            activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Loops over a copy so that removeActivity calls made while activities finish cannot
        // change the list during the loop.
        List<Activity> list = new ArrayList<Activity>(activities);
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

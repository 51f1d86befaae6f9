/*
 * Implements the main tabbed screen. Each RadioGroup choice swaps a new fragment into
 * mainContainer and sets the HeadBar title, the action bar visibility and the screen orientation
 * to match. The ProjectType string resource decides whether the second tab opens a portrait map or
 * a landscape performance chart, and that tab's label changes to match. Creating the screen asks
 * for storage permissions, starts an update check, builds the HeadBar and prepares the shared
 * TSnackbar. Each resume on a mobile network shows that snackbar unless the current user's
 * isUpstart flag is set. Back asks for confirmation before closing all activities.
 */
package net.solsaro.android.talos.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidadvance.topsnackbar.TSnackbar;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.fragment.DataMonitorFragment;
import net.solsaro.android.talos.fragment.MapFragment;
import net.solsaro.android.talos.fragment.MyFragment;
import net.solsaro.android.talos.fragment.OverviewFragment;
import net.solsaro.android.talos.fragment.PerformanceFragment;
import net.solsaro.android.talos.util.AppUpdate;
import net.solsaro.android.talos.util.TSnackbarUtil;

public class MainActivity extends BaseActivity {

    /**
     * RadioGroup
     */
    private RadioGroup mainRadioButtonContainer = null;
    /**
     * 地图按钮
     */
    private RadioButton main_map;
    /**
     * HeadBar
     */
    private HeadBar headBar = null;

    /**
     * Request code that identifies this storage request in the permission result callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every onCreate; the system prompt appears only while at least one of the two
        // permissions is still missing.
        verifyStoragePermissions(this);
        //检查更新
        AppUpdate.getInstance().checkUpdate(MainActivity.this, 1);

        // The HeadBar must exist before init, because init sets its title.
        headBar = new HeadBar(this, false, R.color.head_bar_color);
        headBar.setTitle(getString(R.string.main_map_text));
        headBar.disableBackButton();

        init();
        // Initialised here so that the tsnackbar read in onResume, which follows onCreate, is
        // already set.
        TSnackbarUtil.getInstance().init(this);
    }

    private void init() {
        mainRadioButtonContainer = (RadioGroup) findViewById(R.id.main_radiobutton_container);
        main_map = (RadioButton) findViewById(R.id.main_map);

        //默认进入概览界面
        getActionBar().show();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        OverviewFragment overviewFragment = new OverviewFragment();
        getFragmentManager().beginTransaction().replace(R.id.mainContainer, overviewFragment).commit();
        headBar.setTitle(getString(R.string.main_overview_text));

        //根据业务更改地图按钮名称
        if (!getString(R.string.ProjectType).equals("user")) {
            main_map.setText("业绩图");
        }

        //点击事件
        mainRadioButtonContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every case builds a new fragment and uses replace, so the previous tab's
                // fragment is discarded and a revisited tab starts fresh.
                switch (checkedId) {
                    case R.id.main_overview:
                        getActionBar().show();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        OverviewFragment overviewFragment = new OverviewFragment();
                        getFragmentManager().beginTransaction().replace(R.id.mainContainer, overviewFragment).commit();
                        headBar.setTitle(getString(R.string.main_overview_text));
                        break;
                    // The same ProjectType test as in init picks which fragment this tab opens, so
                    // the label and the content always agree.
                    case R.id.main_map:
                        if (getString(R.string.ProjectType).equals("user")) {
                            getActionBar().show();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            MapFragment mapFragment = new MapFragment();
                            getFragmentManager().beginTransaction().replace(R.id.mainContainer, mapFragment).commit();
                            headBar.setTitle(getString(R.string.main_map_text));
                            // The label is set on each selection, matching the branch that was
                            // taken.
                            main_map.setText("全网图");
                        } else {
                            // Only the performance chart hides the action bar and forces
                            // landscape; every other case shows the bar and switches back to
                            // portrait.
                            getActionBar().hide();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            PerformanceFragment performanceFragment = new PerformanceFragment();
                            getFragmentManager().beginTransaction().replace(R.id.mainContainer, performanceFragment).commit();
                            headBar.setTitle("业绩图");
                            main_map.setText("业绩图");
                        }
                        break;
                    case R.id.main_datamonitor:
                        getActionBar().show();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        DataMonitorFragment dataMonitorFragment = new DataMonitorFragment();
                        getFragmentManager().beginTransaction().replace(R.id.mainContainer, dataMonitorFragment).commit();
                        headBar.setTitle(getString(R.string.main_datamonitor_text));
                        break;
                    case R.id.main_my:
                        getActionBar().show();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        MyFragment myFragment = new MyFragment();
                        getFragmentManager().beginTransaction().replace(R.id.mainContainer, myFragment).commit();
                        headBar.setTitle(getString(R.string.main_my_text));
                        break;
                }
            }
        });
    }

    /**
     * 退出前确认
     */
    @Override
    public void onBackPressed() {
        // Cancel has no listener and just dismisses the dialog; only Exit closes the app through
        // ActivityCollector.
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(getResources().getString(R.string.main_exit_tip))
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCollector.getInstance().finishAllActivities();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and the null check
        // then skips the snackbar.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Finds the current user's own preferences through the name stored in "CurrentUser",
            // the same way LoginActivity does.
            String loginName = getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null);
            SharedPreferences currentUser = getSharedPreferences(loginName, MODE_PRIVATE);
            // With the false default, the snackbar reappears on every resume over a mobile network
            // until isUpstart is stored as true.
            if (!currentUser.getBoolean("isUpstart", false)) {
                TSnackbar tsnackbar = TSnackbarUtil.getInstance().tsnackbar;
                tsnackbar.show();
            }
        }
        super.onResume();
    }

    /**
     * Checks if the app has permission to read and write device storage
     *
     * If the app does not have both permissions then the user will be prompted to grant them
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Asks for both permissions together if either one is missing, using PERMISSIONS_STORAGE
        // and REQUEST_EXTERNAL_STORAGE.
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

}

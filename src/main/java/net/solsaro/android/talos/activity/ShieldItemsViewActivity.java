/*
 * Shows a swipeable pager of eighteen shield-machine data pages. Each page is a fragment given the
 * latest-data string and line id from the launching intent. Selecting a page moves the dot
 * indicator and retitles the head bar from dataItems at the same index. It also requests fresh
 * latest data for the line over HTTP and hands the result to whichever fragment is current when
 * the reply arrives. While resumed, the activity is bound to UpdateLastDataService, whose pushes
 * also go to the current fragment; the service is started only if the logged-in user's preference
 * allows it, and is stopped and unbound on pause.
 */
package net.solsaro.android.talos.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.fragment.BaseFragment;
import net.solsaro.android.talos.fragment.CaiLiaoFragment;
import net.solsaro.android.talos.fragment.DaoPanFragment;
import net.solsaro.android.talos.fragment.DaoXiangFragment;
import net.solsaro.android.talos.fragment.DaoXiangFuShiFragment;
import net.solsaro.android.talos.fragment.DaoXiangPouMian;
import net.solsaro.android.talos.fragment.FenXiFragment;
import net.solsaro.android.talos.fragment.HuiZongFragment;
import net.solsaro.android.talos.fragment.JinDuFragment;
import net.solsaro.android.talos.fragment.JiuPianLiangFragment;
import net.solsaro.android.talos.fragment.LianJieFragment;
import net.solsaro.android.talos.fragment.OtherFragment;
import net.solsaro.android.talos.fragment.PaoMoFragment;
import net.solsaro.android.talos.fragment.PengRunTuFragment;
import net.solsaro.android.talos.fragment.TimeFragment;
import net.solsaro.android.talos.fragment.TongBuFragment;
import net.solsaro.android.talos.fragment.TuYaFragment;
import net.solsaro.android.talos.fragment.WarningFragment;
import net.solsaro.android.talos.fragment.YouZhiFragment;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.service.OnUpdateLastDataListener;
import net.solsaro.android.talos.service.UpdateLastDataService;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 盾构数据项选择界面
 */
public class ShieldItemsViewActivity extends FragmentActivity {
    private HeadBar headBar = null;
    /**
     * Page titles indexed by pager position. The order must match the order fragments are added in
     * initViewPager, since onPageSelected reads dataItems[position]. Both hold 18 entries; for
     * example, position 4 is 纠偏量 and holds JiuPianLiangFragment.
     */
    private String[] dataItems = {"刀盘数据", "土压数据", "同步注浆", "导向数据", "纠偏量", "材料消耗统计", "铰接数据", "盾尾油脂", "膨润土", "泡沫", "其他", "俯视图", "剖面图", "进度统计", "时间统计", "汇总统计", "数据分析", "历史预警"};
    private LinearLayout dotsLayout;
    private ViewPager deviceViewPager;
    /**
     * Index of the page that receives loaded data, both from the service listener and from the
     * HTTP reply. It starts from the intent's currentItemIndex and then follows onPageSelected.
     */
    private int currentSelectIndex = 0;
    private List<BaseFragment> fragmentList;
    private Intent bindIntent;
    private UpdateLastDataService updateLastDataService;
    /**
     * Most recent data string: the intent value at start, then replaced by each service push.
     */
    private String lastDataString;
    private String lineId;
    /**
     * The same instance is passed to bindService in onResume and to unbindService in onPause;
     * unbinding needs this exact connection object.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateLastDataService = ((UpdateLastDataService.UpdateLastDataBinder) service).getService();
            // The listener is attached on every connect, so each rebind after onResume installs it
            // again on the service returned by the binder.
            updateLastDataService.setOnUpdateLastDataListener(new OnUpdateLastDataListener() {
                @Override
                public void OnUpdateLastData(String data) {
                    lastDataString = data;
                    // Only the visible page is refreshed; the other fragments keep whatever they
                    // were last given.
                    fragmentList.get(currentSelectIndex).loadData(data);
                }
            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Serves the prebuilt fragment instances by position, so the pager never creates pages itself
     * and the page count equals the size of fragmentList.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are just the index as text, for example "3"; the title the user sees comes
            // from dataItems through the head bar.
            return String.valueOf(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shielditemsview);
        headBar = new HeadBar(this, false, R.color.head_bar_color);
        // Matches dataItems[0]; a different starting page replaces this title when init moves the
        // pager.
        headBar.setTitle("刀盘数据");
        init();
    }

    private void init() {
        // Both extras must be read before initViewPager, because each fragment receives these
        // values through its setters when it is created.
        lastDataString = getIntent().getStringExtra("lastDataString");
        lineId = getIntent().getStringExtra("lineId");

        deviceViewPager = (ViewPager) findViewById(R.id.device_viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.device_dots);
        // Builds fragmentList and the dots before the adapter is attached, since the adapter reads
        // fragmentList for its count.
        initViewPager();
        deviceViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

        deviceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("当前第-----------", position + "个");

                // Exactly one dot ends up selected: the one whose child index equals the page
                // position. Dots and pages line up because initDots adds one dot per fragment.
                for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                    if (i == position) {
                        dotsLayout.getChildAt(i).setSelected(true);
                    } else {
                        dotsLayout.getChildAt(i).setSelected(false);
                    }
                }
                currentSelectIndex = position;
                headBar.setTitle(dataItems[position]);
                // Fetches the newest data for this line each time a page is shown. The URL is the
                // string resource followed by a lineid query built from the intent's line id.
                Client.getInstance().get(TalosApplication.getContext(), getString(R.string.i_datamonitordetail_gettbmlastdata) + "?lineid=" + lineId, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                // currentSelectIndex is read when the reply arrives, so if the
                                // user swiped meanwhile, the data goes to the newer page, which
                                // has also started its own request.
                                fragmentList.get(currentSelectIndex).loadData(response.getString("Data"));
                            } else {
                                // Shows msg when it is non-empty and otherwise falls back to
                                // Message; a missing key throws and is handled by the catch below.
                                Toast.makeText(TalosApplication.getContext(), response.getString("msg").length() > 0 ? response.getString("msg") : response.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // Any JSON or lookup failure is reported as a short toast carrying the
                            // exception message, rather than being rethrown.
                            Toast.makeText(TalosApplication.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is set before this jump, so starting on a non-zero index runs the same dot,
        // title and fetch path as a swipe.
        currentSelectIndex = getIntent().getIntExtra("currentItemIndex", 0);
        deviceViewPager.setCurrentItem(currentSelectIndex);
        //对应最新数据更新服务
        bindIntent = new Intent(this, UpdateLastDataService.class);
    }

    private void initViewPager() {
        // Fragments are created once here and reused for the activity's lifetime. Each receives
        // the starting data string and, where it takes one, the line id.
        fragmentList = new ArrayList<>();

        // 刀盘
        DaoPanFragment daoPanFragment = new DaoPanFragment();
        daoPanFragment.setLastDataString(lastDataString);
        daoPanFragment.setLineId(lineId);
        // The cutter-head page is added first; the rest are added further down, in dataItems
        // order, once all of them are configured.
        fragmentList.add(daoPanFragment);
        // 土压
        TuYaFragment tuYaFragment = new TuYaFragment();
        tuYaFragment.setLastDataString(lastDataString);
        // 同步注浆
        TongBuFragment tongBuFragment = new TongBuFragment();
        tongBuFragment.setLastDataString(lastDataString);
        // 导向数据
        DaoXiangFragment daoxiangFragment = new DaoXiangFragment();
        daoxiangFragment.setLastDataString(lastDataString);
        // 铰接
        LianJieFragment lianJieFragment = new LianJieFragment();
        lianJieFragment.setLastDataString(lastDataString);
        // 盾尾刷润滑脂
        YouZhiFragment youZhiFragment = new YouZhiFragment();
        youZhiFragment.setLastDataString(lastDataString);
        // 膨润土
        PengRunTuFragment pengRunTuFragment = new PengRunTuFragment();
        pengRunTuFragment.setLastDataString(lastDataString);
        // 泡沫
        PaoMoFragment paoMoFragment = new PaoMoFragment();
        paoMoFragment.setLastDataString(lastDataString);
        // 其他
        OtherFragment otherFragment = new OtherFragment();
        otherFragment.setLastDataString(lastDataString);
        // 时间统计
        TimeFragment timeFragment = new TimeFragment();
        timeFragment.setLastDataString(lastDataString);
        timeFragment.setLineId(lineId);
        // 导向机器姿态 -- 俯视图
        DaoXiangFuShiFragment daoXiangFuShiFragment = new DaoXiangFuShiFragment();
        daoXiangFuShiFragment.setLastDataString(lastDataString);
        daoXiangFuShiFragment.setLineId(lineId);
        // 导向机器姿态 -- 剖面图
        DaoXiangPouMian daoXiangPouMian = new DaoXiangPouMian();
        daoXiangPouMian.setLastDataString(lastDataString);
        daoXiangPouMian.setLineId(lineId);
        // 纠偏量
        JiuPianLiangFragment jiuPianLiangFragment = new JiuPianLiangFragment();
        jiuPianLiangFragment.setLastDataString(lastDataString);
        jiuPianLiangFragment.setLineId(lineId);
        // 进度统计
        JinDuFragment jinDuFragment = new JinDuFragment();
        // JinDuFragment, and HuiZongFragment below, receive only the line id and no starting data
        // string.
        jinDuFragment.setLineId(lineId);
        // 材料统计
        CaiLiaoFragment caiLiaoFragment = new CaiLiaoFragment();
        caiLiaoFragment.setLastDataString(lastDataString);
        caiLiaoFragment.setLineId(lineId);

        // 汇总
        HuiZongFragment huiZongFragment = new HuiZongFragment();
        huiZongFragment.setLineId(lineId);

        // 数据分析
        FenXiFragment fenxiFragment = new FenXiFragment();
        fenxiFragment.setLastDataString(lastDataString);
        fenxiFragment.setLineId(lineId);
        // 历史预警
        WarningFragment warningFragment = new WarningFragment();
        warningFragment.setLastDataString(lastDataString);
        warningFragment.setLineId(lineId);

        // The order of these adds sets pager positions 1 through 17 and must stay aligned with
        // dataItems.
        fragmentList.add(tuYaFragment);
        fragmentList.add(tongBuFragment);
        fragmentList.add(daoxiangFragment);
        fragmentList.add(jiuPianLiangFragment);
        fragmentList.add(caiLiaoFragment);
        fragmentList.add(lianJieFragment);
        fragmentList.add(youZhiFragment);
        fragmentList.add(pengRunTuFragment);
        fragmentList.add(paoMoFragment);
        fragmentList.add(otherFragment);
        fragmentList.add(daoXiangFuShiFragment);
        fragmentList.add(daoXiangPouMian);
        fragmentList.add(jinDuFragment);
        fragmentList.add(timeFragment);
        fragmentList.add(huiZongFragment);
        fragmentList.add(fenxiFragment);
        fragmentList.add(warningFragment);

        // One dot per page, 18 in total.
        initDots(fragmentList.size());
    }

    @Override
    protected void onResume() {
        // 按当前登录用户的配置决定是否启动更新服务
        boolean isUpdateOverview = getSharedPreferences(getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null), Context.MODE_PRIVATE).getBoolean("isUpdateOverview", true);
        // Binding always happens so the listener gets attached; startService is added only when
        // the user allows updates.
        TalosApplication.getContext().bindService(bindIntent, connection, Service.BIND_AUTO_CREATE);
        if (isUpdateOverview)
            TalosApplication.getContext().startService(bindIntent);

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("解绑LastData服务", "解绑服务");

        Log.d("停止LastData服务", "停止服务");

        // Pairs with the bind and start in onResume, so each resume–pause cycle binds once and
        // unbinds once.
        TalosApplication.getContext().stopService(bindIntent);
        TalosApplication.getContext().unbindService(connection);

        super.onPause();
    }

    private void initDots(int dotSum) {
        for (int i = 0; i < dotSum; i++) {
            dotsLayout.addView(initDot());
        }

        // Marks the first dot to match the initial layout. This needs at least one dot, since
        // getChildAt(0) returns null otherwise.
        dotsLayout.getChildAt(0).setSelected(true);
    }

    private View initDot() {
        // Inflated without a parent, so the root layout attributes from the XML are not turned
        // into layout params when the dot is added to dotsLayout.
        return LayoutInflater.from(this).inflate(R.layout.layout_dot, null);
    }
}

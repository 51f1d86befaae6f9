/*
 * Builds the account screen: it shows the current login name and app version, offers account
 * switching and password change, and binds two toggles to per-user boolean settings. Settings live
 * in two levels of SharedPreferences: the "CurrentUser" file holds loginName, and that name is
 * then used as the name of a per-user preferences file. onCreateView must run before onResume,
 * because it wires the toggle listeners that onResume's setChecked calls can trigger. The
 * listeners and the account switch open the per-user file by reading the name back from
 * txtLoginName rather than from "CurrentUser".
 */
package net.solsaro.android.talos.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.ChangePasswordActivity;
import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.util.AppUpdate;

public class MyFragment extends Fragment {

    private CircleImageView photo;
    private TextView txtLoginName;
    private TextView txtAbout;
    private ToggleButton status;
    private ToggleButton isUpstart;
    private LinearLayout changeAccount;
    private LinearLayout changePassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        txtLoginName = (TextView)view.findViewById(R.id.txtLoginName);
        photo = (CircleImageView) view.findViewById(R.id.myPhoto);
        status = (ToggleButton) view.findViewById(R.id.status);
        isUpstart = (ToggleButton) view.findViewById(R.id.isUpstart);
        photo.setImageDrawable(getResources().getDrawable(R.drawable.ProjectMyPhoto));//设置头像
        // The inner lookup gets loginName from "CurrentUser". The outer one opens the file with
        // that name and reads loginName again, defaulting to "", so the label is empty when the
        // per-user file lacks the key.
        txtLoginName.setText(getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null),getActivity().MODE_PRIVATE)
                .getString("loginName",""));//设置当前登录的名字
        changeAccount = (LinearLayout)view.findViewById(R.id.changeAccount);
        changePassword = (LinearLayout)view.findViewById(R.id.changePassword);
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setMessage("您确定切换为其他帐号登录？").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the preferences file named by the displayed login name.
                                // This is the same file onResume and the toggles use whenever the
                                // label holds the same name that "CurrentUser" stores.
                                SharedPreferences currentUser = getActivity().getSharedPreferences(txtLoginName.getText().toString(), getActivity().MODE_PRIVATE);
                                SharedPreferences.Editor edit= currentUser.edit();
                                edit.remove("loginName");
                                edit.remove("token");
                                edit.remove("id");
                                // clear() empties every key of this per-user file on commit, so
                                // the toggle settings go too, not only loginName, token and id.
                                // The "CurrentUser" file itself is not touched here.
                                edit.clear();
                                // commit() writes synchronously, so the file is already emptied
                                // before LoginActivity is started on the next lines.
                                edit.commit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);//跳转到登录页面
                            }
                        }).show();

            }
        });
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changePasswordIntent = new Intent(getActivity(),ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
            }
        });
        txtAbout =(TextView)view.findViewById(R.id.txtAbout);
        // The version name comes from the AppUpdate singleton, evaluated for this activity, and is
        // wrapped between "关于(V" and ")".
        txtAbout.setText("关于(V" + AppUpdate.getInstance().getLocalVersionName(getActivity()) + ")");
        status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the live-update choice under isUpdateOverview. The data fragments read
                // this key in their onResume and redisplay their last payload only when it is
                // false. Any exception here is logged, not rethrown.
                try {
                    SharedPreferences currentUser = getActivity().getSharedPreferences(txtLoginName.getText().toString(), getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor edit = currentUser.edit();
                    if (isChecked) {
                        edit.putBoolean("isUpdateOverview",true);
                    } else {
                        edit.putBoolean("isUpdateOverview",false);
                    }
                    edit.commit();
                }catch (Exception ex)
                {
                    Log.e("MyFragment",ex.getMessage());
                }
            }
        });
        isUpstart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Opens the same per-user file as the status toggle. onResume below reads
                // isUpstart back, with false as the default.
                SharedPreferences currentUser = getActivity().getSharedPreferences(txtLoginName.getText().toString(), getActivity().MODE_PRIVATE);
                SharedPreferences.Editor edit= currentUser.edit();
                if(isChecked)
                {
                    edit.putBoolean("isUpstart",true);
                }
                else
                {
                    edit.putBoolean("isUpstart",false);
                }
                edit.commit();
            }
        });
        return view;
    }
    /**
     * Asks ActivityManager for at most 30 running services and returns true as soon as one has
     * exactly the given class name. A service beyond those 30 is reported as not running.
     */
    private boolean isWorked(String className)
    {
        ActivityManager am = (ActivityManager) getActivity().getApplicationContext().getSystemService(getActivity().ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> infos = (ArrayList<ActivityManager.RunningServiceInfo>) am.getRunningServices(30);
        for (int i = 0; i < infos.size(); i++)
        {
            if (infos.get(i).service.getClassName().toString().equals(className) == true)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        Log.e("myfragment", "onPause执行了");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e("myfragment", "onStop执行了");
        super.onStop();
    }

    @Override
    public void onResume() {
        // A missing key counts as true, so live updating is on for a user who never touched the
        // toggle. setChecked fires the status listener only when the state actually changes, and
        // that listener then commits the same value back.
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE)
                .getBoolean("isUpdateOverview", true);
        status.setChecked(isUpdateOverview);//设置是否更新
        // A missing isUpstart key counts as false, so the toggle starts unchecked for a new user.
        boolean isUpstartStatus = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE)
                .getBoolean("isUpstart", false);
        isUpstart.setChecked(isUpstartStatus);//设置是否开机启动
        Log.e("myfragment", "onResume执行了");
        super.onResume();
    }

}

/*
 * Implements the login screen and the check that skips it when a session is still valid. Creating
 * the screen binds the views and asynchronously loads a server-chosen background image scaled to
 * the screen. Every resume reads the stored token and, if the server confirms it, opens
 * MainActivity. The login button validates the fields and posts the credentials. On success it
 * writes two SharedPreferences files and then opens MainActivity: "CurrentUser" holds the current
 * login name, and a file named after that login name holds the loginName, token and id that
 * isLogin and other screens read back.
 */
package net.solsaro.android.talos.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.util.Dialog;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Holds the layout whose background is replaced once the downloaded image finishes loading.
     */
    private LinearLayout loginBackground;

    private EditText loginName;
    private EditText password;
    private ImageView eye;

    /**
     * Tracks whether the password is shown as plain text; each tap on the eye icon flips it
     * together with the icon and the transformation method.
     */
    private boolean isClick = false;

    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because findViewById returns nothing until the
        // content view exists.
        setContentView(R.layout.activity_login);
        init();
        // init runs first, so loginBackground is assigned before the asynchronous image callback
        // can touch it.
        initLoginBackground();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so returning to this screen with a still-valid
        // stored token moves straight on to MainActivity.
        isLogin();
        super.onResume();
    }

    private void initLoginBackground() {
        // No request parameters are sent; only a parsed JSON response reaches success.
        Client.getInstance().get(this, getString(R.string.i_app_GetLoginBackground), null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // RGB_565 stores 2 bytes per pixel instead of 4; a 1080x1920 background
                        // takes 2,073,600 x 2 = about 4.1 MB rather than about 8.3 MB.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        // The screen's pixel size is the target, so the loader can decode the
                        // bitmap at roughly screen resolution instead of full source size.
                        ImageSize mImageSize = new ImageSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
                        // The file name comes from Data.Name; if Data or Name is missing, a
                        // JSONException is thrown and caught below, which shows its message as a
                        // toast.
                        String imageUrl = Client.baseUrl + "download/login/" + response.getJSONObject("Data").getString("Name");
                        ImageLoader.getInstance().loadImage(imageUrl, mImageSize, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // Wrapping the bitmap with getResources() gives the drawable the
                                // screen's density.
                                loginBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                            }
                        });
                    } else {
                        // A response with success false shows a "failed to connect to server"
                        // toast, and the default background stays.
                        Toast.makeText(LoginActivity.this, "连接服务器失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void isLogin() {
        // The name stored under "CurrentUser" is also the file name of that user's own
        // preferences, so it must be read first.
        String loginName = TalosApplication.getContext().getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null);
        SharedPreferences currentUser = TalosApplication.getContext().getSharedPreferences(loginName, MODE_PRIVATE);
        // The empty default means no token was saved, so no request is made and the login form
        // stays on screen.
        String token = currentUser.getString("token", "");

        if (token.length() > 0) {
            // Only a response with success true opens MainActivity; success false leaves the form
            // up with no message.
            Client.getInstance().get(this, getString(R.string.i_islogin), null, new ProgressJsonHttpResponseHandler(this) {
                @Override
                public void success(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getBoolean("success")) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // This activity is not finished, so it stays in the back stack under
                            // MainActivity.
                            LoginActivity.this.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void init() {
        this.loginBackground = (LinearLayout) findViewById(R.id.loginBackground);
        this.loginName = (EditText) findViewById(R.id.loginName);
        this.password = (EditText) findViewById(R.id.password);
        this.eye = (ImageView) findViewById(R.id.eye);
        this.btnLogin = (Button) findViewById(R.id.btnLogin);

        this.eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {
                    eye.setImageResource(R.drawable.password_visible);
                    isClick = true;
                    // HideReturnsTransformationMethod shows the text as typed;
                    // PasswordTransformationMethod masks it again.
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eye.setImageResource(R.drawable.password_invisible);
                    isClick = false;
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate already shows its own dialog and moves focus on failure, so nothing
                // else happens here when it returns false.
                if (validate()) {
                    final RequestParams params = new RequestParams();
                    // The fields are sent as typed, without trimming; validate only rejects values
                    // that are blank after trimming.
                    params.put("LoginName", loginName.getText().toString());
                    params.put("Password", password.getText().toString());
                    Client.getInstance().post(LoginActivity.this, LoginActivity.this.getString(R.string.i_login), params, new ProgressJsonHttpResponseHandler(LoginActivity.this) {
                        @Override
                        public void success(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Checking has first sends a response without a success key to the
                                // error dialog instead of throwing.
                                if (response.has("success") && response.getBoolean("success")) {
                                    // CurrentUser is committed synchronously, so any screen that
                                    // reads it afterwards can find the per-user file.
                                    SharedPreferences currentUser = getSharedPreferences("CurrentUser", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = currentUser.edit();
                                    editor.putString("loginName", loginName.getText().toString());
                                    editor.commit();

                                    // The per-user file is named after the login name; logging in
                                    // as "demo" writes loginName, token and id into a file called
                                    // "demo".
                                    SharedPreferences user = getSharedPreferences(loginName.getText().toString(), MODE_PRIVATE);
                                    SharedPreferences.Editor userEditor = user.edit();
                                    userEditor.putString("loginName", loginName.getText().toString());
                                    // If Data lacks Token or Id, getString throws after
                                    // CurrentUser was already committed; the per-user edits are
                                    // then never committed, MainActivity is not opened, and the
                                    // message is shown as a toast.
                                    userEditor.putString("token", response.getJSONObject("Data").getString("Token"));
                                    userEditor.putString("id", response.getJSONObject("Data").getString("Id"));
                                    userEditor.commit();

                                    //进入主界面
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    LoginActivity.this.startActivity(intent);
                                } else {
                                    // The server's msg is shown when present; otherwise a generic
                                    // "server error" text is shown.
                                    Dialog.showDialog(LoginActivity.this, response.has("msg") ? response.getString("msg") : "服务器异常", null);
                                }
                            } catch (Exception e) {
                                Log.e("LoginActivity", e.getMessage());
                                Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first one that is empty after trimming, so a
     * name of only spaces counts as empty.
     */
    private boolean validate() {
        if (loginName.getText().toString().trim().length() == 0) {
            Dialog.showDialog(this, "用户名不能为空！", null);
            // Clearing focus before requesting it moves the cursor onto the field that failed.
            loginName.clearFocus();
            loginName.requestFocus();
            return false;
        }
        if (password.getText().toString().trim().length() == 0) {
            Dialog.showDialog(this, "密码不能为空！", null);
            password.clearFocus();
            password.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity tracked by ActivityCollector instead of just this screen.
        ActivityCollector.getInstance().finishAllActivities();
    }

}

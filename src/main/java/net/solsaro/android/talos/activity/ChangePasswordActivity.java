/*
 * Lets the signed-in user change their password: a button click runs local checks on three text
 * fields, then posts the new and old password, together with the id and login name from a per-user
 * preferences file, to a change-password endpoint. That per-user file is named by the login name
 * read first from the "CurrentUser" preferences file. When the reply's "success" flag is true, the
 * returned token replaces the stored one and a dialog closes the screen. Otherwise a toast shows
 * the server's "msg", or a default failure text.
 */
package net.solsaro.android.talos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_password;
	private Button sure;
	private HeadBar headBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		headBar = new HeadBar(this, false, R.color.head_bar_color);
		headBar.setTitle("修改密码");

		// init must run after setContentView, because findViewById searches the layout that call
		// inflated; run earlier, every field would be null.
		init();
	}

	private void init() {
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		sure = (Button) findViewById(R.id.sure);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every local check passes.
				if (validate()) {
					SharedPreferences preferencesCur = getSharedPreferences("CurrentUser", MODE_PRIVATE);
					String cur = preferencesCur.getString("loginName", null);
					SharedPreferences preferences = getSharedPreferences(cur,
							MODE_PRIVATE);
					RequestParams params = new RequestParams();
					// A missing id or login name is sent as an empty string rather than left out.
					params.put("Id", preferences.getString("id", ""));
					params.put("LoginName",
							preferences.getString("loginName", ""));
					params.put("Password", new_password.getText().toString());
					params.put("OldPassword", old_password.getText().toString());

					Client.getInstance().post(ChangePasswordActivity.this,
							getString(R.string.i_changepassword), params,
							new ProgressJsonHttpResponseHandler(ChangePasswordActivity.this) {
								@Override
								public void success(int statusCode,
										Header[] headers, JSONObject response) {
									try {
										// has() is checked first so that a reply without "success"
										// goes to the failure toast instead of throwing from
										// getBoolean.
										if (response.has("success")
												&& response
														.getBoolean("success")) {// 请求成功
											SharedPreferences preferencesCur = getSharedPreferences("CurrentUser", MODE_PRIVATE);
											String cur = preferencesCur.getString("loginName", null);
											SharedPreferences preferences = getSharedPreferences(cur,
													MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
											// The token sits inside the nested "Data" object; if
											// it is absent, a JSONException skips the save and the
											// dialog and is shown by the catch below. commit
											// writes synchronously, so the new token is stored
											// before the dialog appears.
											editor.putString("token", response.getJSONObject("Data").getString("Token"));
											editor.commit();// 提交修改

											AlertDialog.Builder dialog = new AlertDialog.Builder(
													ChangePasswordActivity.this);
											dialog.setMessage("修改密码成功！");
											dialog.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The screen closes only when the user confirms the
															// dialog.
															ChangePasswordActivity.this.finish();
														}
													});
											dialog.create().show();
										} else {
											Toast.makeText(
													ChangePasswordActivity.this,
													response.has("msg") ? response.getString("msg") : "修改密码失败！", Toast.LENGTH_LONG).show();
										}
									} catch (Exception ex) {
										// Any parsing failure shows the exception message as a
										// toast and leaves the screen open.
										Toast.makeText(ChangePasswordActivity.this,
												ex.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								};
							});
				}
			}
		});
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, which shows a toast and moves
	 * focus to the field at fault. The result is true only when the old and new passwords are
	 * non-empty and different, and the confirmation equals the new one.
	 */
	private Boolean validate() {
		if (old_password.getText().length() == 0) {
			Toast.makeText(ChangePasswordActivity.this, "请输入原密码！",
					Toast.LENGTH_LONG).show();
			old_password.clearFocus();
			old_password.requestFocus();
			return false;
		}
		if (new_password.getText().length() == 0) {
			Toast.makeText(ChangePasswordActivity.this, "请输入新密码！",
					Toast.LENGTH_LONG).show();
			new_password.clearFocus();
			new_password.requestFocus();
			return false;
		}
		// This runs before the confirmation checks, so old "a" and new "a" report the
		// same-password error even when the confirmation is still empty.
		if (old_password.getText().toString()
				.equals(new_password.getText().toString())) {
			Toast.makeText(ChangePasswordActivity.this, "原密码和新密码一样！",
					Toast.LENGTH_LONG).show();
			new_password.clearFocus();
			new_password.requestFocus();
			return false;
		}
		if (confirm_password.getText().length() == 0) {
			Toast.makeText(ChangePasswordActivity.this, "请再次输入新密码！",
					Toast.LENGTH_LONG).show();
			confirm_password.clearFocus();
			confirm_password.requestFocus();
			return false;
		}
		if (!confirm_password.getText().toString()
				.equals(new_password.getText().toString())) {
			Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一致！",
					Toast.LENGTH_LONG).show();
			confirm_password.clearFocus();
			confirm_password.requestFocus();
			return false;
		}
		return true;
	}

}

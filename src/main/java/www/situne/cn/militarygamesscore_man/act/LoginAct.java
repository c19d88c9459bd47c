/*
 * Logs a scorer into a match. The three typed fields go into the login request. A successful
 * answer stores matchid, token and ca_id in the shared Preference, rewrites the Hole table from
 * the answer, then opens ScoreAct and finishes. The language button flips languageFlag and
 * rebuilds the screen. mLoginHttp holds the latest request, so cancelling the loading dialog can
 * stop it.
 */
package www.situne.cn.militarygamesscore_man.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydazo.broid.Broid;
import com.sydazo.broid.http.Http;
import com.sydazo.broid.http.HttpCallback;
import com.sydazo.broid.storage.PreferencesDao;
import com.sydazo.broid.storage.SQLiteDao;
import com.sydazo.broid.utils.EmptyUtils;

import www.situne.cn.militarygamesscore_man.BaseAct;
import www.situne.cn.militarygamesscore_man.Common;
import www.situne.cn.militarygamesscore_man.R;
import www.situne.cn.militarygamesscore_man.http.LoginEntry;
import www.situne.cn.militarygamesscore_man.storage.Hole;
import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.vo.LoginVo;
import www.situne.cn.militarygamesscore_man.widget.LoadingDialog;

public class LoginAct extends BaseAct implements View.OnClickListener {

	private EditText mMatchCode, mMatchUser, mMatchPwd;
	private LoadingDialog mProgressDialog;
	private Http<LoginEntry> mLoginHttp;
	private PreferencesDao<Preference> mPreferencesDao;
	/**
	 * Loaded once in onCreate and saved back on both the language switch and login, so one object
	 * carries both changes.
	 */
	private Preference mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mPreferencesDao = Broid.getPreferencesDao(Preference.class);
		mPreference = mPreferencesDao.get();

		mMatchCode = (EditText) findViewById(R.id.match_code_et);
		mMatchUser = (EditText) findViewById(R.id.match_user_et);
		mMatchPwd = (EditText) findViewById(R.id.match_pwd_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.language_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.version_tv)).setText(getApp().getVersionName());

		mProgressDialog = new LoadingDialog(this);
		// Cancelling the dialog stops the request; neither callback runs afterwards, so the screen
		// stays as it is.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mLoginHttp != null && !mLoginHttp.isFinished()) {
					mLoginHttp.cancel();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.language_btn) {
			// Toggles between 0 and 1 and saves before recreate, so the rebuilt screen reads the
			// new flag.
			mPreference.languageFlag = mPreference.languageFlag == 0 ? 1 : 0;
			mPreferencesDao.save(mPreference);
			recreate();
		} else if (v.getId() == R.id.login_btn) {
			login();
		}
	}

	private void login() {
		final LoginEntry entry = new LoginEntry();
		entry.matchid = mMatchCode.getText().toString();
		entry.user = mMatchUser.getText().toString();
		entry.pwd = mMatchPwd.getText().toString();
		// Checked in the order code, user, password; only the first empty one is reported, and
		// nothing is sent.
		if (EmptyUtils.isEmpty(entry.matchid)) {
			showShortToast(R.string.error_code_null);
		} else if (EmptyUtils.isEmpty(entry.user)) {
			showShortToast(R.string.error_user_null);
		} else if (EmptyUtils.isEmpty(entry.pwd)) {
			showShortToast(R.string.error_pwd_null);
		} else {
			entry.url = Common.DOMAIN_FIRST + Common.BASE_PATH + LoginEntry.METHOD_URL;
			mProgressDialog.show();
			mLoginHttp = Broid.http(entry, new HttpCallback<LoginVo>() {
				@Override
				protected void onComplete(LoginVo result) {
					mProgressDialog.dismiss();
					if (!"200".equals(result.status)) {
						showShortToast(R.string.error_login);
						return;
					}
					// Saved before ScoreAct opens, because the score screens build their requests
					// from these preferences; RecordAct reads matchid, token and ca_id.
					mPreference.matchid = entry.matchid;
					mPreference.token = result.data.token;
					mPreference.ca_id = result.data.ca_id;
					mPreferencesDao.save(mPreference);
					SQLiteDao<Hole> holeDao = Broid.getSQLiteDao(Hole.class);
					// The table is emptied before the holes are checked, so an answer without
					// holes leaves it empty and the user stays on this screen.
					holeDao.clear();
					if (result.data.hole == null || result.data.hole.isEmpty()) {
						showShortToast(R.string.error_no_hole);
						return;
					}
					// One row per hole, in the answer's order, which is the order get returns
					// them.
					for (LoginVo.Hole mh : result.data.hole) {
						Hole hole = new Hole();
						hole.id = mh.mh_id;
						hole.par = mh.mh_par;
						hole.type = mh.mh_type;
						holeDao.insert(hole);
					}
					startActivity(new Intent(LoginAct.this, ScoreAct.class));
					finish();
				}

				@Override
				protected void onError(HttpCallback.Part part, Throwable tr) {
					mProgressDialog.dismiss();
					showShortToast(R.string.error_network);
				}
			});
		}
	}
}

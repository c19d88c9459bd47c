/*
 * Base activity that applies a saved language choice and offers a bottom-menu round trip and toast
 * shortcuts. Before onCreate, attachBaseContext reads the stored Preference through Broid and
 * wraps the context in a Chinese or English locale. onCreate builds the menu intent, and
 * showBottomMenu launches it for a result. onActivityResult then routes the returned code to the
 * overridable complete or cancel hooks.
 */
package www.situne.cn.militarygamesscore_man;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sydazo.broid.Broid;
import com.sydazo.broid.storage.PreferencesDao;

import java.util.Locale;

import www.situne.cn.militarygamesscore_man.storage.Preference;
import www.situne.cn.militarygamesscore_man.widget.BottomMenuWidget;

public class BaseAct extends Activity {
	private Preference mPreference;
	private PreferencesDao<Preference> mPreferencesDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and reused by every showBottomMenu call, so that method must run only
		// after onCreate.
		bottomMenuIntent = new Intent(this, BottomMenuWidget.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes fall through untouched to super, so subclasses can still handle
		// their own results.
		if (requestCode == BOTTOM_MENU_REQUEST) {
			if (resultCode == BottomMenuWidget.RESULT_CODE_CANCEL) {
				onBottomMenuCancel();
			}else if (resultCode == BottomMenuWidget.RESULT_CODE_COMPLETE) {
				// A complete result must carry an Intent, since its text extra is read without a
				// check.
				onBottomMenuComplete(data.getStringExtra(BottomMenuWidget.TEXT));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Identifies this class's own menu launches in onActivityResult.
	 */
	private static final int BOTTOM_MENU_REQUEST = 56;
	private Intent bottomMenuIntent;
	protected void showBottomMenu(String text) {
		bottomMenuIntent.putExtra(BottomMenuWidget.TEXT, text);
		startActivityForResult(bottomMenuIntent, BOTTOM_MENU_REQUEST);
	}

	protected void onBottomMenuComplete(String text) {
	}

	protected void onBottomMenuCancel() {
	}
	/** get the common application of the activity */
	protected BaseApp getApp() {
		return (BaseApp) getApplicationContext();
	}

	protected void showLongToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	protected void showLongToast(int contentResId) {
		Toast.makeText(this, contentResId, Toast.LENGTH_LONG).show();
	}

	protected void showShortToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(int contentResId) {
		Toast.makeText(this, contentResId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so the locale is fixed when resources are first resolved.
		mPreferencesDao = Broid.getPreferencesDao(Preference.class);
		mPreference = mPreferencesDao.get();
        // Flag 0 selects simplified Chinese; any other value, such as 1, selects English.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, (mPreference.languageFlag==0 ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH)));
	}
}

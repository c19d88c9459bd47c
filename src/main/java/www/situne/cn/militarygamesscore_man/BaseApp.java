/*
 * Application startup that initialises Broid and caches the app's version name and the screen size
 * in pixels for later reads.
 */
package www.situne.cn.militarygamesscore_man;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.sydazo.broid.Broid;

public class BaseApp extends Application {
	private String versionName;

	@Override
	public void onCreate() {
		super.onCreate();
		Broid.onCreate(this);
        try {
	        PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
	        versionName=pi.versionName;
        }catch(PackageManager.NameNotFoundException nnfe) {

                  // won't get thrown, we're looking up our own package
        }
        // The static fields stay 0 until this runs.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        display_width = dm.widthPixels;
        display_height = dm.heightPixels;
	}

	public String getVersionName() {
		// Falls back to "1.0" when the package lookup failed and left the field null.
		return versionName==null? "1.0" : versionName;
	}

	public static int display_width;
	public static int display_height;
	
}

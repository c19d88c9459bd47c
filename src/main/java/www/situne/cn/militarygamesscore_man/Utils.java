package www.situne.cn.militarygamesscore_man;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {

	/** The typed score without its leading zeros: "07" gives "7". */
	public static String replaceBeforeZero(String str) {
		return str.replaceFirst("^0+(?=.)", "");
	}

	/** The image at that address, or null when it can't be had. */
	public static Bitmap getURLimage(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}

/*
 * Builds a locale-specific context: wrap copies the current configuration, sets the locale on the
 * copy and wraps the context created from it.
 */
package www.situne.cn.militarygamesscore_man;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/** A context whose resources speak the given locale. */
public class MyContextWrapper extends ContextWrapper {

	public MyContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context context, Locale locale) {
		// Copied so the app's own configuration is not changed in place.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return new MyContextWrapper(context.createConfigurationContext(configuration));
	}
}

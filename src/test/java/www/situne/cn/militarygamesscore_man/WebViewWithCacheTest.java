/*
 * Checks the settings WebViewWithCache applies when it is built: scripts and DOM storage on, and
 * cache loading off.
 */
package www.situne.cn.militarygamesscore_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.situne.cn.militarygamesscore_man.widget.WebViewWithCache;

@RunWith(RobolectricTestRunner.class)
public class WebViewWithCacheTest {

	@Test
	public void runsScriptsAndStorageWithoutCache() {
		// Built on the Robolectric application, so only the settings are checked and no page is
		// loaded.
		WebSettings settings = new WebViewWithCache(RuntimeEnvironment.getApplication()).getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
	}
}

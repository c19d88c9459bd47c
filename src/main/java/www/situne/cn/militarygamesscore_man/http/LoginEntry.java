/*
 * Uncached POST description for the login.php path, carrying matchid, user, pwd and the target
 * url.
 */
package www.situne.cn.militarygamesscore_man.http;

import com.sydazo.broid.annotation.HttpRequestEntry;

@HttpRequestEntry(mode = "POST", cache = false)
public class LoginEntry {
	public static final String METHOD_URL = "/login.php";
	public String matchid;
	public String user;
	public String pwd;
	public String url;
}

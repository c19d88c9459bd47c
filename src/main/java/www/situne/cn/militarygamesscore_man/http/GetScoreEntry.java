/*
 * Uncached POST description for the getscore.php path, carrying matchid, ca_id, token and the
 * target url.
 */
package www.situne.cn.militarygamesscore_man.http;

import com.sydazo.broid.annotation.HttpRequestEntry;

@HttpRequestEntry(mode = "POST", cache = false)
public class GetScoreEntry {
	public static final String METHOD_URL = "/getscore.php";
	public String matchid;
	public String ca_id;
	public String token;
	public String url;
}

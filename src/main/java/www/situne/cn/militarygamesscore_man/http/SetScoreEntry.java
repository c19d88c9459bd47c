/*
 * Uncached POST that RecordMoreAct fills to save one score: match, hole, score, ca_id, player id
 * and token, with url built from Common.BASE_PATH plus METHOD_URL.
 */
package www.situne.cn.militarygamesscore_man.http;

import com.sydazo.broid.annotation.HttpRequestEntry;

@HttpRequestEntry(mode = "POST", cache = false)
public class SetScoreEntry {
	public static final String METHOD_URL = "/setscore.php";
	public String matchid;
	public String hole;
	public String score;
	public String ca_id;
	public String plid;
	public String token;
	public String url;
}

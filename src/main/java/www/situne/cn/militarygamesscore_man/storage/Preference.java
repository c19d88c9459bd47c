/*
 * Stored preferences; RecordMoreAct copies matchid, token and ca_id into every score request, and
 * languageFlag carries the pair value "0".
 */
package www.situne.cn.militarygamesscore_man.storage;

import com.sydazo.broid.annotation.Preferences;
import com.sydazo.broid.annotation.PreferencesPair;

@Preferences
public class Preference {
	public String matchid;
	@PreferencesPair("0")
	public int languageFlag;
	public String token;
	public String ca_id;
}

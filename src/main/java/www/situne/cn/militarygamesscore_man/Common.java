/*
 * Shared request codes for activity results and the parts of the server API address.
 */
package www.situne.cn.militarygamesscore_man;

public class Common {
	/**
	 * The values 60 to 63 differ from each other and from BaseAct's 56.
	 */
	public static final int RECORD_TO_MORE_REQUESTCODE = 60;
	public static final int RECORDMORE_TO_BOTTOMCONFIRMWIDGET_REQUESTCODE = 61;
	public static final int SCORE_RECORD_REQUESTCODE = 62;
	public static final int SCORE_TOPMENU_REQUESTCODE = 63;

    public static final String BASE_PATH="/sjh/pda/api/";
    public static final String DOMAIN_FIRST="https://api.example";
}

/*
 * Reply to a score save; RecordMoreAct treats status "200" as success and any other status as
 * failure.
 */
package www.situne.cn.militarygamesscore_man.vo;

import java.io.Serializable;

public class SetScoreVo implements Serializable {

	private static final long serialVersionUID = 8336973329523159922L;
	public String status;
}

/*
 * Models a login reply: a status string plus data with the session token, ca_id and a list of
 * holes. Each hole carries its id, par and type as strings, just as the storage Hole table does.
 */
package www.situne.cn.militarygamesscore_man.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginVo implements Serializable {

	private static final long serialVersionUID = -7661583734734875596L;

	public String status;
	public Data data;

	/**
	 * A non-static inner class, so each Data instance belongs to an enclosing LoginVo.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = 8320731761639303417L;
		public String token;
		public String ca_id;
		public ArrayList<Hole> hole;
	}

	public static class Hole implements Serializable {
		private static final long serialVersionUID = 4981764770109726785L;
		public String mh_id;
		public String mh_par;
		public String mh_type;
	}
}

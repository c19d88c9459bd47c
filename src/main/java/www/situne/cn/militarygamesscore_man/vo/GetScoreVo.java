/*
 * Models a score query reply: a status string plus a data block that lists players. Each player
 * has names in two languages, a country with an image, an id, a sequence value and a list of score
 * strings. Every class here is Serializable, each with its own serialVersionUID.
 */
package www.situne.cn.militarygamesscore_man.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class GetScoreVo implements Serializable {

	private static final long serialVersionUID = -7911583690494437653L;

	public String status;
	public Data data;

	/**
	 * A non-static inner class, so each Data instance belongs to an enclosing GetScoreVo.
	 */
	public class Data implements Serializable {
		private static final long serialVersionUID = -6997523794633634415L;
		public ArrayList<Player> player;
	}

	public static class Player implements Serializable {
		private static final long serialVersionUID = -7610282311705253937L;
		public String country_img;
		public String pl_cn_name;
		public String pl_country;
		public String pl_en_name;
		public String plid;
		public String seq;
		public ArrayList<String> score;
	}
}

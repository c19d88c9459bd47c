/*
 * Table row for one hole, with id, par and type all kept as strings.
 */
package www.situne.cn.militarygamesscore_man.storage;

import com.sydazo.broid.annotation.Table;

@Table
public class Hole {
	public String id;
	public String par;
	public String type;
}

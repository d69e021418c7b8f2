/*
 * Ten user permission tiers, each with a key name, a display label and a numeric id from 1 to 10.
 * A static map filled once from values() lets getRolePermission look a tier up by its key name,
 * returning null for any name not listed.
 */
package cn.garvitix.wanxue.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户权限 model
 * 
 */
public enum RolePermission {

	AppFree("AppFree", "体验版", 1),
	AppBase("AppBase", "基本版", 2),
	AppAdvance("AppAdvance", "标准版", 3),
	Super("Super", "钻石版", 4),
	Trial("Trial", "体验用户", 5),
	BaiduTrial("BaiduTrial", "百度体验用户", 6),
	Base("Base", "预报名用户", 7),
	BaiduGold("BaiduGold", "百度金牌用户", 8),
	Advance("Advance", "已报名用户", 9),
	BaiduSuper("BaiduSuper", "百度超级用户", 10);

	private String name;
	private String value;
	private int id;
	static Map<String, RolePermission> map = new HashMap<String, RolePermission>();

	static {
		RolePermission[] infos = RolePermission.values();
		for (RolePermission domain : infos) {
			map.put(domain.getName(), domain);
		}
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
	
	public String getValue() {
		return value;
	}

	public static RolePermission getRolePermission(String name) {
		return map.get(name);
	}

	RolePermission(String name, String value, int id) {
		this.name = name;
		this.value = value;
		this.id = id;
	}
}

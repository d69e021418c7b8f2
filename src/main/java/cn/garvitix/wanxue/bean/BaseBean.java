/*
 * Empty Serializable root that fixes serialVersionUID at 1 for entities.
 */
package cn.garvitix.wanxue.bean;

import java.io.Serializable;

/** 实体的基类 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}

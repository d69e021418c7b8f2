/*
 * Two plain constants, PERSON and PERSONS, with no fields or methods.
 */
package cn.garvitix.wanxue.bean;

/** 分享类型 */
public enum ShareType {
	
	PERSON,
	PERSONS;

}

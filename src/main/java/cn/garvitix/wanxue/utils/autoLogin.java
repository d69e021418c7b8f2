/*
 * Declares an empty interface with no methods or constants.
 */
package cn.garvitix.wanxue.utils;

public interface autoLogin {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package cn.garvitix.wanxue.ycreader;

public class InfoYCReader {
}

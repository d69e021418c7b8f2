/*
 * Exposes three string functions implemented in the native library session_key, which the static
 * block loads when the class is first initialized.
 */
package cn.garvitix.wanxue.encryption;

public class SessionKey {
	static {
		System.loadLibrary("session_key");
	}

	public static native String encrypt(String data);

	public static native String decrypt(String data);

	public static native String setSig(String data);
}

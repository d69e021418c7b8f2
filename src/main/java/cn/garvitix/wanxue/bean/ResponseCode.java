package cn.garvitix.wanxue.bean;

/**
 * 服务器返回的状态码. The numbers are the ones the server uses.
 */
public enum ResponseCode {
	/** 成功 */
	SUCCESS(200),
	/** sig无效，需重新登录 */
	VALIDATA(401),
	/** 在别处登录 */
	OTHERLOGIN(409),
	/** 应用异常 */
	APPLICATIONERROR(500);

	private final Integer code;

	ResponseCode(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}

	/** null when the code is none of these */
	public static ResponseCode getResponseCode(Integer code) {
		for (ResponseCode c : values()) {
			// The comparison uses equals on the boxed value, so a null code matches nothing and
			// the method returns null.
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}
}

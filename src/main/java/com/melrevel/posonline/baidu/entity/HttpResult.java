package com.melrevel.posonline.baidu.entity;

/**
 * The platform's result envelope, read by Gson: IsSuccess, Msg and a numeric ExtraData.
 */
public class HttpResult {
	/**
	 * Gson matches JSON keys to field names by default, so these names must stay as they are.
	 */
	private boolean IsSuccess;
	private String Msg;
	private int ExtraData;

	public boolean getIsSuccess() {
		return IsSuccess;
	}

	public String getMsg() {
		return Msg;
	}

	public int getExtraData() {
		return ExtraData;
	}
}

/*
 * Holds the broadcast action string for a data error status.
 */
package com.bramezo.sdk.constants;

public class MDMConst {
	
	/**
	 * 数据错误状态广播action
	 */
	public final static String DATA_ERROR_STATUS = "com.bramezo.sdk.action.DATA_ERROR_STATUS"; 
	
}

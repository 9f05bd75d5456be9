package com.calbedor.tools;

/**
 * 框架公用常量：应用更新检查的接口地址（CheckUpdateThread 向 HostUrl + UpdateAppPage 提交 pack 与 verid）
 */
public class Contant {
	public static final String HostUrl = "http://radio-api.example/v1/";

	public static final String UpdateAppPage = "update.aspx";
}

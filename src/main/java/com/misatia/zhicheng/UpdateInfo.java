/*
 * Holds the version, download url and description that UpdateInfoParser writes into the
 * package-private fields; each starts as "", so a missing element leaves "" and never null.
 */
package com.misatia.zhicheng;

//服务器上的版本信息，缺少的字段为""
public class UpdateInfo {
	String version = "";
	String url = "";
	String description = "";

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}

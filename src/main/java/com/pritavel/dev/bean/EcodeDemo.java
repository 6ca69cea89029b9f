package com.pritavel.dev.bean;

/**
 * Holds only a version string. There is no other state or behaviour.
 */
public class EcodeDemo {

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

/*
 * Holds a status and a Data with a version string, versionContent, versionUrl and a
 * versionOverride boolean that reads false when absent.
 */
package com.cyvazo.qsd.bean;

public class NewVersion {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String version;
		private String versionContent;
		private boolean versionOverride;
		private String versionUrl;

		public String getVersion() {
			return version;
		}

		public String getVersionContent() {
			return versionContent;
		}

		public boolean isVersionOverride() {
			return versionOverride;
		}

		public String getVersionUrl() {
			return versionUrl;
		}
	}
}

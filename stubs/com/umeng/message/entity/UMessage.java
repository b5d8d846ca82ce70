// Stand-in for the Umeng push SDK's message entity: the fields the app reads; no network.
package com.umeng.message.entity;

import java.util.Map;

/**
 * Unlike the Umeng SDK's UMessage, only these four fields exist, and nothing here parses a message
 * from JSON.
 */
public class UMessage {
	public String title;
	public String custom;
	public String url;
	public Map<String, String> extra;
}

package com.cyvazo.qsd.utils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

/**
 * 文件清理与请求签名。
 */
public class MyFileUtils {

	public static void deteleDatas(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deteleDatas(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("无法删除 " + file.getAbsolutePath());
		}
	}

	/**
	 * 参数名按字典序排序后拼成 key=value&key=value；timestamp 取传入的时间串。
	 */
	public static String sort(String[] keys, String timestamp, Map<String, Object> params) {
		String[] sorted = keys.clone();
		Arrays.sort(sorted);
		StringBuilder sb = new StringBuilder();
		for (String key : sorted) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			Object value = "timestamp".equals(key) ? timestamp : params.get(key);
			sb.append(key).append("=").append(value == null ? "" : String.valueOf(value));
		}
		return sb.toString();
	}

	/**
	 * 摘要（如 SHA-256），小写十六进制。
	 */
	public static String Encrypt(String str, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algorithm, e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

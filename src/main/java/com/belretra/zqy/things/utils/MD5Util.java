/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest as 32 lowercase hex
 * characters, returned as a char array.
 */
package com.belretra.zqy.things.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字符串(UTF-8)的MD5摘要, 32位小写十六进制字符 */
	public static char[] md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The shift keeps the byte's sign, so the mask is needed: byte 0xA5 is -91, shifts
				// to -6, and & 0x0f gives 10, which is 'a'.
				hex[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				hex[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as RuntimeException, so callers need no try
			// block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

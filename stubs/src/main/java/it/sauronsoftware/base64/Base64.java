// Stand-in for the sauronsoftware javabase64 Base64 class (not served by Maven Central): UTF-8 text to and from
// Base64 through android.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
	}

	public static String decode(String base64) {
		return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}

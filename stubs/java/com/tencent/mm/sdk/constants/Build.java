/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the lowest WeChat API level that pays,
 * the level that the app's payment screens compare against. */
package com.tencent.mm.sdk.constants;

public final class Build {
	public static final int PAY_SUPPORTED_SDK_INT = 570425345;
}

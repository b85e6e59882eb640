/*
 * Maps integer codes to discount multipliers and Chinese display labels. Unknown discount codes
 * fall back to full price, and unknown status codes give an empty label.
 */
package com.teltenex.laundry.utils;

import java.math.BigDecimal;

public class Dictionary {

	/**
	 * For example, 2 gives 0.6, which mapDiscountName labels "6折"; codes 0 and 4 both give 1.0.
	 */
	public static BigDecimal mapDiscount(int discount) {
		return (discount == 0) ? new BigDecimal("1.0") : (discount == 1) ? new BigDecimal(
				"0.7") : (discount == 2) ? new BigDecimal("0.6")
				: (discount == 3) ? new BigDecimal("0.5") : new BigDecimal("1.0");
	}

	public static String mapDiscountName(int discount) {
		return (discount == 0) ? "全折" : (discount == 1) ? "7折" : (discount == 2) ? "6折"
				: (discount == 3) ? "5折" : "全折";
	}

	public static String mapCouponStatus(int status) {
		return (status == 0) ? "未使用" : (status == 1) ? "已使用" : (status == 2) ? "已过期"
				: "";
	}

	public static String mapCardStatus(int status) {
		return (status == 0) ? "未使用" : (status == 1) ? "已使用" : (status == 2) ? "已过期"
				: "";
	}

}

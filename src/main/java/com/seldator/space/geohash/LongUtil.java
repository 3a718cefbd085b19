package com.seldator.space.geohash;

/**
 * 长整形
 * 
 */
public class LongUtil {

	public static final long FIRST_BIT = 0x8000000000000000L;

	/**
	 * 计算两端二进制位开头，相同位数的前缀个数
	 * 
	 * @param n1
	 *            数1
	 * @param n2
	 *            数2
	 * @return 相同位数的前缀个数
	 */
	public static final int commonPrefixLength(long n1, long n2) {
		// Compares from the top bit downward and stops at the first difference. Equal inputs give
		// 64; inputs whose top bits differ give 0.
		int length = 0;
		while (length < 64) {
			if ((n1 & FIRST_BIT) == (n2 & FIRST_BIT)) {
				++length;
			} else {
				break;
			}
			n1 <<= 1;
			n2 <<= 1;
		}
		return length;

	}

}

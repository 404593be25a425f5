/*
 * Converts Han characters to pinyin one char at a time through pinyin4j and leaves every other
 * char as it is. The full-spelling and initials methods share toPinyin, and getPinYinHeadChar only
 * upper-cases the initials.
 */
package com.android.wifi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class StringHelper {

	/**
	 * 单个字的拼音（小写、无声调）；不是汉字时返回 null
	 */
	private static String toPinyin(char c) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A character with several readings yields several entries and only the first is used;
			// null marks a char pinyin4j has no reading for.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 全拼（小写），非汉字原样保留，如 "北京" → "beijing"
	 */
	public static String getPingYin(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return sb.toString();
	}

	/**
	 * 每个字拼音的首字母（大写），非汉字原样大写，如 "北京" → "BJ"
	 */
	public static String getPinYinHeadChar(String str) {
		// Upper-cases kept Latin letters too: "北京abc" gives "BJABC".
		return getPingYinSX(str).toUpperCase();
	}

	/**
	 * 拼音缩写（小写首字母），非汉字原样保留，如 "北京" → "bj"
	 */
	public static String getPingYinSX(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c);
			// The first letter of the first reading, e.g. "中国" gives "zg".
			sb.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return sb.toString();
	}
}

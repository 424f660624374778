/*
 * Singleton that turns text into toneless lowercase pinyin through pinyin4j. It uses one output
 * format, built once in the private constructor and shared by every conversion.
 */
package com.example.wormim.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音类，例如 "张三" 得到 "zhangsan"
 */
public class CharacterParser {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and all callers
	 * share one format.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so a syllable such as lü comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 得到一个字符串的拼音：每个汉字换成它的（第一个读音的）拼音，其它字符原样保留
	 * 
	 * @param chs
	 *            字符串
	 * @return 拼音
	 */
	public String getSelling(String chs) {
		// A null argument throws NullPointerException at chs.length(). An empty string returns an
		// empty string.
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			String[] pinyins = null;
			try {
				// Returns null for a char that is not a Chinese character, such as a letter or
				// digit, and the else branch then copies that char unchanged. For 张三 the loop
				// appends zhang and then san.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings uses only the first, so a name may come out
				// with a reading other than the intended one.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}

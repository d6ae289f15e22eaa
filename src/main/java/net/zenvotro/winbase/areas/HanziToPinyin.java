/*
 * Converts a string to toneless lowercase pinyin one char at a time with pinyin4j. All calls share
 * one output format, which is configured once in the static block.
 */
package net.zenvotro.winbase.areas;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanzi to lower-case pinyin without tones, e.g. "北京" gives "beijing". Other characters are kept
 * as they are; a character with several readings takes the first.
 */
public class HanziToPinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so a reading of lü comes out as "lv".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String toPinyin(String hanzi) {
        StringBuilder sb = new StringBuilder();
        // Walks UTF-16 chars, so a character outside the Basic Multilingual Plane arrives as two
        // surrogate halves.
        for (char c : hanzi.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            // py stays null both for non-Hanzi and if the format exception is thrown, and that
            // char is copied unchanged. So "中国a" becomes "zhongguoa".
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

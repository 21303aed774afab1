/*
 * Turns text into pinyin in two ways: getSpell spells every common Chinese character as lowercase,
 * toneless pinyin to form a sort key, and converterToFirstSpell reduces a name to its first
 * initial for grouping. Both create their own pinyin4j output format on each call, so no state is
 * shared between calls.
 */
package com.iu.alphabeticallylist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SpellUtil {
    public static String getSpell(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With this setting the vowel ü is written as v in the output.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Trimming keeps leading or trailing spaces from shifting the sort key.
        char[] chars = text.trim().toCharArray();
        String spell = "";
        try {
            for (char c : chars) {
                // 判断是否为汉字，如果是 取拼音
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")){
                    // A character with several readings takes the first one listed, so "中a"
                    // becomes "zhonga".
                    spell += PinyinHelper.toHanyuPinyinStringArray(c, format)[0];
                }
                else{
                    //字母，数字等
                    spell += Character.toString(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the spelling built so far is returned.
            e.printStackTrace();
        }
        return spell;
    }
    /**
     * Returns the first letter of the name in uppercase pinyin, or the character itself when it has
     * no pinyin.
     */
    public static String converterToFirstSpell(String chines){
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // The whole name is converted even though only its first character is returned below.
        for (int i = 0; i < nameChar.length; i++) {
            // Only characters above 128 are looked up, so ASCII letters, digits and symbols are
            // copied unchanged and keep their case.
            if (nameChar[i] > 128) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    // An empty reading list keeps the character itself. Otherwise only the
                    // uppercase initial is appended, so "张三" builds "ZS".
                    pinyinName += pinyin.length > 0 ? pinyin[0].charAt(0) : nameChar[i];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        // Only the first character is returned, so "ZS" gives "Z" and "abc" gives "a". An empty
        // name has no first character, and substring throws.
        return pinyinName.substring(0,1);
    }
}

/*
 * Turns the text block of a Chinese ID card into named string fields, and maps the gender and
 * nation codes to their names.
 */
package com.renletro.idcardreader.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 身份证文字信息解析
 */
public final class IdCardParser {

    private static final String[] GENDERS = { "未知", "男", "女" };

    private static final String[] NATIONS = { "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满",
            "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇",
            "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克",
            "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺" };

    private IdCardParser() {
    }

    /**
     * Reads the 256 bytes of UCS-2 (little endian) text the card holds: name 0-14, gender 15,
     * nation 16-17, birthday 18-25, address 26-60, number 61-78, issuing office 79-93, valid from
     * 94-101, valid to 102-109 (characters).
     *
     * @param into the map to fill, or null for a new one
     * @return the fields under ID_NAME, ID_GENDER_NAME, ID_NATION_NAME, ID_BIRTHDAY, ID_ADDRESS,
     *         ID_NUMBER, ID_ASSIGN_ORG, ID_VALID_FROM and ID_VALID_TO
     */
    public static Map<String, String> parse(byte[] data, Map<String, String> into) {
        Map<String, String> map = into != null ? into : new HashMap<String, String>();
        // Only the first 220 bytes are decoded. That is 110 UTF-16 characters, which ends exactly
        // at the last valid-to character, 109.
        String text = new String(data, 0, Math.min(data.length, 220), Charset.forName("UTF-16LE"));
        String gender = field(text, 15, 1);
        String nation = field(text, 16, 2);
        map.put("ID_NAME", field(text, 0, 15));
        // 1 男, 2 女, 9 未说明, else 未知
        map.put("ID_GENDER_NAME", "9".equals(gender) ? "未说明" : GENDERS["12".indexOf(gender) + 1]);
        // Nation codes are two digits counting from 1, so "01" gives NATIONS[0], 汉. A code out of
        // range or not two digits is stored as the raw text.
        int n = nation.matches("\\d\\d") ? Integer.parseInt(nation) : 0;
        map.put("ID_NATION_NAME", n >= 1 && n <= NATIONS.length ? NATIONS[n - 1] : nation);
        map.put("ID_BIRTHDAY", field(text, 18, 8));
        map.put("ID_ADDRESS", field(text, 26, 35));
        map.put("ID_NUMBER", field(text, 61, 18));
        map.put("ID_ASSIGN_ORG", field(text, 79, 15));
        map.put("ID_VALID_FROM", field(text, 94, 8));
        map.put("ID_VALID_TO", field(text, 102, 8));
        return map;
    }

    /**
     * Returns the trimmed characters from from, cut short at the text's end. It gives an empty
     * string when the field starts past the end, so short data never throws.
     */
    private static String field(String text, int from, int count) {
        return from >= text.length() ? "" : text.substring(from, Math.min(text.length(), from + count)).trim();
    }
}

/*
 * Extracts a length-prefixed payload from a raw reader frame and hands it to anayleData, and
 * offers helpers for decoding text fields: charset conversion, in-place byte-pair swapping and
 * nationality-code lookup. Anya2 is the entry point for a whole frame. hexBytesH2L and
 * hexByes2String are independent utilities. GetNationName maps two-digit codes through the
 * szNation table.
 */
package com.mellemex.cloud.common;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: AnyaData
 * @Description: 数据解析类
 */
public class AnyaData {

    /**
     * Indexed by numeric nationality code: entries 1 to 56 line up with codes "01" to "56", and
     * the last two entries are reached from codes 97 and 98 by subtracting 39.
     */
    public static final String[] szNation = new String[] {"解码错", "汉", "蒙古", "回", "藏",
            "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家",
            "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡",
            "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南",
            "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯",
            "鄂温克", "德昴", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲",
            "门巴", "珞巴", "基诺", "编码错", "其他", "外国血统",};

    public static final String[] szSex = new String[] {"未知", "男", "女", "未说明"};

    /* 解析读取的数据 */
    public static User Anya2(byte[] dat) {
        User item = null;
        try {

            // Payload length is big-endian in bytes 14 and 15, and the payload starts at offset
            // 18. For example, dat[14]=0x01 and dat[15]=0x00 give 256 bytes copied from dat[18]
            // through dat[273]. A frame too short for this throws, the exception is swallowed, and
            // null is returned.
            int nLeng = ((dat[14] & 0xFF) << 8) + (dat[15] & 0xFF);
            byte[] Parsedat = new byte[nLeng];
            for (int i = 0; i < Parsedat.length; i++) {
                Parsedat[i] = dat[i + 11 + 7];
            }
            item = AnyaData.anayleData(Parsedat);
        } catch (Exception ex) {
        }

        return item;
    }

    public static User anayleData(byte[] data) {
        return null;
    }

    /**
     * 16进制字节转字符串
     * 
     * @param bytes
     * @param code
     * @return
     */
    public static String hexByes2String(byte[] bytes, String code) {
        // An empty charset name falls back to UTF-16BE. An unsupported name logs the exception and
        // yields an empty string rather than null.
        if ("".equals(code)) {
            code = "UTF-16BE";
        }
        String result = "";
        try {
            result = new String(bytes, code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 16进制高低字节互换
     * 
     * @param bytes
     * @return
     */
    public static byte[] hexBytesH2L(byte[] bytes) {
        // Works in place and returns the same array. Each even index saves its byte and takes the
        // next one, and the following odd index receives the saved byte, so {a,b,c,d} becomes
        // {b,a,d,c}. The length must be even, because the last even index reads bytes[i + 1].
        byte tmp = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (i % 2 == 0) {
                tmp = bytes[i];
                bytes[i] = bytes[i + 1];
            } else {
                bytes[i] = tmp;
            }
        }

        return bytes;
    }

    /**
     * 民族
     * 
     * @param nationcode
     * @return
     */
    public static String GetNationName(String nationcode) {
        // Any code matching none of the branches, including "01", keeps this default.
        String nationname = "汉族";

        if (nationcode.equals("02")) {
            nationname = "蒙古族";
        } else if (nationcode.equals("03")) {
            nationname = "回族";
        } else if (nationcode.equals("04")) {
            nationname = "藏族";
        } else if (nationcode.equals("05")) {
            nationname = "维吾尔族";
        } else if (nationcode.equals("06")) {
            nationname = "苗族";
        } else if (nationcode.equals("07")) {
            nationname = "彝族";
        } else if (nationcode.equals("08")) {
            nationname = "壮族";
        } else if (nationcode.matches("09|[1-4]\\d|5[0-6]")) {
            nationname = szNation[Integer.parseInt(nationcode)] + "族";
        } else if (nationcode.matches("9[78]")) {
            nationname = szNation[Integer.parseInt(nationcode) - 39];
        }

        return nationname;
    }

}

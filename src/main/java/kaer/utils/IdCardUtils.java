/*
 * Parses the byte buffer read from an identity card into an IdentityCardZ. A 9-byte header gives
 * the byte lengths of three blocks that follow in order: UTF-16 text, photo and fingerprint. The
 * text is decoded into chars and cut at fixed offsets into the card fields, with the sex and
 * ethnicity codes mapped through the lookup tables. The photo bytes are kept raw and also unpacked
 * through the native Wlt2bmpShare library into a Bitmap. Malformed input yields an IdentityCardZ
 * with no fields set here.
 */
package kaer.utils;

import android.graphics.Bitmap;

import com.lzw.qlhsshare.Wlt2bmpShare;

import java.io.UnsupportedEncodingException;

import kaer.cardreader.IdentityCardZ;
import kaer.tools.Tool;

public class IdCardUtils {
	
	static {
		// The native libraries load once, when the class is first initialised, so they are in
		// place before any photo unpacking calls into them.
		System.loadLibrary("wlt2bmp");
		System.loadLibrary("iskaershare");
	}
	/**
	 * 性别
	 * */
	private static final String[] genders = { "未知", "女", "男", "未说明" };
	/**
	 * 民族
	 * */
	private static final String[] nations = { "汉", "蒙古", "回", "藏", "维吾尔", "苗",
			"彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎",
			"傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土",
			"达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克",
			"怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙",
			"鄂伦春", "赫哲", "门巴", "珞巴", "基诺" };

	/**
	 * 转化头像
	 * 
	 * @param wltdata
	 * @return
	 */
	private static Bitmap unpackPhoto(byte[] wltdata) {

		Bitmap newBitmap = null;
		byte[] datawlt = new byte[40960];
		// 38556 equals 102 × 126 × 3, the bytes taken from the unpacked output for the 102 by 126
		// bitmap below.
		byte[] bmpdata = new byte[38556];

		// Any return other than 1 leaves the Bitmap null, so a photo that fails to unpack reaches
		// the caller as null.
		if (Wlt2bmpShare.picUnpack(wltdata, datawlt) == 1) {
			System.arraycopy(datawlt, 0, bmpdata, 0, 38556);
			newBitmap = Tool.createRgbBitmap(bmpdata, 102, 126);
		}

		return newBitmap;
	}

	/**
	 * 根据已读取的信息解包得到头像信息
	 * 
	 * @param info
	 * @return
	 */
	private static Bitmap extractPhotoBitmap(byte[] info, int offset, int length) {

		byte[] photo = copyBytes(offset, length, info);
		Bitmap bitmap = IdCardUtils.unpackPhoto(photo);
		return bitmap;
	}

	/**
	 * 转换性别信息
	 * 
	 * @param code
	 *            属性码
	 * @return 性别
	 */
	private static String getSexName(String code) {

		int codeINT = 0;
		// Card codes map to table slots: "1" gives index 2 ("男"), "2" gives index 1 ("女"), "9"
		// gives 3, and "0" or any other text stays at 0 ("未知").
		if (code.equals("1")) {
			codeINT = 2;
		} else if (code.equals("2")) {
			codeINT = 1;
		} else if (code.equals("0")) {
			codeINT = 0;
		} else if (code.equals("9")) {
			codeINT = 3;
		}
		return genders[codeINT];
	}

	/**
	 * utf16解码
	 * */
	private static void decodeUtf16(byte[] buffer, char[] strInfo, int alen)
			throws UnsupportedEncodingException {
		int i = 0;

		// Each UTF-16 char takes two bytes, so alen bytes decode to alen / 2 chars; strInfo must
		// hold them all, which the caller's check of name_lenth against twice strinfo's length
		// ensures.
		byte[] content = new byte[alen + 2];

		// 加上Unicode文件头(BOM)，使其可以正确的按照UNICODE编码；
		content[0] = (byte) 0xFF;
		content[1] = (byte) 0xFE;
		for (i = 0; i < alen; i++) {
			content[i + 2] = buffer[i];
		}
		String s_name = new String(content, "utf-16");

		char[] temp = s_name.toCharArray();
		for (i = 0; i < temp.length; i++) {
			strInfo[i] = temp[i];
		}

	}

	

	/**
	 * 根据起始位置和长度 从info中读取业务数据.
	 * 
	 * @param offset
	 * @param length
	 * @param info
	 * @return
	 */
	private static byte[] copyBytes(int offset, int length, byte[] info) {

		byte[] bs = new byte[length];
		// Throws IndexOutOfBoundsException when offset + length runs past info; getIdentityCardZ
		// checks all block lengths against the buffer before calling this.
		System.arraycopy(info, offset, bs, 0, length);
		return bs;
	}

	/**
	 * 获取民族信息
	 * 
	 * @param code
	 *            民族码
	 * */
	private static String getEthnicityName(String code) {
		// A code that names no listed nation (such as an empty text's) gives no name.
		int codeINT = code.matches("\\d+") ? Integer.valueOf(code) - 1 : -1;
		// Example: "01" gives index 0, "汉"; "56" gives 55, "基诺"; "57" gives 56, one past the last
		// entry, so "" is returned.
		return codeINT >= 0 && codeINT < nations.length ? nations[codeINT] : "";
	}

	/**
	 * 
	 * 解析读卡得到的身份证数据
	 * 
	 * @param buffer
	 * @return
	 */
	public static IdentityCardZ getIdentityCardZ(byte[] buffer) {
		IdentityCardZ info = new IdentityCardZ();

		// 解码所用的字节数组
		char[] strinfo = new char[512];
		byte[] len = new byte[2];
		byte[] len1 = new byte[2];
		byte[] len2 = new byte[2];
		int name_lenth = 0;
		int gender_lenth = 0;
		int F_lenth = 0;
		// The three lengths sit in bytes 3 to 8, so a null buffer or one shorter than 9 bytes
		// returns the empty IdentityCardZ.
		if (buffer == null || buffer.length < 9) {
			return info;
		}
		System.arraycopy(buffer, 3, len, 0, 2);
		System.arraycopy(buffer, 5, len1, 0, 2);
		System.arraycopy(buffer, 7, len2, 0, 2);
		// Each length is two bytes, high byte first: bytes 0x01 and 0x00 give 1 × 256 + 0 = 256.
		name_lenth = (len[0] & 0xFF) * 256 + (len[1] & 0xFF);// 文字信息所占字节数
		gender_lenth = (len1[0] & 0xFF) * 256 + (len1[1] & 0xFF);// 照片信息所占字节数
		F_lenth = (len2[0] & 0xFF) * 256 + (len2[1] & 0xFF);// 指纹信息所占字节数
		// All three blocks must fit in the bytes after the 9-byte header, and the text may be at
		// most 1024 bytes, since strinfo holds 512 chars of two bytes each.
		if (name_lenth + gender_lenth + F_lenth > buffer.length - 9
				|| name_lenth > strinfo.length * 2) {
			return info;
		}
		byte[] data = new byte[name_lenth + gender_lenth + F_lenth];// 打包信息数组长度为(name_lenth+gender_lenth+F_lenth)
		System.arraycopy(buffer, 9, data, 0, data.length);// 从字节9开始，拷贝data.length个字节
		try {
			decodeUtf16(data, strinfo, name_lenth);
		} catch (Exception e1) {
			e1.printStackTrace();
			return info;
		}
		// Offsets count chars of decoded text: name 0–14, sex 15, ethnicity 16–17, birth 18–25,
		// address 26–60, number 61–78, authority 79–93, then two 8-char dates at 94 and 102. Chars
		// past the decoded text stay '\0', and only the name is trimmed.
		info.name = String.copyValueOf(strinfo, 0, 15).trim();
		info.sex = getSexName(String.copyValueOf(strinfo, 15, 1));

		info.ethnicity = getEthnicityName(String.copyValueOf(strinfo, 16, 2));

		info.birth = String.copyValueOf(strinfo, 18, 8);
		info.address = String.copyValueOf(strinfo, 26, 35);
		info.cardNo = String.copyValueOf(strinfo, 61, 18);
		info.authority = String.copyValueOf(strinfo, 79, 15);
		info.period = String.copyValueOf(strinfo, 94, 8) + "-"
				+ String.copyValueOf(strinfo, 102, 8);
		// The blocks lie back to back in data, so the fingerprint starts after the text and photo,
		// and the photo starts right after the text.
		info.Fingerprint = copyBytes(name_lenth + gender_lenth, F_lenth, data);

		info.avatar = copyBytes(name_lenth, gender_lenth, data);

		info.picBitmap = extractPhotoBitmap(data, name_lenth, gender_lenth);

		return info;
	}
}

/*
 * Plain holder for the text fields, photo bitmap and raw byte buffers read from an identity card.
 * The constructor preallocates 1024 bytes for avatar and 2048 for Fingerprint so they can be
 * filled in place; toString lists the text fields but not the bitmap or the byte arrays.
 */
package kaer.cardreader;

import android.graphics.Bitmap;

public class IdentityCardZ {
	public String name;
	public String sex;
	public String ethnicity;
	public String dn;
	public String birth;
	public String address;
	public String cardNo;
	public String authority;
	public String period; //有效日期
	public Bitmap picBitmap; //相片
	public byte[] avatar;
	public byte[] Fingerprint;
	
	public IdentityCardZ() {
		super();
		avatar = new byte[1024];
		Fingerprint = new byte[1024 * 2];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IdentityCardZ [ name=").append(name).append("");
		sb.append(sex).append(", ethnicity=").append(ethnicity).append(", birth=").append(birth);
		sb.append(", address=").append(address).append(", cardNo=").append(cardNo).append(", authority=").append(authority);
		sb.append(", period=").append(period).append("");
		sb.append(dn).append("]");
		return sb.toString();
	}
}

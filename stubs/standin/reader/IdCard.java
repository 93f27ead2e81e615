package standin.reader;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Stand-in for a resident ID card held by a reader device stand-in (StandInReader) or reached
 * through the vendor SDK stand-ins. It keeps the printed fields, a random serial and a photo in
 * WLT form (here filler bytes); text() is the card's 256-byte UCS-2LE text in its field layout.
 */
public class IdCard {
    public final String name, sex, nation, birth, address, number, issuer, validFrom, validTo;
    final byte[] serial = new byte[8];
    final byte[] photo = new byte[1024];

    /** Fields as printed: sex code 1 male / 2 female, nation code 01..56, dates yyyyMMdd. */
    public IdCard(String name, String sex, String nation, String birth, String address, String number,
                  String issuer, String validFrom, String validTo) {
        this.name = name;
        this.sex = sex;
        this.nation = nation;
        this.birth = birth;
        this.address = address;
        this.number = number;
        this.issuer = issuer;
        this.validFrom = validFrom;
        this.validTo = validTo;
        new Random().nextBytes(serial);
        new Random().nextBytes(photo);
    }

    public byte[] text() {
        String t = pad(name, 15) + sex + nation + birth + pad(address, 35) + number + pad(issuer, 15)
                + validFrom + validTo;
        try {
            return pad(t, 128).getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String pad(String s, int n) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < n) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** What the stand-in photo decoders make of any WLT photo: 102 x 126 pixels of one colour. */
    public static Bitmap placeholderPhoto() {
        Bitmap bm = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(0xC8, 0x8D, 0x5B));
        return bm;
    }
}

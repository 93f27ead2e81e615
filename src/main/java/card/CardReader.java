/*
 * Drives a card through a CardChannel by sending fixed hex command strings and checking the hex
 * replies, to read identifiers from the card and to write identity, script-defined and
 * phone-number records. Every public method goes through transmitHex, which turns a reply into one
 * uppercase hex string or "-1". Callers then test that string's length, a leading "9F" or a
 * trailing "9000" status. Each public method resends its own selection commands before reading or
 * writing, because later commands act on whatever the earlier ones selected. Digit strings are
 * stored with each character pair swapped, and the read methods swap them back.
 */
package card;

import android.util.Log;
import util.HexUtil;

public class CardReader
{
  private static final String TAG = CardReader.class.getSimpleName();
 
  /**
   * The one channel used by every method; commands within a method run on it in sequence, so
   * selection state carries from one transmit to the next.
   */
  private CardChannel cardChannel;
 
  public CardReader(CardChannel cardChannel)
  {
    this.cardChannel = cardChannel;
  }
 
  /**
   * Builds the "imsi||reply||info" string that writeCard returns on failure, e.g. ("123", "-2",
   * "x") gives "123||-2||x"; a null argument appears as "null".
   */
  private static String joinFields(String imsi, String msg, String info)
  {
    return imsi + "||" + msg + "||" + info;
  }
 
  // 发送十六进制指令，返回大写十六进制的应答；失败时返回"-1"
  private String transmitHex(String hex)
  {
    // Stays "-1" if the channel returns null or throws before replying.
    String msg = "-1";
 
    // Decoding runs outside the try, so a failure in HexUtil reaches the caller instead of
    // producing "-1".
    byte[] cmdbuffer = HexUtil.hexToBytes(hex);
    try
    {
      byte[] recvBytes = this.cardChannel.transmitCard(cmdbuffer);
      if (recvBytes == null) {
        return msg;
      }
      int len = recvBytes.length;
      // From here an empty reply yields "" rather than "-1".
      msg = "";
      String line = "";
      // Each byte becomes two uppercase hex digits with no separator, and the 16-byte line chunks
      // are simply concatenated, so {0x9F, 0x0F} gives "9F0F" and an n-byte reply gives 2n
      // characters.
      for (int i = 0; i < len; i++)
      {
        // Masking with 0xFF stops bytes above 0x7F from sign-extending, and the padding below
        // turns 0x05 into "05".
        String value = Integer.toHexString(recvBytes[i] & 0xFF);
        if (value.length() == 1) {
          value = "0" + value;
        }
        if ((i % 16 == 0) && (line != ""))
        {
          msg = msg + line;
          line = "";
        }
        line = line + value.toUpperCase();
      }
      if (line != "") {
        msg = msg + line;
      }
    }
    catch (Exception e)
    {
      // The exception is only printed; if transmitCard threw, msg still holds "-1".
      e.printStackTrace();
    }
    return msg;
  }
 
  /**
   * Returns 3 when the reply to the last of the three selection commands is not 36 hex digits, 1
   * when the identity write answers exactly "9000", and 0 otherwise. Only that last reply is
   * examined. The imsi is prefixed with "809" and pair-swapped; a 15-digit imsi gives 18
   * characters, 9 swapped pairs, and the data is sent twice (36 hex digits, 18 bytes). An
   * odd-length prefixed string loses its last character because the length is halved with integer
   * division.
   */
  public final int checkImsi(String imsi)
  {
    int record = 3;
    String[] cmdlist = { "A0A40000023F00", "A0A40000027F10", "A0A40000026F42" };
    String readvalue = null;
    for (int i = 0; i < 3; i++) {
      readvalue = transmitHex(cmdlist[i]);
    }
    if (readvalue.length() == 36)
    {
      imsi = "809" + imsi;
      String tempimsi = "";
      String startimsi = "";
      int length = imsi.length() / 2;
      // 每两位交换高低位
      for (int index = 0; index < length; index++)
      {
        // Example: "809123456..." takes pairs "80", "91", "23", "45" and emits "08", "19", "32",
        // "54".
        tempimsi = imsi.substring(1, 2);
        tempimsi = tempimsi + imsi.substring(0, 1);
        startimsi = startimsi + tempimsi;
        imsi = imsi.substring(2);
      }
      String cmdSetIMSI = "A0F4000012" + startimsi + startimsi;
      readvalue = transmitHex(cmdSetIMSI);
 
      readvalue = readvalue.replace(" ", "");
      if ("9000".equals(readvalue)) {
        return 1;
      }
      return 0;
    }
    return record;
  }
 
  /**
   * Returns 3 if the last selection reply is not 36 hex digits, 0 on any script or check failure,
   * and 1 on success. The script argument becomes the data of the last command in a built-in
   * script, and every entry must match its expected reply. With a non-null phoneNumber, a second
   * record holding the number is then written.
   */
  public final int runWriteScript(String script, String phoneNumber)
  {
    int record = 0;
    String[] cmdlist = { "A0A40000023F00", "A0A40000027F10", "A0A40000026F42" };
    String readvalue = null;
    for (int i = 0; i < 3; i++) {
      readvalue = transmitHex(cmdlist[i]);
    }
    if (readvalue.length() == 36)
    {
      String strsmsc = "801986" + script + "F";
      String tempsmsc = "";
      String startsmsc = "";
      // With an 11-digit script the padded string has 18 characters and all 9 pairs are swapped,
      // e.g. "80198612..." gives "08916821..."; with an even-length script the padding "F" is the
      // character dropped.
      int length = strsmsc.length() / 2;
      for (int index = 0; index < length; index++)
      {
        tempsmsc = strsmsc.substring(1, 2);
        tempsmsc = tempsmsc + strsmsc.substring(0, 1);
        startsmsc = startsmsc + tempsmsc;
        strsmsc = strsmsc.substring(2);
      }
      String strscript = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!A0DC010428FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF" + startsmsc + "FFFFFFFFFFFF,S,,9000";
 
      // 脚本格式：!指令,S,,期望应答
      String[] temptq = strscript.split("!");
      // Index 0 is skipped because the script begins with "!", so split yields an empty first
      // element.
      for (int m = 1; m < temptq.length; m++)
      {
        String rzm = temptq[m];
        int nbegin = -1;
        nbegin = rzm.indexOf(",,");
        if (-1 == nbegin)
        {
          Log.d(TAG, "写卡脚本格式解析返回字符错误！");
          return record;
        }
        // The expected reply is everything after the first ",,". The command is the text before
        // the first "," in the part ahead of that, so the "S" field is never read.
        String rzfh = rzm.substring(nbegin + 2);
        rzfh = rzfh.trim();
        String qm = rzm.substring(0, nbegin);
        nbegin = -1;
        nbegin = qm.indexOf(",");
        if (-1 == nbegin)
        {
          Log.d(TAG, "写卡脚本格式解析脚本命令错误！");
          return record;
        }
        String rzmm = qm.substring(0, nbegin);
        String scres = transmitHex(rzmm);
        // "9FXX" accepts any reply whose first two digits are 9F. Any other expected value must
        // equal the reply exactly, case included.
        if ("9FXX".equals(rzfh))
        {
          if (!"9F".equals(scres.substring(0, 2).toUpperCase()))
          {
            Log.d(TAG, "213123");
            return record;
          }
        }
        else
        {
          String[] dd = scres.split(" ");
          String cc = "";
          for (int bb = 0; bb < dd.length; bb++) {
            cc = (cc + dd[bb]).trim();
          }
          if (!cc.equals(rzfh))
          {
            Log.d(TAG, "3333");
            return record;
          }
        }
      }
      // Without a phone number only the SMS centre is written.
      if (null == phoneNumber) {
        return 1;
      }
      // Each of these three selections must answer with a 9F-prefixed reply before the number
      // record is written.
      readvalue = transmitHex("A0A40000023F00");
      if (!"9F".equals(readvalue.substring(0, 2).toUpperCase())) {
        return record;
      }
      readvalue = transmitHex("A0A40000027F10");
      if (!"9F".equals(readvalue.substring(0, 2).toUpperCase())) {
        return record;
      }
      readvalue = transmitHex("A0A40000026F40");
      if (!"9F".equals(readvalue.substring(0, 2).toUpperCase())) {
        return record;
      }
      String csmdn = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";
      if ((null == phoneNumber) || (phoneNumber.length() != 11)) {
        return record;
      }
      // The 11 digits plus "F" give 6 swapped pairs, e.g. "12345678901F" becomes "2143658709F1".
      // With the 34-character prefix and 10 trailing F's, the data is 56 hex digits (28 bytes).
      String phone = phoneNumber + "F";
      String xtdh = "";
      int length2 = phone.length() - 1;
      for (int index = 0; index < length2; index += 2)
      {
        xtdh = phone.substring(1 + index, 2 + index);
        xtdh = xtdh + phone.substring(index, index + 1);
        csmdn = csmdn + xtdh;
      }
      csmdn = csmdn + "FFFFFFFFFF";
      String sphone = "A0DC01041C" + csmdn;
      readvalue = transmitHex(sphone);
      // Only an exact "9000" reply to the write sets the success value 1.
      if ("9000".equals(readvalue)) {
        record = 1;
      }
    }
    else
    {
      return 3;
    }
    return record;
  }
 
  /**
   * Returns "-1" unless two reads of the 9-byte record both answer with 18 'F' digits followed by
   * status "9000". On success it returns that whole 22-character reply. Replies to the selection
   * commands are ignored.
   */
  public final String readImsi()
  {
    String msg = null;
    String[] singlecmd = { "A0A40000023F00", "A0A40000027F20", "A0A40000026F07" };
    for (int i = 0; i < 3; i++) {
      transmitHex(singlecmd[i]);
    }
    String imsi = transmitHex("A0B0000009");
    // 22 hex digits are 9 data bytes plus a two-byte status; any other length, including "-1",
    // fails.
    if (imsi.length() != 22)
    {
      msg = "-1";
      return msg;
    }
    String text = imsi.substring(0, 18);
    String textret = imsi.substring(18, 22);
    if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(text))
    {
      msg = "-1";
      return msg;
    }
    if (!"9000".equalsIgnoreCase(textret))
    {
      msg = "-1";
      return msg;
    }
    // Replies to these four commands are ignored; only the following read is checked, by the same
    // rules as the first.
    transmitHex("A0A40000023F00");
    transmitHex("A0A40000027FF0");
    transmitHex("A0C0000016");
    transmitHex("A0A40000026F07");
    imsi = transmitHex("A0B0000009");
    if (imsi.length() != 22)
    {
      msg = "-1";
      return msg;
    }
    text = imsi.substring(0, 18);
    textret = imsi.substring(18, 22);
    if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(text))
    {
      msg = "-1";
      return msg;
    }
    msg = imsi;
    if (!"9000".equalsIgnoreCase(textret)) {
      msg = "-1";
    }
    return msg;
  }
 
  /**
   * Returns "0" on success, otherwise "imsi||reply-or-code||message" from joinFields. Steps run in
   * a fixed order: the pair-swapped 10-byte record must equal imsi, in the same form readIccid
   * returns; then the zlfz script runs; then sgl is written as the identity. Unless sdn is "", the
   * phone record is then written and read back, along with two identity records, the record
   * written by the script's last command and the phone record, stopping at the first mismatch.
   */
  public final String writeCard(String zlfz, String imsi, String sgl, String sdn)
  {
    String msg = null;
    String[] arr = null;
    transmitHex("A0A40000023F00");
    transmitHex("A0A40000022FE2");
 
    String verifyskic = transmitHex("A0B000000A");
    // 24 hex digits are 10 data bytes plus a two-byte status.
    if (verifyskic.length() != 24)
    {
      msg = joinFields(imsi, verifyskic, "读卡失败");
      return msg;
    }
 
    String value = "";
    if (verifyskic.endsWith("9000"))
    {
      value = verifyskic.substring(0, 20);
    }
    else
    {
      msg = joinFields(imsi, verifyskic, "读卡失败");
      return msg;
    }
    String qm = "";
    String rzfh = "";
    // Swaps each character pair of the 20 data digits, e.g. "2143..." becomes "1234..."; reading
    // charAt(m + 1) on even m relies on the even length guaranteed by the 24-digit check.
    for (int m = 0; m < value.length(); m++) {
      if (m % 2 == 0) {
        qm = qm + value.charAt(m + 1);
      } else {
        qm = qm + value.charAt(m - 1);
      }
    }
    System.out.println(qm);
    // A mismatch returns code "-2" before anything is written to the card.
    if (!qm.equalsIgnoreCase(imsi))
    {
      msg = joinFields(imsi, "-2", "白卡已更换,请重新读卡");
      return msg;
    }
 
    // Entries use the same layout as in runWriteScript, but expected replies have spaces removed
    // and are compared case-insensitively. After the loop, value holds the last command run, which
    // the final read-back depends on. If zlfz has no entries, value still holds the 20 unswapped
    // data digits.
    arr = zlfz.split("!");
    for (int i = 1; i < arr.length; i++)
    {
      String zlm = arr[i];
      int nbegin = -1;
      nbegin = zlm.indexOf(",,");
      if (-1 == nbegin)
      {
        msg = joinFields(imsi, "-1", "写卡脚本格式解析返回字符错误！");
        return msg;
      }
      rzfh = zlm.substring(nbegin + 2).replace(" ", "");
		
      qm = zlm.substring(0, nbegin);
      nbegin = -1;
      nbegin = qm.indexOf(",");
      if (-1 == nbegin)
      {
        msg = joinFields(imsi, "-1", "写卡脚本格式解析脚本命令错误！");
        return msg;
      }
      value = qm.substring(0, nbegin);
 
      String imin = transmitHex(value);
      if (rzfh.equalsIgnoreCase("9FXX"))
      {
        if (!imin.toUpperCase().startsWith("9F"))
        {
          msg = joinFields(imsi, imin, "执行脚本指令[" + value + "]错误出错");
 
          return msg;
        }
      }
      else if (!imin.equalsIgnoreCase(rzfh))
      {
        msg = joinFields(imsi, imin, "执行脚本指令[" + value + "]错误出错");
 
        return msg;
      }
    }
    // Prefixing and pair swapping work as in checkImsi; startimsi is kept because both identity
    // read-backs compare their 18 data digits against it.
    String Iim = "809" + sgl;
    int length = Iim.length() / 2;
    String tempimsi = "";
    String startimsi = "";
    for (int iindex = 0; iindex < length; iindex++)
    {
      tempimsi = Iim.substring(1, 2);
      tempimsi = tempimsi + Iim.substring(0, 1);
      startimsi = startimsi + tempimsi;
      Iim = Iim.substring(2);
    }
    String qqqq = "A0F4000012" + startimsi + startimsi;
    String zc = transmitHex(qqqq);
    if (!zc.equalsIgnoreCase("9000"))
    {
      msg = joinFields(imsi, zc, "加入IMIS失败");
      return msg;
    }
    // An sdn of "" returns "0" right after the identity write, with no read-back. A null sdn
    // passes this test and then fails the length check below with code "-3".
    if (!"".equals(sdn))
    {
      // Each selection must answer with a 9F-prefixed reply; on failure the reply is returned with
      // an empty message.
      String aaa = transmitHex("A0A40000023F00");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000027F10");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000026F40");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      String csmdn = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";
      if ((null == sdn) || (sdn.length() != 11)) {
        msg = joinFields(imsi, "-3", "手机号码错误");
        return msg;
      }
      // The phone record is built as in runWriteScript: 34-character prefix, 6 swapped pairs of
      // sdn plus "F", and 10 F's, 56 hex digits in all.
      String phone = sdn + "F";
      String xtdh = "";
      int length2 = phone.length() - 1;
      for (int index = 0; index < length2; index += 2)
      {
        xtdh = phone.substring(index + 1, index + 1 + 1);
        xtdh = xtdh + phone.substring(index, index + 1);
        csmdn = csmdn + xtdh;
      }
      csmdn = csmdn + "FFFFFFFFFF";
      String sphone = "A0DC01041C" + csmdn;
      aaa = transmitHex(sphone);
      if (!aaa.equalsIgnoreCase("9000"))
      {
        msg = joinFields(imsi, aaa, "写入手机号码出错");
        return msg;
      }
      aaa = transmitHex("A0A40000023F00");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000027F20");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000026F07");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      // The 22-digit reply splits into 18 data digits, which must equal startimsi, and a 4-digit
      // status, which must be "9000".
      aaa = transmitHex("A0B0000009");
      if (aaa.length() != 22)
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      String bbb = aaa.substring(0, 18);
      String ccc = aaa.substring(18, 22);
      if (!"9000".equalsIgnoreCase(ccc))
      {
        msg = joinFields(imsi, aaa, "验证IMSI失败");
        return msg;
      }
      if (!startimsi.equalsIgnoreCase(bbb))
      {
        msg = joinFields(imsi, aaa, "验证IMSI失败");
        return msg;
      }
      // The same read and checks are repeated after a second selection sequence, whose record must
      // hold the same value.
      aaa = transmitHex("A0A40000023F00");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000027FF0");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000026F07");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0B0000009");
      if (aaa.length() != 22)
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      bbb = aaa.substring(0, 18);
      ccc = aaa.substring(18, 22);
      if (!"9000".equalsIgnoreCase(ccc))
      {
        msg = joinFields(imsi, aaa, "验证IMSI失败");
        return msg;
      }
      if (!startimsi.equalsIgnoreCase(bbb))
      {
        msg = joinFields(imsi, aaa, "验证IMSI失败");
        return msg;
      }
      aaa = transmitHex("A0A40000023F00");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000027F10");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      aaa = transmitHex("A0A40000026F42");
      if (!aaa.toUpperCase().startsWith("9F"))
      {
        msg = joinFields(imsi, aaa, "");
        return msg;
      }
      // The reply is checked only when the last script command is 90 characters: 10 leading digits
      // and 80 data digits. The reply must then be 84 digits, whose first 80 match that data and
      // whose last 4 are "9000".
      aaa = transmitHex("A0B2010428");
      String xs = "";
      // 脚本最后一条指令中含有写入的短信中心号码
      if ((value != null) && (value.length() == 90))
      {
        xs = value.substring(10, 90).toUpperCase();
        if (aaa.length() != 84)
        {
          msg = joinFields(imsi, aaa, "验证短信中心号码失败");
          return msg;
        }
        String rearetrun = aaa.substring(0, 80).toUpperCase();
        String retretrun = aaa.substring(80, 84);
        if (!"9000".equalsIgnoreCase(retretrun))
        {
          msg = joinFields(imsi, aaa, "验证短信中心号码失败");
          return msg;
        }
        if (!xs.equalsIgnoreCase(rearetrun))
        {
          msg = joinFields(imsi, aaa, "验证短信中心号码失败");
          return msg;
        }
        aaa = transmitHex("A0A40000023F00");
        if (!aaa.toUpperCase().startsWith("9F"))
        {
          msg = joinFields(imsi, aaa, "");
          return msg;
        }
        aaa = transmitHex("A0A40000027F10");
        if (!aaa.toUpperCase().startsWith("9F"))
        {
          msg = joinFields(imsi, aaa, "");
          return msg;
        }
        aaa = transmitHex("A0A40000026F40");
        if (!aaa.toUpperCase().startsWith("9F"))
        {
          msg = joinFields(imsi, aaa, "");
          return msg;
        }
        // The phone record read back must be 60 digits: the first 56 must equal csmdn and the last
        // 4 must be "9000".
        aaa = transmitHex("A0B201041C");
        String str6 = "";
        // A reply of only a status word fails the check below.
        str6 = aaa.length() < 60 ? "" : aaa.substring(0, 56).toUpperCase();
 
        String str7 = aaa.length() < 60 ? aaa : aaa.substring(56, 60);
        if (!"9000".equalsIgnoreCase(str7))
        {
          msg = joinFields(imsi, aaa, "电话号码校验失败");
          return msg;
        }
        if (!csmdn.equalsIgnoreCase(str6))
        {
          msg = joinFields(imsi, aaa, "电话号码校验失败");
          return msg;
        }
        msg = "0";
        return msg;
      }
      // Reached when the last script command is not 90 characters, so the record it wrote cannot
      // be compared.
      msg = joinFields(imsi, "-2", "短信中心号码写入失败");
      return msg;
    }
    return msg = "0";
 
  }
 
  /**
   * Reads the same 10-byte record that writeCard checks and returns its 20 data digits with each
   * pair swapped, or "-1" if the reply is not 24 digits or its status is not "9000". Example: a
   * reply of "21436587092143658709" followed by "9000" returns "12345678901234567890". Replies to
   * the selection commands are ignored.
   */
  public final String readIccid()
  {
    String msg = null;
    transmitHex("A0A40000023F00");
    transmitHex("A0A40000022FE2");
 
    String verifyskic = transmitHex("A0B000000A");
    if (verifyskic.length() != 24)
    {
      msg = "-1";
      return msg;
    }
    String value = verifyskic.substring(20, 24);
    if (!value.equalsIgnoreCase("9000"))
    {
      msg = "-1";
      return msg;
    }
    String zzz = "";
    for (int m = 0; m < 20; m += 2) {
      zzz = zzz + verifyskic.substring(1 + m, 1 + m + 1) + verifyskic.substring(m, m + 1);
    }
    msg = zzz;
    return msg;
  }
 
  /**
   * Returns the 11-digit number stored by the phone-record write in runWriteScript or writeCard,
   * or "-1". Each selection must answer with 9F, and the record read must end in status "9000".
   */
  public final String readPhoneNumber()
  {
    String msg = null;
    String curresult = "";
    curresult = transmitHex("A0A40000023F00").substring(0, 2).toUpperCase();
    if (!"9F".equals(curresult))
    {
      msg = "-1";
      return msg;
    }
    curresult = transmitHex("A0A40000027F10").substring(0, 2).toUpperCase();
    if (!"9F".equals(curresult))
    {
      msg = "-1";
      return msg;
    }
    curresult = transmitHex("A0A40000026F40").substring(0, 2).toUpperCase();
 
    String strcharbYU = "";
    if (!"9F".equals(curresult))
    {
      msg = "-1";
      return msg;
    }
    strcharbYU = transmitHex("A0B201041C").trim();
    String str6 = "";
    // A reply of 60 or more digits uses digits 56-59 as its status; a shorter reply is compared
    // whole.
    str6 = strcharbYU.length() < 60 ? strcharbYU : strcharbYU.substring(56, 60);
    if ("9000".equals(str6))
    {
      String bb = "";
      // Digits 34-55 follow the 34-character prefix used by the phone-record write. Swapping their
      // 11 pairs turns "2143658709F1FFFFFFFFFF" into "12345678901FFFFFFFFFFF", and the first 11
      // characters are the number.
      for (int m = 34; m < 56; m += 2) {
        bb = bb + strcharbYU.charAt(m + 1) + strcharbYU.charAt(m);
      }
      // cardPowerOn is called only on this success path, and its boolean result is ignored.
      this.cardChannel.cardPowerOn();
 
      msg = bb.substring(0, 11);
      return msg;
    }
    msg = "-1";
    return msg;
  }
}

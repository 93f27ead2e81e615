/*
 * Holds the identifying fields of a reader device. The constructor fills defaults (factory number
 * 0x08, a fixed 16-byte id, empty version strings), and toString joins the fields, ending with a
 * name picked from useFlg.
 */
package kaer.cardreader;

public class DeviceInfo {

	private final byte deviceClass = (byte)0x08; //设备类型： 0x08
	public byte factoryNo; //厂商编号： 0x08
	public String deviceType; //终端设备类型
	public String softVersion; //终端设备软件版本
	public String hardwareVersion; //终端设备硬件版本
	public byte useFlg; //使用类型标志
	public byte[] id; //设备ID
	
	public DeviceInfo(byte use){
		factoryNo = (byte)0x08;
		useFlg = use;
		id = "0123456789012345".getBytes();
		hardwareVersion = "";
		softVersion = "";
		deviceType = "";
	}

	/**
	 * Value 2 yields "NFC"; KTnfCardReader passes 0x02 for useFlg.
	 */
	private String readerTypeName(int ru) {
		String s = "";
		switch (ru) {
		case 1:
			s = "";
			break;
		case 2:
			s = "NFC";
			break;
		case 3:
			s = "";
			break;
		}
		return s;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		sb.append(factoryNo).append("");
		sb.append(deviceType).append("");
		sb.append(softVersion).append("");
		sb.append(hardwareVersion).append("");
		sb.append(new String(id)).append("");
		sb.append(readerTypeName(useFlg));
		return sb.toString();
	}
}

/*
 * Bluetooth reader operations: set or query the server, register a device address, read the card
 * and power it off.
 */
package sunrise.bluetooth;

/**
 * 蓝牙读卡器
 */
public interface ISRBluetoothCardReader {

	void cardPowerOff();

	String getServerAddress();

	int getServerPort();

	void readCard();

	boolean registerBlueCard(String blueaddress);

	void setTheServer(String serverhost, int serverPort);
}

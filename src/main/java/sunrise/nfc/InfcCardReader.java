/*
 * NFC reader operations: switch system NFC dispatch on or off, set or query the server, check an
 * Intent for a tag and read from it.
 */
package sunrise.nfc;

import android.content.Intent;

/**
 * NFC读卡器
 */
public interface InfcCardReader {

    void DisableSystemNFCMessage();

    boolean EnableSystemNFCMessage();

    String getServerAddress();

    int getServerPort();

    boolean isNFC(Intent intent);

    void readCardWithIntent(Intent intent);

    void setTheServer(String server_ip, int port);
}

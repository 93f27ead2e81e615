/*
 * Keeps the USB link alive. While the reader's connection exists, it sends a 64-byte zero packet
 * to the out endpoint every two seconds. While readFlag shows a request in flight, it sleeps three
 * seconds at a time instead, and it ends once closeDevice nulls the connection.
 */
package kaer.otg;

import android.hardware.usb.UsbDeviceConnection;

import kaer.utils.LogUtils;

class MaintainThread extends Thread{


    private final KTotgCardReader reader;

    MaintainThread(KTotgCardReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        super.run();
        while (reader.usbConnection != null) {
            try {
                if (reader.readFlag){
                    Thread.sleep(3000); // 休眠3秒
                }else {
                    byte[]  bytes=new byte[64];
                    UsbDeviceConnection connection = reader.usbConnection;
                    if (connection == null) {
                        break; // closed on another thread since the loop's check
                    }
                    int result = connection.bulkTransfer(reader.outEndpoint, bytes, bytes.length, 1000);
                    // Only short or failed writes are logged, and the loop carries on either way.
                    if (result != 64) {
                        LogUtils.i("维护线程 " + result);
                    }
                    Thread.sleep(2000); // 休眠2秒
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

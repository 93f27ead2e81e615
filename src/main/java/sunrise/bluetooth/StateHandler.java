/*
 * Turns reader state changes into UI messages. Each state goes out as message 5. A state higher
 * than any seen in the current read also sends a progress percentage as message 2.
 */
package sunrise.bluetooth;

import app.env.StateListener;

class StateHandler implements StateListener{

	final SRBluetoothCardReader reader;
	StateHandler(SRBluetoothCardReader reader){
		this.reader = reader;
	}

	@Override
	public void stateChanged(int s) {
		// 5: 设备状态变化
		reader.handlerMessage(5,
				s);
		// 状态前进时按状态换算读卡进度 (消息 2)
		if (s > reader.nowState) {
			reader.nowState = s;
			// E.g. 12 gives 40 and 17 gives 80; states below 10 only raise nowState.
			if (s == 16) {
				reader.handlerMessage(
						2, 95);
			} else if (s >= 15) {
				reader.handlerMessage(
						2, 80);
			} else if (s >= 14) {
				reader.handlerMessage(
						2, 60);
			} else if (s >= 13) {
				reader.handlerMessage(
						2, 50);
			} else if (s >= 12) {
				reader.handlerMessage(
						2, 40);
			} else if (s >= 11) {
				reader.handlerMessage(
						2, 30);
			} else if (s >= 10) {
				reader.handlerMessage(
						2, 10);
			}
		}
	}
}

/*
 * Passes reader driver callbacks on to the owning reader. Card text fields and the photo are
 * written into the reader's current card object and posted to its handler as messages 0 and 3.
 * Network delay changes go out as message 6.
 */
package sunrise.bluetooth;

import java.util.Map;

import app.env.IdCardListener;

class IdCardHandler implements IdCardListener {
	
	final SRBluetoothCardReader  reader;

	IdCardHandler(SRBluetoothCardReader reader){
		this.reader = reader;

	}
	@Override
	public void idImage(byte[] image) {
		reader.mIdentityCardZ.avatar = image;
		// 3: 证件图像
		reader.handlerMessage(3,
				reader.mIdentityCardZ);
	}


	@Override
	public void idInfo(Map<String, String> map) {
		try {
			reader.mIdentityCardZ.authority = map.get("ID_ASSIGN_ORG");
			reader.mIdentityCardZ.address = map.get("ID_ADDRESS");
			reader.mIdentityCardZ.birth = map.get("ID_BIRTHDAY");
			reader.mIdentityCardZ.cardNo = map.get("ID_NUMBER");
			reader.mIdentityCardZ.ethnicity = map.get("ID_NATION_NAME");
			reader.mIdentityCardZ.name = map.get("ID_NAME");
			// The validity period joins the two dates with a hyphen, e.g. "A" and "B" give "A-B";
			// a missing key appears as the text "null".
			reader.mIdentityCardZ.period = map.get("ID_VALID_FROM") + "-"
					+ map.get("ID_VALID_TO");
			reader.mIdentityCardZ.sex = map.get("ID_GENDER_NAME");
			// 0: 证件信息
			reader.handlerMessage(0,
					reader.mIdentityCardZ);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetDelayChange(long delay) {
		// 6: 网络延时变化
		reader.handlerMessage(6,
				delay);
	}
}

/*
 * Refuses every packet by returning -1 from verify, whatever the packet holds.
 */
package com.renletro.idcardreader.test;

import apdu.Packet;
import app.server.Validator;

final class RejectAllAuthenticator implements Validator {

	@Override
	public final int verify(Packet packet) {
		return -1;
	}
}

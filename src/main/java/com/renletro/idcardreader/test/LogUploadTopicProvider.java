package com.renletro.idcardreader.test;

import app.event.EventNameProvider;

final class LogUploadTopicProvider implements EventNameProvider {

	@Override
	public final String[] getEventNames() {
		// This is the only event name this provider supplies.
		return new String[] { "SID/LOGUPLOAD" };
	}
}

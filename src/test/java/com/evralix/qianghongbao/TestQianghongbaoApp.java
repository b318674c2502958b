package com.evralix.qianghongbao;

import server.StandInServer;

/**
 * The app as the tests and the start command run it (Robolectric takes Test + the manifest's application class):
 * the stand-in server is up before the app starts, as the backend is before a phone starts the app. It starts once
 * the test's Android environment is up, so that its TLS is Robolectric's (Conscrypt).
 */
public class TestQianghongbaoApp extends QianghongbaoApp {

	@Override
	public void onCreate() {
		// Started before super.onCreate(), so the server already answers the requests the app
		// makes while it starts.
		StandInServer.start();
		super.onCreate();
	}
}

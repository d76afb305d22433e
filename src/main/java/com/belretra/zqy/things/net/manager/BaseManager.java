/*
 * Holds one NetRequest that initParament clears and points at the fixed server and a command.
 */
package com.belretra.zqy.things.net.manager;

import com.belretra.zqy.things.net.NetRequest;

public class BaseManager {

	NetRequest request = new NetRequest();

	public void initParament(String command) {
		request.clear();
		request.setDomain("http://server.example/app");
		request.setApiMethod(command);
	}

}

/*
 * Callback a listener implements to be told when the server configuration has been updated.
 */
package com.evralix.qianghongbao.interf;

public interface IServerConfig {
	public void onConfigUpdate();
}

/*
 * Callback that reports one of three outcomes of a WX authentication attempt: success, failure or
 * cancel.
 */
package com.evralix.qianghongbao.interf;

public interface IWXAuthentication {
	public void onSuccess();
	public void onFailure();
	public void onCancel();
}

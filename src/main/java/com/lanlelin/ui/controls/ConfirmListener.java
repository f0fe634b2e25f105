/*
 * Receives a dialog's result: the code given at creation and whether the answer was positive.
 */
package com.lanlelin.ui.controls;

public interface ConfirmListener {
	public void OnConfirmResponse(int _innerCode,boolean _response);
}

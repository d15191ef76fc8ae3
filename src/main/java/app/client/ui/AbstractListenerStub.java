/*
 * Gives ValueCallback implementers empty onBegin and onFinish bodies to override.
 */
package app.client.ui;

import app.callbacks.ValueCallback;

public abstract class AbstractListenerStub implements ValueCallback {

	@Override
	public void onBegin() {
		
	}
	
	@Override
	public void onFinish() {

	}
}

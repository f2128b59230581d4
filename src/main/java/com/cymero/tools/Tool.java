/*
 * Records each rotation proposed by the orientation listener it extends and posts a message with
 * what 0 to the given handler, whose receiver can then read the value through getRotation.
 */
package com.cymero.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Tool extends WindowOrientationListener {
	
	private Context context;
	private Handler handler;
	private int rotation;
	public Tool(Context context, Handler handler) {
		super(context,handler);
		this.context = context;
		this.handler = handler;
	}
	
	public Tool(Context context, Handler handler, int sensorRate) {
		super(context, handler, sensorRate);
		this.context = context;
		this.handler = handler;
	}

	public int getRotation() {
		return rotation;
	}

	@Override
	public void onProposedRotationChanged(int rotation) {
		this.rotation = rotation;
		Message m = new Message();
		m.what = 0;
		// handler must not be null, or the first rotation event throws.
		handler.sendMessage(m);
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

}

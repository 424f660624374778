/*
 * Handler subclass that adds nothing; messages go to Handler's default.
 */
package com.example.wormim.base;

import android.os.Handler;
import android.os.Message;

/**
 * 父Handler
 * 
 */
public class BaseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}

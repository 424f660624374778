/*
 * Loops reading serialized objects from one socket and posting each to WormImService.mHandler
 * tagged Constant.MESSAGE_PARAM. The first exception ends the loop for good and asks WormImService
 * to reconnect, so this thread finishes and does not read again.
 */
package com.example.wormim.socket.net;

import android.os.Message;

import com.example.wormim.engine.Constant;
import com.example.wormim.service.WormImService;
import com.example.wormim.socket.ClientSocket;
import com.example.wormim.utils.Logs;

import java.io.ObjectInputStream;

/**
 * 接受消息的线程
 */
public class ReceiverMessageThread extends Thread {

	private ClientSocket mClientSocket;
	/**
	 * Cleared only in the catch; nothing else stops the loop.
	 */
	private boolean isContinue = true;

	public ReceiverMessageThread(ClientSocket mClientSocket) {
		this.mClientSocket = mClientSocket;
	}

	@Override
	public void run() {
		super.run();
		while (isContinue) {
			try {
				if (mClientSocket != null
						&& mClientSocket.getInputStream() != null) {
					// A new MessageInputStream is wrapped around the same input stream on every
					// pass, one per object read.
					ObjectInputStream mObjectInputStream = new MessageInputStream(
							mClientSocket.getInputStream());
					Message msg = new Message();
					// 读取对象数据
					msg.obj = mObjectInputStream.readObject();
					msg.what = Constant.MESSAGE_PARAM;
					// 将数据发送给UI线程
					WormImService.mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				Logs.i(e.toString());
				isContinue = false;
				WormImService.restartConnetcSocket();
			}
		}
	}

}

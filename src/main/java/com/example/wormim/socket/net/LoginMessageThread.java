/*
 * Reads one serialized object from the socket and posts it to WormImService.mHandler tagged
 * Constant.LOGIN_PARAM. LoginSendMessageThread schedules this thread right after writing the login
 * object, so the read waits for the server's reply.
 */
package com.example.wormim.socket.net;

import android.os.Message;

import com.example.wormim.engine.Constant;
import com.example.wormim.service.WormImService;
import com.example.wormim.socket.ClientSocket;
import com.example.wormim.utils.Logs;

import java.io.ObjectInputStream;

public class LoginMessageThread extends Thread{

	private ClientSocket mClientSocket;

	public LoginMessageThread(ClientSocket mClientSocket) {
		this.mClientSocket = mClientSocket;
	}

	@Override
	public void run() {
		super.run();
		try {
			// 获取由Socket对象所表示的端点接收到的数据
			if (mClientSocket == null||mClientSocket.getInputStream()==null) {
				// Without a socket the thread ends quietly and posts nothing.
				return;
			}
			ObjectInputStream mObjectInputStream = new MessageInputStream(
					mClientSocket.getInputStream());
			Message msg = new Message();
			// 读取对象数据
			msg.obj = mObjectInputStream.readObject();
			msg.what = Constant.LOGIN_PARAM;
			// 将数据发送给UI线程
			WormImService.mHandler.sendMessage(msg);
		} catch (Exception e) {
			Logs.i(e.toString());
		}
	}

}

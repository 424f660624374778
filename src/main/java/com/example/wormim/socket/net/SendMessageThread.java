package com.example.wormim.socket.net;

import com.example.wormim.service.WormImService;
import com.example.wormim.socket.ClientSocket;
import com.example.wormim.utils.Logs;

import java.io.ObjectOutputStream;

public class SendMessageThread  {

	

		public void sendMessageObject(ClientSocket mClientSocket,Object mSendObj) {
			try {
				// 获取由Socket对象所表示的端点发送端点发送数据
				ObjectOutputStream mObjectOutputStream = new ObjectOutputStream(
						mClientSocket.getOutputStream());
				// 将对象数据写入流中
				mObjectOutputStream.writeObject(mSendObj);
				// Flush输出流
				mObjectOutputStream.flush();
			} catch (Exception e) {
				Logs.i(e.toString());
				// Kept like an object that finds no connection, and sent after the next login.
				WormImService.mPendingList.add(mSendObj);
				WormImService.restartConnetcSocket();
			}
		}
}

/*
 * Thread that opens the TCP connection to HttpConstant.SOCKET_HOST and SOCKET_PORT, publishes the
 * socket as WormImService.mClientSocket and then sends the login object given at construction.
 */
package com.example.wormim.socket.net;

import com.example.wormim.engine.HttpConstant;
import com.example.wormim.service.WormImService;
import com.example.wormim.socket.ClientSocket;
import com.example.wormim.utils.Logs;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class NetConnect extends Thread{
	public ClientSocket mSocket;
	public Object obj;
	
	public NetConnect(Object obj) {
		this.obj = obj;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			// 创建用于连接TCP的Socket对象 根据指定的IP和端口号
			SocketAddress mSocketAddress = new InetSocketAddress(
					HttpConstant.SOCKET_HOST, HttpConstant.SOCKET_PORT);
			mSocket = new ClientSocket();
			// Waits at most 20000 ms; a timeout, a refusal or any exception thrown by the later
			// steps lands in the catch, which asks WormImService to reconnect.
			mSocket.connect(mSocketAddress, 20000);
			WormImService.mClientSocket = mSocket;
			WormImService.sendLoginObject(obj);
			Logs.i("socket连接成功");
		} catch (Exception e) {
			WormImService.restartConnetcSocket();
		}
	}
}

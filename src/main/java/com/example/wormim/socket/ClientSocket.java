/*
 * A Socket subclass whose constructor, isConnected and connect only pass through to Socket, so it
 * behaves like a plain Socket.
 */
package com.example.wormim.socket;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class ClientSocket  extends Socket{
	
	public ClientSocket(){
		super();
    };
    
    @Override
	public boolean isConnected() {
		return super.isConnected();
	}
    
    @Override
	public void connect(SocketAddress remoteAddr, int timeout)
			throws IOException {
		super.connect(remoteAddr, timeout);
	}

}

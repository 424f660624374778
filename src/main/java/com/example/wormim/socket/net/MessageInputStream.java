package com.example.wormim.socket.net;

import com.drateza.app.bo.AIMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads one object from the IM socket. The server sends only AIMessage, whose voice or picture is a
 * byte[], so any other class in the stream is refused before it is loaded.
 */
public class MessageInputStream extends ObjectInputStream {

	public MessageInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!desc.getName().equals(AIMessage.class.getName())
				&& !desc.getName().equals(byte[].class.getName())) {
			throw new InvalidClassException(desc.getName(), "not a socket message");
		}
		return super.resolveClass(desc);
	}
}

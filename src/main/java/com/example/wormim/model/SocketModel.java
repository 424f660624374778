/*
 * Bean for an offline message as delivered in JSON. Unlike the local message bean, it carries the
 * media payload as byte[] and the sender's nickname under senderNick.
 */
package com.example.wormim.model;

/**
 * 离线消息：AIMessage 的 JSON 形式
 */
public class SocketModel {
	private String sender;
	private String receiver;
	private String type;
	private String content;
	/**
	 * Raw voice or picture bytes. The getter returns this same array, so changes made through it
	 * alter this object's data.
	 */
	private byte[] bytes;
	private String senderNick;
	/**
	 * Send time is kept as text, with no parsing.
	 */
	private String sendTime;

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getSenderNick() {
		return senderNick;
	}

	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
}

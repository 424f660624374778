/*
 * Carries one instant message as a plain serializable bean: a type code, the sender and receiver
 * accounts, the text, the sender nickname, the send time and optional media bytes. It does no
 * checking, so any field may stay at its default of zero or null until a setter fills it.
 */
package com.drateza.app.bo;

import java.io.Serializable;

/**
 * 即时消息：客户端与服务器之间通过 socket 序列化传输
 */
public class AIMessage implements Serializable {

	/**
	 * Fixed so that both ends of the socket read each other's objects.
	 */
	private static final long serialVersionUID = 1L;

	/** 消息类型，见 com.drateza.app.common.AIMessageType */
	private long type;
	/**
	 * Accounts of the two sides, kept as long values; zero until set.
	 */
	private long sender;
	private long receiver;
	private String content;
	private String senderNick;
	/** yyyyMMddHHmmss */
	private String sendTime;
	/** 语音或图片 */
	private byte[] bytes;

	public long getType() {
		return type;
	}
	public void setType(long type) {
		this.type = type;
	}
	public long getSender() {
		return sender;
	}
	public void setSender(long sender) {
		this.sender = sender;
	}
	public long getReceiver() {
		return receiver;
	}
	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public byte[] getBytes() {
		return bytes;
	}
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}

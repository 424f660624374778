/*
 * Row bean for a locally saved chat message. Every field is a String, flags and kinds included, so
 * code that tests a flag or a kind has to compare strings, not numbers or booleans.
 */
package com.example.wormim.model;

/**
 * 本地保存的聊天消息（DbUtils 的表）：localType 1/3/5 是发出的文字、语音、图片，2/4/6 是收到的
 */
public class SendMessageModel {
	/**
	 * Row identifier as a String. The bean itself never generates or checks it.
	 */
	private String id;
	private String sender;
	private String receiver;
	private String type;
	/**
	 * Kept apart from type because it also records direction, so sent and received messages of the
	 * same kind carry different values.
	 */
	private String localType;
	private String content;
	private String sendTime;
	private String nickName;
	private String mobile;
	/**
	 * Voice and picture payloads are held as text, not byte[], so binary data must be encoded into
	 * a String before it is stored here.
	 */
	private String voiceData;
	private String pictureData;
	/**
	 * A picture URL kept beside pictureData, so a picture message may carry its data, a link, or
	 * both.
	 */
	private String picUrl;
	/**
	 * Read and recent flags are Strings. Whatever value the caller chooses is stored as is, and
	 * null means the flag was never set.
	 */
	private String isRead;
	private String isRecent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getLocalType() {
		return localType;
	}

	public void setLocalType(String localType) {
		this.localType = localType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVoiceData() {
		return voiceData;
	}

	public void setVoiceData(String voiceData) {
		this.voiceData = voiceData;
	}

	public String getPictureData() {
		return pictureData;
	}

	public void setPictureData(String pictureData) {
		this.pictureData = pictureData;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsRecent() {
		return isRecent;
	}

	public void setIsRecent(String isRecent) {
		this.isRecent = isRecent;
	}
}

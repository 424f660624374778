/*
 * JPA entity for one row of the hc_friendship table, holding a record id, a sending and a
 * receiving account id, a numeric flag and a creation value kept as text, each read and written
 * only through a plain getter and setter.
 */
package com.drateza.app.bo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * hc_friendship
 */
@Entity
@Table(name = "hc_friendship")
public class UserFriends implements Serializable {

	/**
	 * Keeps the serialized form stable, so changing this value breaks deserialization of instances
	 * written before the change.
	 */
	private static final long serialVersionUID = -637125471939769433L;
	
	/**
	 * No generation strategy is declared, so setId must be called before persisting; an id left
	 * unset stays 0.
	 */
	@Id
	private long id;
	private long sendAccountId;
	private long receiveAccountId;
	private long flag;
	private String createOn;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getSendAccountId() {
		return sendAccountId;
	}
	public void setSendAccountId(long sendAccountId) {
		this.sendAccountId = sendAccountId;
	}
	public long getReceiveAccountId() {
		return receiveAccountId;
	}
	public void setReceiveAccountId(long receiveAccountId) {
		this.receiveAccountId = receiveAccountId;
	}
	public long getFlag() {
		return flag;
	}
	public void setFlag(long flag) {
		this.flag = flag;
	}
	public String getCreateOn() {
		return createOn;
	}
	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}
	
}

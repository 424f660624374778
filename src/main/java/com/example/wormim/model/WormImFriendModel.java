/*
 * Serializable bean for a topic post: the author's nick and head picture, title, content, pictures
 * and time, plus replay and forward values, all as Strings.
 */
package com.example.wormim.model;

import java.io.Serializable;

/**
 * 话题
 */
public class WormImFriendModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nick;
	private String headpic;
	private String title;
	private String content;
	/**
	 * A single String however many pictures a post has, and the bean does no splitting.
	 */
	private String pics;
	/**
	 * Time is text, not a number, so sorting by it compares strings. That matches time order only
	 * if every value uses one fixed-width format.
	 */
	private String add_time;
	/**
	 * replay and forward are Strings as well, so any arithmetic on them needs parsing first.
	 */
	private String replay;
	private String forward;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getReplay() {
		return replay;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}
}

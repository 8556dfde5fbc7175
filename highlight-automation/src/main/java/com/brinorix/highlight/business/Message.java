/*
 * Carries one message: its text, the sending user, a send date, and the kind and id of the object
 * it targets.
 */
package com.brinorix.highlight.business;

public class Message {

	/**
	 * Both ids start at -1 until set. Each instance gets its own new BusinessDate as its send
	 * date, while user and target type start as null.
	 */
	private long id = -1;
	private BusinessDate sendDate = new BusinessDate();
	private User user = null;
	private String message = "";
	private MessageObjectType targetObjectType = null;
	private long objectId = -1;

	public Message() {
		super();
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setSendDate(BusinessDate sendDate) {
		this.sendDate = sendDate;
	}

	public BusinessDate getSendDate() {
		return sendDate;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setTargetObjectType(MessageObjectType targetObjectType) {
		this.targetObjectType = targetObjectType;
	}

	public MessageObjectType getTargetObjectType() {
		return targetObjectType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}


	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}


	public long getObjectId() {
		return objectId;
	}
}

/*
 * Serializable holder for one message thread: ids for the thread, its sender, its receiver and a
 * user, the two names, a time and the int flag neu. Fields are set through the constructor or
 * setters and read back unchanged.
 */
package backyard.de.Entities;

import java.io.Serializable;

public class nachrichten_parent implements Serializable{
	/**
	 * Kept fixed, so instances serialized earlier still load after fields are added or removed;
	 * changing a field's type would still break loading them.
	 */
	private static final long serialVersionUID = 1L;
	int IdNachrichten_parent,IdTable,IdSender,IdReceiver,neu,IdUser;
	double time;
	String SenderName,ReceiverName;

	/**
	 * IdTable is not among the parameters, so it stays 0 unless setIdTable is called.
	 */
	public nachrichten_parent(int IdNachrichten_parent,int IdSender, int IdReceiver, String SenderName, 
			String ReceiverName, int IdUser, double time, int neu){
		this.IdNachrichten_parent = IdNachrichten_parent;
		this.IdSender = IdSender;
		this.IdReceiver = IdReceiver;
		this.SenderName = SenderName;
		this.ReceiverName = ReceiverName;
		this.time = time;
		this.neu = neu;
		this.IdUser = IdUser;
	}

	/**
	 * Leaves every field at its default until the setters fill it.
	 */
	public nachrichten_parent(){}

	public void setIdNachrichten_parent(int IdNachrichten_parent) {
		this.IdNachrichten_parent = IdNachrichten_parent;
	}
	public void setIdTable(int IdTable) {
		this.IdTable = IdTable;
	}
	public void setIdUser(int IdUser) {
		this.IdUser = IdUser;
	}
	public void setIdSender(int IdSender) {
		this.IdSender = IdSender;
	}
	public void setSenderName(String SenderName) {
		this.SenderName = SenderName;
	}
	public void setReceiverName(String ReceiverName) {
		this.ReceiverName = ReceiverName;
	}	
	public void setIdReceiver(int IdReceiver) {
		this.IdReceiver = IdReceiver;
	}
	public void setTime(double time) {
		this.time = time;
	}
	public void setNeu(int neu) {
		this.neu = neu;
	}
	
	public int getIdTable() {
		return this.IdTable;
	}
	public int getNeu() {
		return this.neu;
	}
	public int getIdUser() {
		return this.IdUser;
	}
	public int getIdNachrichten_parent() {
		return this.IdNachrichten_parent;
	}
	public int getIdSender() {
		return this.IdSender;
	}
	public String getSenderName() {
		return this.SenderName;
	}
	public String getReceiverName() {
		return this.ReceiverName;
	}
	public int getIdReceiver() {
		return this.IdReceiver;
	}
	public double getTime() {
		return this.time;
	}

}

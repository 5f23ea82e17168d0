/*
 * Plain holder for a single message: numeric ids for itself, its parent, its sender and its
 * receiver, the two names, the text, three int flags and a double time. Values are put in through
 * the full constructor or through setters on an empty instance and read back through getters;
 * nothing is checked or derived.
 */
package backyard.de.Entities;

public class nachrichten{
	int IdNachrichten,IdNachrichten_parent,IdSender,IdReceiver,gelesen,gesendet,aes;
	String message,SenderName,ReceiverName;
	double time;

	/**
	 * The parameter order differs from the field declarations: aes comes right after the two user
	 * ids, the names come before message, and time is last.
	 */
	public nachrichten(int IdNachrichten,int IdNachrichten_parent,
			int IdSender, int IdReceiver,int aes,String SenderName, String ReceiverName, 
			String message, int gelesen,int gesendet, double time){
		this.IdNachrichten_parent = IdNachrichten_parent;
		this.IdNachrichten = IdNachrichten;
		this.aes = aes;
		this.message = message;
		this.IdSender = IdSender;
		this.IdReceiver = IdReceiver;
		this.SenderName = SenderName;
		this.ReceiverName = ReceiverName;
		this.time = time;
		this.gelesen = gelesen;
		this.gesendet = gesendet;
	}

	/**
	 * Every field stays at its default (0, 0.0 or null) until a setter is called.
	 */
	public nachrichten(){}

	public void setIdNachrichten(int IdNachrichten) {
		this.IdNachrichten = IdNachrichten;
	}
	public void setAes(int aes){
		this.aes = aes;
	}
	public void setIdNachrichten_parent(int IdNachrichten_parent) {
		this.IdNachrichten_parent = IdNachrichten_parent;
	}
	public void setIdSender(int IdSender) {
		this.IdSender = IdSender;
	}
	/**
	 * The parameter is named neu but stores the gelesen field.
	 */
	public void setGelesen(int neu) {
		this.gelesen = neu;
	}
	public void setGesendet(int gesendet) {
		this.gesendet = gesendet;
	}	
	public void setMessage(String message) {
		this.message = message;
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

	public int getAes(){
		return this.aes;
	}
	public int getIdNachrichten() {
		return this.IdNachrichten;
	}
	public int getIdNachrichten_parent() {
		return this.IdNachrichten_parent;
	}
	public String getMessage() {
		return this.message;
	}
	public int getIdSender() {
		return this.IdSender;
	}
	public int getGesendet() {
		return this.gesendet;
	}
	public int getGelesen() {
		return this.gelesen;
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

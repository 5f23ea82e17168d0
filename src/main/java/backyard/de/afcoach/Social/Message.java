/*
 * Holds one chat row: display text, an own-message flag and a status flag, plus an optional
 * nachrichten record. Sender name, receiver name and time are read through that record and fall
 * back to "" and 0 when it is absent. Status messages are built without a record and are never
 * marked as the user's own.
 */
package backyard.de.afcoach.Social;

import backyard.de.Entities.nachrichten;

public class Message {
    /**
     * Can be null: the status constructor never sets it, and locally sent messages pass null.
     */
    nachrichten currentMessage;
    /**
     * For sent and synced messages this is the encrypted text; AwesomeAdapter decrypts it for
     * display.
     */
    String message;
    boolean isMine;
    boolean isStatusMessage;

    public Message(String message, boolean isMine,nachrichten currentMessageTmp) {
        currentMessage = currentMessageTmp;
        this.message = message;
        this.isMine = isMine;
        this.isStatusMessage = false;
    }

    public Message(boolean isStatusMessage, String message) {
        super();
        this.message = message;
        this.isMine = false;
        this.isStatusMessage = isStatusMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public boolean isStatusMessage() {
        return isStatusMessage;
    }

    public void setStatusMessage(boolean isStatusMessage) {
        this.isStatusMessage = isStatusMessage;
    }

    public String getSenderName(){
        if(currentMessage != null){
            return currentMessage.getSenderName();
        }
        return "";
    }
    public String getReceiverName(){
        if(currentMessage != null){
            return currentMessage.getReceiverName();
        }
        return "";
    }
    /**
     * 0 doubles as "no timestamp"; the adapter leaves the date blank in that case.
     */
    public double getTime(){
        if(currentMessage != null){
            return currentMessage.getTime();
        }
        return 0;
    }
}

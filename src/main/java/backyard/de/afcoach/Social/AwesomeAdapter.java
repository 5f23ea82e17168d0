/*
 * Renders Message objects as chat rows showing text, sender name and date. Rows are recycled
 * through a ViewHolder kept as the view's tag, and the text is decrypted on every bind. The colour
 * and the name field depend on whether the row is a status message, one of the user's own, or one
 * from someone else. The list passed in is read directly, so a caller that changes it and calls
 * notifyDataSetChanged() changes what is shown.
 */
package backyard.de.afcoach.Social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.AESCrypt;
import backyard.de.afcoach.R;

import java.util.ArrayList;

public class AwesomeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept as given, so additions by MessageActivity appear here after a
     * refresh.
     */
    private ArrayList<Message> mMessages;

    public AwesomeAdapter(Context context, ArrayList<Message> messages) {
        mContext = context;
        mMessages = messages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows carry no stable identity.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = (Message) this.getItem(position);
        ViewHolder holder;

        //If holder not exist then locate all view from UI file.
        if (convertView == null) {
            //inflate UI from XML file
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_row, parent, false);
            //get all UI view
            holder = new ViewHolder();

            holder.message = (TextView) convertView.findViewById(R.id.message_text);
            holder.username = (TextView) convertView.findViewById(R.id.message_user);
            holder.dateTxt = (TextView) convertView.findViewById(R.id.message_date);
            //set tag for holder
            convertView.setTag(holder);
        } else {
            //if holder created, get tag from view
            holder = (ViewHolder) convertView.getTag();
        }

        // Starts empty, so a row whose text fails to decrypt shows nothing rather than the stored
        // text.
        String displayMessage = "";
        AESCrypt crypt = new AESCrypt();
        String s = message.getMessage().trim();
        try {
            displayMessage = crypt.decryptMessage(s);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A time of 0 means the Message has no backing record; the date is cleared explicitly
        // because a recycled row may still show an older date.
        if (message.getTime() != 0){
            String dateString = Utilities.sharedInstance().getDateString(message.getTime());
            holder.dateTxt.setText(dateString);
        }else{
            holder.dateTxt.setText("");
        }

        holder.message.setText(displayMessage);


        // Status is checked first, then ownership; only rows from others show a name, and each
        // colour is set every time because rows are reused.
        if(message.isStatusMessage()){
            holder.message.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            holder.username.setText("");
        }else if(message.isMine()){
            //If message is mine
            holder.message.setTextColor(mContext.getResources().getColor(R.color.MAIN_CONTROL_COLOR));
            holder.username.setText("");
        }else{
            //If not mine then it is from sender
            if(message.getSenderName() != null ) {
                holder.username.setText(message.getSenderName());
            }else{
                holder.username.setText("");
            }
            holder.message.setTextColor(mContext.getResources().getColor(R.color.DARK_TEXT_COLOR));
        }


        return convertView;
    }

    private static class ViewHolder {
        TextView message;
        TextView username;
        TextView dateTxt;
    }
}

/*
 * Shows a list of users in a dialog and reports which row was tapped. newInstance stores the
 * title, the cancel label and the user maps in the fragment arguments. onCreateDialog reads them
 * back and builds an AlertDialog whose view is a RecyclerView fed by the inner adapter. Each row
 * shows a name and a photo. If a listener is set before binding, a tap passes the row index to it
 * and dismisses the dialog.
 */
package backyard.de.Utilities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SelectUserDialog extends DialogFragment {
    private static final String CHOICES_TITLE = "CHOICES_TITLE";
    private static final String CHOICES_CANCEL = "CHOICES_CANCEL";
    private static final String CHOICES_USERS = "CHOICES_USERS";

    /**
     * Receives the index of the tapped user within the list given to newInstance.
     */
    public interface OnChoiceDialogListener {
        void onChoiceSelected(int i);
    }

    /**
     * Kept only on this instance, not in the arguments. A fragment re-created by the system starts
     * without a listener, and rows bound then are not clickable.
     */
    private OnChoiceDialogListener onChoiceDialogListener;

    /**
     * The list is cast to Serializable for the Bundle. It has to be a serializable List such as
     * ArrayList, or the cast throws ClassCastException.
     */
    public static SelectUserDialog newInstance(String title, String cancel, List<HashMap<String,String>> users) {
        SelectUserDialog contentDialog = new SelectUserDialog();

        Bundle args = new Bundle();
        args.putString(CHOICES_TITLE, title);
        args.putString(CHOICES_CANCEL, cancel);
        args.putSerializable(CHOICES_USERS, (Serializable) users);
        contentDialog.setArguments(args);

        return contentDialog;
    }

    /**
     * Takes the title and cancel label from the Waehlen and Abbrechen string resources via
     * AFApplication.getContext().
     */
    public static SelectUserDialog newInstance(List<HashMap<String,String>> users) {
        SelectUserDialog contentDialog = new SelectUserDialog();

        Bundle args = new Bundle();
        args.putString(CHOICES_TITLE, AFApplication.getContext().getString(R.string.Waehlen));
        args.putString(CHOICES_CANCEL, AFApplication.getContext().getString(R.string.Abbrechen));
        args.putSerializable(CHOICES_USERS, (Serializable) users);
        contentDialog.setArguments(args);

        return contentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.MyAlertDialogStyle));

        // A vertical LinearLayout wraps the RecyclerView and serves as the dialog's custom view.
        RecyclerView recycler = new RecyclerView(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(recycler);

        dialog.setView(layout);

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setHasFixedSize(true);       // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView

        // Reads the list back from the arguments. Without newInstance, getArguments() returns null
        // here.
        UserListAdapter mAdapter = new UserListAdapter((List<HashMap<String,String>>)getArguments().getSerializable(CHOICES_USERS));

        recycler.setAdapter(mAdapter);

        dialog.setTitle(getArguments().getString(CHOICES_TITLE));

        // Cancel only dismisses the dialog, so the listener is never told that no user was chosen.
        dialog.setNegativeButton(getArguments().getString(CHOICES_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return dialog.create();
    }

    private class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<HashMap<String,String>> contents;
        /**
         * The only view type; getItemViewType returns it for every row.
         */
        static final int TYPE_PLAYER = 0;

        public UserListAdapter(List<HashMap<String,String>> values) {
            this.contents = values;
        }


        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the
            // inflated row.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(v) {
            };
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            View itemView = holder.itemView;
            TextView title = (TextView) itemView.findViewById(dmax.dialog.R.id.title);
            SmartImageView smartImage = itemView.findViewById(R.id.thumbnail);

            // The listener is checked at bind time, so rows bound before it is set get no click
            // handler.
            if (onChoiceDialogListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index was captured when the row was bound, and it points into the
                        // list from newInstance.
                        onChoiceDialogListener.onChoiceSelected(position);
                        dismiss();
                    }
                });
            }

            HashMap<String,String> user = contents.get(position);
            // Only a non-empty "foto" value leads to a network image. A missing or empty one gets
            // the bundled placeholder.
            if (user.get("foto") != null && !String.valueOf(user.get("foto")).isEmpty()) {
                String logoUrl = HttpClient.sharedInstance(getActivity()).logoUrlForSaisonImage(user.get("foto"));

                // On every bind with a photo, a new WebImageCache is created and emptied before
                // the image is requested.
                WebImageCache webImageCache = new WebImageCache(getActivity());
                webImageCache.clear();
                Bitmap placeholder = BitmapFactory.decodeResource(getActivity().getResources(),
                        R.drawable.placeholder2);
                // The placeholder is shown while setImageUrl loads the photo for that URL.
                smartImage.setImageBitmap(placeholder);
                smartImage.setImageUrl(logoUrl);
            }
            else {
                smartImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));
            }
            // The name is built by Utilities.getUserName from the whole user map.
            title.setText(Utilities.getUserName(user));
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_PLAYER;
        }
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onChoiceDialogListener) {
        this.onChoiceDialogListener = onChoiceDialogListener;
    }
}

/*
 * Shows either the club's exercises or the public ones as a list grouped under nine category
 * headers, and each header can be expanded or collapsed in place. Intent extras set the mode. In
 * public picker mode, public exercises load and headers turn yellow. In trainings picker mode, a
 * tapped exercise goes back to the caller as a result. Otherwise a tap opens the exercise's detail
 * screen. Each onResume calls loadData, whose callback passes the list to showData, which rebuilds
 * the shared mAdapterList in place and notifies the adapter.
 */
package backyard.de.afcoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.Entity;
import backyard.de.Entities.Exercise;
import backyard.de.Utilities.AccountManager;
import backyard.de.WebApi.HttpClient;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import java.util.ArrayList;
import java.util.List;

public class ExerciseActivity extends AFActivity {

    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    /**
     * The adapter holds this same list as its contents, and both showData and the expand toggle
     * change it in place. It must not be reassigned, or the adapter would keep showing the old
     * list.
     */
    private List<Item> mAdapterList = new ArrayList<Item>();
    /**
     * Kept so the dialog's button handlers can dismiss the dialog that show returned.
     */
    private AlertDialog myalertDialog = null;
    private Boolean mIsPublicPicker = false, mIsTrainingsPicker = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Only the presence of each extra counts; its value is never read.
        if(intent.hasExtra("publicPicker"))
            mIsPublicPicker = true;
        if(intent.hasExtra("trainingsPicker"))
            mIsTrainingsPicker = true;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager); // use a linear layout manager
        mRecyclerView.setHasFixedSize(true); // Changes in content do not change the layout size of the RecyclerView

        mAdapter = new ExerciseListAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from a detail or import
        // screen. Because showData rebuilds every item, it also returns all headers to collapsed.
        loadData();
    }//onResume

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // The add menu appears only for a trainer with club permissions in the plain list mode;
        // both picker modes get an empty menu.
        if(AccountManager.sharedInstance().isTrainer() && !mIsPublicPicker && !mIsTrainingsPicker &&
                !AccountManager.sharedInstance().hasNoClubPermissions()) {
            MenuInflater inflater = new MenuInflater(getApplication());
            inflater.inflate(R.menu.menu_new, menu);
        }
        return true;
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_new:
            {
                // Offers two ways to add an exercise. Import opens this same activity in public
                // picker mode; new opens the detail screen with no exercise extra.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ExerciseActivity.this, R.style.MyAlertDialogStyle));
                builder.setMessage(R.string.Auswahl)
                        .setPositiveButton(R.string.PublicImport, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                myalertDialog.dismiss();
                                Intent intent = new Intent(ExerciseActivity.this, ExerciseActivity.class);
                                intent.putExtra("publicPicker", "YES");
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        })
                        .setNegativeButton(R.string.Neu, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                myalertDialog.dismiss();
                                Intent intent = new Intent(ExerciseActivity.this, DetailedExterciseActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        });
                // show returns the dialog, which is stored so the button handlers above can
                // dismiss it.
                myalertDialog = builder.show();
                return true;
            }
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadData() {
        // Public picker mode loads public exercises; otherwise the current club's exercises load
        // by its id. Both callbacks act only in onGet, where they pass the list to showData.
        if (mIsPublicPicker) {
            Exercise.getPuplicEntitiesWithFinshedBlock(new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity object) {
                }
                @Override
                public void onInsertArr(List<Entity> objectArr) {
                }
                @Override
                public void onGet(List<Entity> allTrainingsBlocks) {
                    showData(allTrainingsBlocks);
                }
            });
        }
        else {
            Exercise.getEntities(AccountManager.sharedInstance().clubId(), new Entity.PublicEntityInterface() {
                @Override
                public void onInsert(Entity object) {
                }

                @Override
                public void onInsertArr(List<Entity> objectArr) {
                }

                @Override
                public void onGet(List<Entity> allTrainingsBlocks) {
                    showData(allTrainingsBlocks);
                }
            });
        }
    }

    /**
     * Rebuilds the list as nine headers in a fixed category order. A header's position in
     * categories is the category number that exercises are matched against, so the order of these
     * adds must match the stored category values.
     */
    public void showData(List<Entity> allTrainingsBlocks) {
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.ExerciseCategory_AngreifenVerteidigen));
        categories.add(getString(R.string.ExerciseCategory_Drippeln));
        categories.add(getString(R.string.ExerciseCategory_Spiel));
        categories.add(getString(R.string.ExerciseCategory_Grundlegendes));
        categories.add(getString(R.string.ExerciseCategory_Torhuter));
        categories.add(getString(R.string.ExerciseCategory_KopfballVolley));
        categories.add(getString(R.string.ExerciseCategory_Passen));
        categories.add(getString(R.string.ExerciseCategory_Schiessen));
        categories.add(getString(R.string.ExerciseCategory_Flanken));

        // Clearing in place keeps the adapter's reference to this list valid.
        mAdapterList.clear();

        Item header;

        // The 9 matches the number of categories added above. Each header gets a fresh
        // invisibleChildren list, so it starts collapsed and only the nine headers are visible
        // rows. For example, exercises with categories 2, 2 and 6 give header 2 two hidden
        // children and header 6 one.
        for(int i = 0; i < 9; i++) {
            header = new Item(ExerciseListAdapter.HEADER, categories.get(i));
            header.invisibleChildren = new ArrayList<Item>();
            // A null result still yields nine headers, each with an empty child list.
            if(allTrainingsBlocks != null) {

                for(int k = 0; k < allTrainingsBlocks.size(); k++) {
                    Exercise exercise = (Exercise) allTrainingsBlocks.get(k);
                    // An exercise whose category is outside 0 to 8 matches no header and is not
                    // shown.
                    if(exercise.getAttributeAsInterger(Exercise.getKey(Exercise.ExerciseAttributes.category)) == i)
                        header.invisibleChildren.add(new Item(ExerciseListAdapter.CHILD, exercise));
                }
            }

            mAdapterList.add(header);
        }

        // A full refresh, since every row was replaced.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Renders one flat list of interleaved header and child rows. The child rows below a header
     * belong to it until the next header.
     */
    public class ExerciseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These view type values are also stored in Item.type.
         */
        public static final int HEADER = 0;
        public static final int CHILD = 1;
        List<Item> contents;

        public ExerciseListAdapter(List<Item> contents){
            this.contents = contents;
        }

        @Override
        public int getItemViewType(int position) {
            return contents.get(position).type;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch(viewType){
                case HEADER: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                    return new ListHeaderViewHolder(itemView);
                }
                case CHILD: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_exercise, parent, false);
                    return new ExerciseChildCellViewHolder(itemView);
                }
            }
            // Reached only for a view type other than HEADER or CHILD.
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Item item = contents.get(position);
            switch(item.type){
                case HEADER: {
                    final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                    // Stores the bound item so the toggle can find the header's current position
                    // when clicked. That position shifts as other headers expand or collapse.
                    itemController.refferalItem = item;

                        // A non-null invisibleChildren means collapsed, so the title shows the
                        // hidden count, for example the category name followed by (3). An expanded
                        // header shows the name alone.
                        if (item.invisibleChildren != null) {
                            itemController.header_title.setText(item.text + " (" + Integer.toString(item.invisibleChildren.size()) + ")");
                        } else {
                            itemController.header_title.setText(item.text);
                        }

                        if(mIsPublicPicker) {
                            itemController.header_title.setTextColor(getResources().getColor(R.color.YELLOW_COLOR));
                        }
                        else {
                            itemController.header_title.setTextColor(getResources().getColor(R.color.MAIN_CONTROL_COLOR));
                        }
                        itemController.btn_expand_toggle.setVisibility(View.VISIBLE);

                        // Minus marks an expanded header, plus a collapsed one.
                        if(item.invisibleChildren == null) {
                            itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                        }
                        else {
                            itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                        }

                        // Taps on the card do nothing; only the toggle button changes expansion.
                        itemController.cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        // Collapsing moves the children out of the list into the header, expanding puts them back
                        itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                            // In expanded state, each CHILD row after the header moves into
                            // invisibleChildren until the next header or the end of the list, then
                            // the removed range is reported. For example, a header at 4 with three
                            // children removes positions 5 to 7 with count 3.
                            if(item.invisibleChildren == null){
                                item.invisibleChildren = new ArrayList<Item>();
                                int count = 0;
                                // indexOf finds the header by its Item object, because its
                                // position may have changed since binding.
                                int pos = contents.indexOf(itemController.refferalItem);
                                while (contents.size() > pos+1 && contents.get(pos+1).type == CHILD) {
                                    item.invisibleChildren.add(contents.remove(pos + 1));
                                    count++;
                                }
                                mAdapter.notifyItemRangeRemoved(pos + 1, count);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_plus);
                            } else {
                                // In collapsed state, the hidden children go back right after the
                                // header in their stored order, and the list is then set to null
                                // to mark expansion. index - pos - 1 is the number inserted: pos 4
                                // with three children ends at index 8, giving 3.
                                int pos = contents.indexOf(itemController.refferalItem);
                                int index = pos+1;
                                for(Item i : item.invisibleChildren){
                                    contents.add(index, i);
                                    index++;
                                }
                                mAdapter.notifyItemRangeInserted(pos + 1, index - pos - 1);
                                itemController.btn_expand_toggle.setImageResource(R.drawable.circle_minus);
                                item.invisibleChildren = null;
                            }
                        }});
                    break;
                }
                case CHILD: {
                    final ExerciseChildCellViewHolder cellController = (ExerciseChildCellViewHolder) holder;

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, not captured at bind time,
                            // because expanding or collapsing headers above shifts this row
                            // without rebinding it. NO_POSITION means the row is not currently in
                            // the adapter.
                            int current = holder.getAdapterPosition();
                            if (current == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // Trainings picker mode returns the tapped exercise to the caller with
                            // result code 100 and closes. The other modes open the detail screen,
                            // marked as public when picking public exercises.
                            if(mIsTrainingsPicker) {
                                Intent intent = new Intent(ExerciseActivity.this, DetailedExterciseActivity.class);
                                intent.putExtra("currentExercise", contents.get(current).exercise);
                                ExerciseActivity.this.setResult(100, intent);
                                finish();
                            }
                            else {
                                Intent intent = new Intent(ExerciseActivity.this, DetailedExterciseActivity.class);
                                intent.putExtra("currentExercise", contents.get(current).exercise);
                                if (mIsPublicPicker) {
                                    intent.putExtra("publicPicker", "YES");
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
                            }
                        }
                    });
                    cellController.bind(contents.get(position).exercise);
                    break;
                }
            }
        }
    }

    /**
     * One list row. A header uses text and invisibleChildren, and a child uses exercise. A
     * header's invisibleChildren is non-null while collapsed and null while expanded.
     */
    private static class Item{
        public int type;
        public String text;
        public Exercise exercise;
        public List<Item> invisibleChildren;

        public Item(){
        }

        public Item(int type, Exercise object){
            this.type = type;
            exercise = object;
        }

        public Item(int type, String text){
            this.type = type;
            this.text = text;
        }
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public CardView cardView;
        public ImageView btn_expand_toggle;
        /**
         * The item last bound to this holder, read by the toggle listener.
         */
        public Item refferalItem;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.header_title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Non-static so it can reach the activity's resources and context when binding.
     */
    private class ExerciseChildCellViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitleName;
        private TextView textTitlePerson;
        private TextView textTitleBall;
        private TextView textTitleTorwart;
        private SmartImageView thumbnail;

        public ExerciseChildCellViewHolder(View itemView) {
            super(itemView);
            textTitleBall = (TextView) itemView.findViewById(R.id.ball_text);
            textTitleName = (TextView) itemView.findViewById(R.id.title);
            textTitlePerson = (TextView) itemView.findViewById(R.id.person_text);
            textTitleTorwart = (TextView) itemView.findViewById(R.id.hand_text);
            thumbnail = (SmartImageView) itemView.findViewById(R.id.thumbnail);
        }

        public void bind(Exercise exercise) {
            textTitleName.setText(exercise.getAttribute(Exercise.ExerciseAttributes.name));
            textTitleBall.setText(exercise.getAttribute(Exercise.ExerciseAttributes.balls));
            textTitlePerson.setText(exercise.getAttribute(Exercise.ExerciseAttributes.spieler));
            textTitleTorwart.setText(exercise.getAttribute(Exercise.ExerciseAttributes.torwart));

            // A null or empty image value shows the placeholder without any network request.
            if(exercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url) == null ||
                    String.valueOf(exercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url)).isEmpty()) {
                thumbnail.setImageDrawable(getResources().getDrawable(R.drawable.placeholder1));
            }
            else {
                // The HTTP client turns the stored image value into a full URL.
                String logoUrl = HttpClient.sharedInstance(ExerciseActivity.this).logoUrlForSaisonImage(exercise.getAttribute(Exercise.ExerciseAttributes.drawimage_url));
                WebImageCache imageCache = new WebImageCache(ExerciseActivity.this);
                // Before loading each thumbnail the whole image cache is cleared and the
                // placeholder is set on the view, so the placeholder shows first and no
                // cached image is reused.
                imageCache.clear();
                Bitmap bitmapPlaceHolder = BitmapFactory.decodeResource(getResources(),
                        R.drawable.placeholder1);
                thumbnail.setImageBitmap(bitmapPlaceHolder);
                thumbnail.setImageUrl(logoUrl);
            }
        }
    }
}

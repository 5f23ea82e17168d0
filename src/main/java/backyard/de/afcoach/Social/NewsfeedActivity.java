/*
 * Shows the club newsfeed in a RecyclerView: a header row with share buttons, then entries fetched
 * in pages of fetchLimit, with a progress row while the next page loads. With a "currentFeed"
 * extra it shows only that entry. onResume resets paging and calls syncFeeds. A scroll near the
 * end calls onLoadMore, which adds a loading marker, advances the offset and fetches again.
 * showData rebuilds the adapter list from mNewsFeedList. The header buttons open
 * NewsfeedPhotoActivity, either directly or after the crop activity returns an image path through
 * AFApplication params.
 */
package backyard.de.afcoach.Social;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.DummyEntity;
import backyard.de.Entities.Entity;
import backyard.de.Entities.NewsfeedObj;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.AccountManager;
import backyard.de.Utilities.RoundedImageView;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.Holder.NewsfeedCellHolder;
import backyard.de.afcoach.R;

import com.loopj.android.image.WebImageCache;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedActivity extends AppCompatActivity implements
        AbsListView.OnScrollListener
{
    private RecyclerView mRecyclerView;
    private NewsfeedAdapter mAdapter;
    /**
     * The adapter's backing list, shared by reference. It holds a DummyEntity header first, then
     * NewsfeedObj entries, and a trailing null as the loading marker while a page loads. In
     * single-entry mode it holds only that entry.
     */
    private List<Entity> mAdapterList = new ArrayList<>();
    /**
     * Entries gathered across pages; cleared in onResume and again when the page at offset 0
     * arrives.
     */
    private List<NewsfeedObj> mNewsFeedList = new ArrayList<>();
    private NewsfeedObj mCurrentNewsfeed;

    /**
     * True only when the last page came back full; the scroll listener ignores scrolling while it
     * is false.
     */
    private boolean mLoadMoreEnable;
    /**
     * Offset of the page to request next, advanced by fetchLimit on each load-more.
     */
    private int mFetchOffset;

    /**
     * Page size: pages are requested at offsets 0, 4, 8 and so on.
     */
    static final int fetchLimit = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsfeed);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter constructor reads mRecyclerView's layout manager, so it must be created
        // after setLayoutManager.
        mAdapter = new NewsfeedAdapter(mAdapterList);
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();

        // With a given feed the activity shows only that post; infinite loading is never set up.
        if (intent.hasExtra("currentFeed"))
        {
            mCurrentNewsfeed = (NewsfeedObj)intent.getSerializableExtra("currentFeed");
        }
        else
        {
            //set load more listener for the RecyclerView adapter
            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Log.e("haint", "Load More");
                    // The scroll listener has already set isLoading, so setLoaded is needed here;
                    // otherwise no later scroll could trigger a load.
                    if (!AccountManager.sharedInstance().isOnline() || AccountManager.sharedInstance().clubId() == 0)
                    {
                        mAdapter.setLoaded();
                        return;
                    }
                    // A null element is neither a NewsfeedObj nor a DummyEntity, so
                    // getItemViewType shows it as the progress row; showData removes it.
                    mAdapterList.add(null);
                    mAdapter.notifyItemInserted(mAdapterList.size() - 1);

                    //Load more data for reyclerview
                    mFetchOffset += fetchLimit;
                    syncFeeds();
                }
            });
        }
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Back button
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Paging stays off until the first page answers, and offset 0 makes that callback clear
        // the list before filling it.
        mLoadMoreEnable = false;
        mFetchOffset = 0;
        mNewsFeedList.clear();

        syncFeeds();
    }

    private void syncFeeds()
    {
        // Nothing is fetched offline or without a club (clubId 0), so the list keeps its current
        // rows.
        if (!AccountManager.sharedInstance().isOnline() || AccountManager.sharedInstance().clubId() == 0)
        {
            return;
        }

        //Fetch list of newsfeed
        if (mCurrentNewsfeed == null)
        {
            // The offset is captured because mFetchOffset can change, through another load-more or
            // onResume, before this callback runs.
            final int fetchOffset = mFetchOffset;
            NewsfeedObj.getEntities(fetchLimit, mFetchOffset, new Entity.PublicEntityInterface()
            {
                @Override
                public void onInsert(Entity entity)
                {

                }

                @Override
                public void onInsertArr(List<Entity> entityList)
                {

                }

                @Override
                public void onGet(List<Entity> arr)
                {
                    // A null result leaves the entries unchanged, but showData still runs and
                    // removes any loading row.
                    if (arr != null)
                    {
                        // The first page replaces the list, so a second answer for it is not
                        // added twice.
                        if (fetchOffset == 0)
                        {
                            mNewsFeedList.clear();
                        }
                        // A full page means more may follow. Four results keep paging on; three
                        // turn it off for good until the next onResume.
                        mLoadMoreEnable = (arr.size() >= fetchLimit);

                        for (Entity entity : arr)
                        {
                            mNewsFeedList.add((NewsfeedObj)entity);
                        }
                    }

                    showData();
                }
            });
        }
        else
        {
            showData();
        }
    }

    /**
     * Rebuilds the adapter list. After a load-more it drops the trailing marker, rebuilds the
     * header and entries, and clears isLoading. Otherwise it shows either the single entry or the
     * header and entries.
     */
    private void showData()
    {
        if (!AccountManager.sharedInstance().isOnline() || AccountManager.sharedInstance().clubId() == 0)
        {
            return;
        }

        if (mAdapter.isLoading)
        {
            // Relies on the last element being the null marker that onLoadMore appended.
            int last = mAdapterList.size()-1;
            //remove loading item
            mAdapterList.remove(last);
            // Notify recycler view of the removed item.
            mAdapter.notifyItemRemoved(mAdapterList.size());

            // The list is then rebuilt in full, so notifyDataSetChanged covers every position.
            mAdapterList.clear();

            mAdapterList.add(new DummyEntity(null));
            mAdapterList.addAll(mNewsFeedList);

            mAdapter.notifyDataSetChanged();
            mAdapter.setLoaded();
        }
        else
        {
            //Show current
            if (mCurrentNewsfeed != null)
            {
                mAdapterList.clear();
                mAdapterList.add(mCurrentNewsfeed);

                mAdapter.notifyDataSetChanged();
            }
            else
            {
                mAdapterList.clear();
                mAdapterList.add(new DummyEntity(null));
                mAdapterList.addAll(mNewsFeedList);

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the crop library's request code is handled, and only RESULT_OK; a cancelled crop does
     * nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle Crop Image activity output
        if (requestCode == com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            final com.theartofdev.edmodo.cropper.CropImage.ActivityResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK)
            {
                handleCrop(result);
            }
        }
    }


    /**
     * The result comes back through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void beginCrop()
    {
        com.theartofdev.edmodo.cropper.CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * Passes the local path of the cropped file to NewsfeedPhotoActivity under "image". All
     * earlier activity params are removed first so no stale value is carried over.
     */
    public void handleCrop(com.theartofdev.edmodo.cropper.CropImage.ActivityResult result)
    {
        final Uri uri = result.getUri();

        if (uri.getPath() == null) return;

        final String path = uri.getPath();

        //Update new photo param to activity param
        AFApplication application = (AFApplication) getApplicationContext();
        application.removeAllActivityParams();
        application.setActivityParam1(path, "image");

        Intent intent = new Intent(this, NewsfeedPhotoActivity.class);
        NewsfeedActivity.this.startActivity(intent);

        this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
    }

    /**
     * Opens NewsfeedPhotoActivity with every activity param removed, so no image path is passed.
     */
    private void showInputDialog()
    {
        //Clean up all params
        ((AFApplication) getApplicationContext()).removeAllActivityParams();

        Intent intent = new Intent(this, NewsfeedPhotoActivity.class);
        this.startActivity(intent);

        this.overridePendingTransition(R.anim.modal_activity_open_enter, R.anim.modal_activity_open_exit);
    }

    /**
     * Chooses each row's view type from the class of its element and triggers paging from its own
     * scroll listener.
     */
    private class NewsfeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        static final int TYPE_NEWSFEED = 2;
        final int TYPE_LOADING = 1;
        static final int TYPE_NEWSFEED_HEADER = 3;

        List<Entity> contents;
        private int lastVisibleItem, totalItemCount;
        public boolean isLoading;
        /**
         * Number of rows left below the last visible one at which the next page is requested.
         */
        private int visibleThreshold = 5;
        private OnLoadMoreListener mOnLoadMoreListener;

        public NewsfeedAdapter(List<Entity> contents)
        {
            this.contents = contents;

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    if (mLoadMoreEnable == false) return;

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 9 rows (header and 8 entries) with last visible position 4 gives 9
                    // <= 9, so a load starts. isLoading blocks further triggers until setLoaded.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        isLoading = true;
                        if (mOnLoadMoreListener != null)
                        {
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position)
        {
            Object item = contents.get(position);

            if (item instanceof NewsfeedObj) return TYPE_NEWSFEED;
            if (item instanceof DummyEntity) return TYPE_NEWSFEED_HEADER;

            return TYPE_LOADING;
        }

        @Override
        public int getItemCount() {
            return contents.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // getItemViewType yields only the three types handled here.
            switch (viewType)
            {
            case TYPE_NEWSFEED: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newsfeed, parent, false);

                return new NewsfeedCellHolder(v);
            }
            case TYPE_NEWSFEED_HEADER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_newsfeed_header, parent, false);

                return new RecyclerView.ViewHolder(v) {
                };
            }
            case TYPE_LOADING:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_progress_bar, parent, false);

                return new RecyclerView.ViewHolder(v) {
                };
            }

            default:
                return null;

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            int type = getItemViewType(position);

            switch (type)
            {
                case TYPE_NEWSFEED:
                        // NewsfeedCellHolder fills the row from the entry.
                        NewsfeedObj newsfeedObj = (NewsfeedObj)contents.get(position);

                        ((NewsfeedCellHolder) holder).bind(newsfeedObj);
                break;
                case TYPE_NEWSFEED_HEADER:
                {
                        View convertView = holder.itemView;

                        // The click listeners are set again on every bind: text share opens the
                        // post screen, photo share starts cropping.
                        Button buttonText = (Button)convertView.findViewById(R.id.buttonShareText);
                        Button buttonFoto = (Button)convertView.findViewById(R.id.buttonShareFoto);
                        RoundedImageView userImageView = (RoundedImageView) convertView.findViewById(R.id.userImageView);


                        buttonText.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                showInputDialog();
                            }
                        });

                        buttonFoto.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                beginCrop();
                            }
                        });


                    if (!AccountManager.sharedInstance().getUserFotoUrl().isEmpty())
                    {
                        // The cache is cleared and the image view shows the placeholder before each
                        // bind, so the user image for this url is downloaded again.
                        WebImageCache pipe = new WebImageCache(NewsfeedActivity.this);
                        pipe.clear();

                        // The stored photo value is turned into a full URL by the HttpClient
                        // helper.
                        String imageUrl = HttpClient.sharedInstance(NewsfeedActivity.this).logoUrlForSaisonImage(AccountManager.sharedInstance().getUserFotoUrl());

                        userImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.placeholder2));
                        userImageView.setImageUrl(imageUrl);
                    }
                }
                break;
                case TYPE_LOADING:
                {
                    ProgressBar pb = (ProgressBar)holder.itemView.findViewById(R.id.progressBar1);
                    pb.setIndeterminate(true);
                }
                break;
            }
        }

        /**
         * Clears the flag so the scroll listener can request the next page.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    /**
     * Called by the adapter when scrolling reaches the threshold and paging is enabled.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * The AbsListView callbacks do nothing; scrolling is tracked by the listener registered in
     * NewsfeedAdapter.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Returns true without adding items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
}

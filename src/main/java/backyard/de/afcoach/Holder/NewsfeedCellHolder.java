/*
 * Fills one news feed row from a NewsfeedObj. It shows a relative or absolute timestamp, the
 * author name and avatar, a public marker and the comment count, plus an optional post image,
 * title and linkified text. The constructor looks up the child views once, and bind runs for each
 * item the row shows. So bind resets visibility, text and listeners rather than relying on what an
 * earlier item left behind. The comment button opens NewsFeedCommentActivity with the whole feed
 * object, and the image opens NewsFeedImageViewerActivity with the full-size image URL.
 */
package backyard.de.afcoach.Holder;

import android.content.Intent;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backyard.de.Entities.NewsfeedObj;
import backyard.de.Utilities.AFApplication;
import backyard.de.Utilities.RoundedImageView;
import backyard.de.Utilities.Utilities;
import backyard.de.WebApi.HttpClient;
import backyard.de.afcoach.R;
import backyard.de.afcoach.Social.NewsFeedCommentActivity;
import backyard.de.afcoach.Social.NewsFeedImageViewerActivity;

import com.loopj.android.image.SmartImageView;

public class NewsfeedCellHolder extends RecyclerView.ViewHolder {

  TextView userName;
  TextView subtitle;
  TextView headerPublic;
  TextView newsfeedCellTitle;
  TextView newsfeedCellText;
  TextView newsfeedCellBottomDetailedText;
  Button newsfeedCellBottomCommentButton;
  RoundedImageView userImageView;
  SmartImageView newsfeedImage;

  public NewsfeedCellHolder(View itemView) {
    super(itemView);
    userName = (TextView) itemView.findViewById(R.id.userName);
    subtitle = (TextView) itemView.findViewById(R.id.subtitle);
    headerPublic = (TextView) itemView.findViewById(R.id.headerPublic);
    newsfeedCellTitle = (TextView) itemView.findViewById(R.id.newsfeedCellTitle);
    newsfeedCellText = (TextView) itemView.findViewById(R.id.newsfeedCellText);
    newsfeedCellBottomDetailedText = (TextView) itemView.findViewById(R.id.newsfeedCellBottomDetailedText);
    newsfeedCellBottomCommentButton = (Button) itemView.findViewById(R.id.newsfeedCellBottomCommentButton);
    userImageView = (RoundedImageView) itemView.findViewById(R.id.userImageView);
    newsfeedImage = (SmartImageView) itemView.findViewById(R.id.newsfeedImage);
  }

  public void bind(final NewsfeedObj feed) {
    // Integer division of currentTimeMillis by 1000 gives whole seconds, so the subtraction below
    // yields an age in seconds, not minutes.
    double currentDate = System.currentTimeMillis() / 1000;
    double minutes = currentDate - Utilities.parseDouble(feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.time));
    String timeText = "";
    // An age under 3600 seconds is shown in minutes: 150 s becomes Math.round(2.5) = 3, giving the
    // forTime text followed by "3 min". Older items show the short date and time followed by the
    // Uhr string.
    if (minutes < 3600) {
      minutes = Math.round(minutes / 60);
      timeText = AFApplication.getInstance().getCurrentActivity().getText(R.string.forTime) + " " + (int) minutes + " min";
    } else {
      String date = Utilities.sharedInstance().getDateStringShort(Utilities.parseDouble(feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.time)));
      String time = Utilities.sharedInstance().getTimeStringShort(Utilities.parseDouble(feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.time)));
      timeText = date + ", " + time + " " + AFApplication.getInstance().getCurrentActivity().getText(R.string.Uhr);
    }

    subtitle.setText(timeText);
    String fn = Utilities.getUserName(feed.getmEntityMap());
    userName.setText(fn);

    int publicInt = Utilities.parseInt(feed.getAttributeByKey3("public"));
    if (publicInt == 1) {
      headerPublic.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the marker's space in the header, so the header layout is
      // the same for public and non-public rows.
      headerPublic.setVisibility(View.INVISIBLE);
    }

    String countCommentsText = feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.count_comments) + " " + AFApplication.getInstance().getCurrentActivity().getText(R.string.Comments);
    newsfeedCellBottomDetailedText.setText(countCommentsText);
    // The listener is replaced on each bind and captures this call's feed, so a recycled row opens
    // comments for the item it currently shows.
    newsfeedCellBottomCommentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent commentIntent = new Intent(AFApplication.getInstance().getCurrentActivity(), NewsFeedCommentActivity.class);
        commentIntent.putExtra("currentFeed", feed);
        AFApplication.getInstance().getCurrentActivity().startActivity(commentIntent);
      }
    });

    // The lowercase foto attribute feeds the round userImageView, while the capitalised Foto
    // attribute drives the post image below.
    String imageName = feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.foto);
    String imageUrl = HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).logoUrlForSaisonImage(imageName);
    userImageView.setImageUrl(imageUrl);
    if (!feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Foto).isEmpty()) {
      newsfeedImage.setVisibility(View.VISIBLE);
      // The row loads the "_thumb" variant, while the click handler builds its URL from the bare
      // name for the viewer.
      String imageName2 = feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Foto) + "_thumb";
      String imageUrl2 = HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).logoUrlForNewsFeedImage(imageName2);
      // Clearing the bitmap first keeps a recycled row from showing the previous item's picture
      // while the new URL loads.
      newsfeedImage.setImageBitmap(null);
      newsfeedImage.setImageUrl(imageUrl2);

      newsfeedImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent imageViewerIntent = new Intent(AFApplication.getInstance().getCurrentActivity(), NewsFeedImageViewerActivity.class);
          String imageName = feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Foto);
          String imageUrl = HttpClient.sharedInstance(AFApplication.getInstance().getCurrentActivity()).logoUrlForNewsFeedImage(imageName);
          imageViewerIntent.putExtra("imageUrl", imageUrl);
          AFApplication.getInstance().getCurrentActivity().startActivity(imageViewerIntent);
        }
      });

    } else {
      newsfeedImage.setVisibility(View.GONE);
    }

    if (!feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Title).isEmpty()) {
      newsfeedCellTitle.setVisibility(View.VISIBLE);
      newsfeedCellTitle.setText(feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Title));
    } else {
      newsfeedCellTitle.setVisibility(View.GONE);
    }

    if (!feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Text).isEmpty()) {
      newsfeedCellText.setVisibility(View.VISIBLE);
      // The auto-link mask takes effect when text is set, so it must come before setText for links
      // in the post to become clickable.
      newsfeedCellText.setAutoLinkMask(Linkify.ALL);
      newsfeedCellText.setLinksClickable(true);
      newsfeedCellText.setText(feed.getAttribute(NewsfeedObj.NewsfeedObjAttributes.Text));
    } else {
      newsfeedCellText.setVisibility(View.GONE);
    }
  }

}

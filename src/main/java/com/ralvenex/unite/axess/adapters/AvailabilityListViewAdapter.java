/*
 * Renders availability list rows from a list of ListItem objects, each showing a title, a status
 * icon and state indicators derived from the item's view-status bit flags. A row is inflated once
 * and then recycled through an ItemViewHolder kept in its tag, so getView sets every indicator on
 * each call to clear what a previous item left behind. getCount, getItem and getView all read the
 * same list passed to the constructor, and a null list is treated as empty.
 */
package com.ralvenex.unite.axess.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.axess.adapters.listitems.ListItem;

import java.util.List;

public class AvailabilityListViewAdapter extends ArrayAdapter<ListItem> {
  private static final float DISABLED_ALPHA = 0.5f;
  private final List<ListItem> mAvailabilityListItems;
  private final LayoutInflater mLayoutInflater;
  private final Handler mUiHandler = new Handler();

  public AvailabilityListViewAdapter(final Context aContext, final List<ListItem> aAvailabilityListItems) {
    super(aContext, R.layout.view_availability_list_item, aAvailabilityListItems);
    mAvailabilityListItems = aAvailabilityListItems;
    // The inflater is fetched once from the adapter's context and reused for every new row.
    mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    return mAvailabilityListItems == null ? 0 : mAvailabilityListItems.size();
  }

  @Override
  public ListItem getItem(final int aPosition) {
    if (mAvailabilityListItems == null) {
      return null;
    } else {
      // Out-of-range positions return null instead of throwing.
      if ((aPosition >= 0) && (aPosition < mAvailabilityListItems.size())) {
        return mAvailabilityListItems.get(aPosition);
      }
    }
    return null;
  }

  @Override
  public View getView(final int aPosition, final View aConvertView, final ViewGroup aParent) {

    View lAvailabilityListItemView = aConvertView;
    ItemViewHolder lAvailabilityListItemViewHolder;

    if (mAvailabilityListItems == null) {
      // With no list there is nothing to render; getCount reports 0 in that case.
      return null;
    }

    if (aConvertView == null) {
      //create the holder object
      lAvailabilityListItemView = mLayoutInflater.inflate(R.layout.view_availability_list_item, aParent, false);
      lAvailabilityListItemViewHolder = new ItemViewHolder();
      lAvailabilityListItemViewHolder.mTextView = (TextView) lAvailabilityListItemView.findViewById(R.id.text_view);
      lAvailabilityListItemViewHolder.mFailedTextView = (TextView) lAvailabilityListItemView.findViewById(R.id.failed_text_view);
      lAvailabilityListItemViewHolder.mStatusImageView = (ImageView) lAvailabilityListItemView.findViewById(R.id.status_image_view);
      lAvailabilityListItemViewHolder.mCheckMarkImageView = (ImageView) lAvailabilityListItemView.findViewById(R.id.check_mark_image_view);
      lAvailabilityListItemViewHolder.mProgressImageView = (ImageView) lAvailabilityListItemView.findViewById(R.id.progress_indicator);
      
      // The progress indicator's background is cast to AnimationDrawable and started only when the
      // row is first created; recycled rows keep the animation already running.
      final AnimationDrawable lAvailabilityMessageBackgroundAnimationDrawable = (AnimationDrawable) lAvailabilityListItemViewHolder.mProgressImageView.getBackground();
      if (lAvailabilityMessageBackgroundAnimationDrawable != null) {
        lAvailabilityMessageBackgroundAnimationDrawable.start();
      }

      // Storing the holder as the tag lets recycled views skip the findViewById lookups.
      lAvailabilityListItemView.setTag(lAvailabilityListItemViewHolder);
      
    } else {
      //re-use the holder
      lAvailabilityListItemViewHolder = (ItemViewHolder) aConvertView.getTag();
    }

    // Unlike getItem, this indexes the list directly, relying on the position being within
    // getCount.
    final ListItem lAvailabilityListItem = mAvailabilityListItems.get(aPosition);
    lAvailabilityListItemViewHolder.mTextView.setText(lAvailabilityListItem.getTitleResId());

    // view status bit flags: 1 = in progress, 2 = failed, 4 = ready
    boolean lIsFailed = (lAvailabilityListItem.getViewStatus() & 2) == 2;
    boolean lIsReady = (lAvailabilityListItem.getViewStatus() & 4) == 4;
    // The flags can combine: a status of 5 (1 | 4) sets both ready and progressing, while 2 alone
    // only shows the failed text.
    boolean lIsProgressing = (lAvailabilityListItem.getViewStatus() & 1) == 1;

    lAvailabilityListItemViewHolder.mStatusImageView.setImageResource(lAvailabilityListItem.getStatusIconResId());
    lAvailabilityListItemViewHolder.mFailedTextView.setVisibility(lIsFailed ? View.VISIBLE : View.GONE);

    // When both ready and progressing are set, the check mark and the progress image are shown
    // together.
    if (lIsReady || lIsProgressing) {
      lAvailabilityListItemViewHolder.mCheckMarkImageView.setVisibility(lIsReady ? View.VISIBLE : View.GONE);
      lAvailabilityListItemViewHolder.mProgressImageView.setVisibility(lIsProgressing ? View.VISIBLE : View.GONE);
    } else {
      // With neither flag set, the check mark is INVISIBLE rather than GONE, so it still holds its
      // space in the layout, while the progress image collapses.
      lAvailabilityListItemViewHolder.mCheckMarkImageView.setVisibility(View.INVISIBLE);
      lAvailabilityListItemViewHolder.mProgressImageView.setVisibility(View.GONE);
    }

    // Alpha is set in both branches because a recycled view may still carry the dimmed value from
    // a disabled item.
    if (lAvailabilityListItem.isDisabled()) {
      lAvailabilityListItemViewHolder.mTextView.setAlpha(DISABLED_ALPHA);
      lAvailabilityListItemViewHolder.mStatusImageView.setAlpha(DISABLED_ALPHA);
    } else {
      lAvailabilityListItemViewHolder.mTextView.setAlpha(1.0f);
      lAvailabilityListItemViewHolder.mStatusImageView.setAlpha(1.0f);
    }

    return lAvailabilityListItemView;
  }

  /**
   * Static holder class for items in ListView
   */
  private static class ItemViewHolder {
    private TextView mTextView;
    private TextView mFailedTextView;
    private ImageView mStatusImageView;
    private ImageView mCheckMarkImageView;
    private ImageView mProgressImageView;
  }
}

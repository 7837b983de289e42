/*
 * Builds the card shown in an overlay for a problem notification, choosing its title, short and
 * long texts, colours and icon from the notification's problem-type bit mask. The constructor
 * inflates the layout and caches the child views, then fills them through setData, which can be
 * called again to redraw the same view for another notification. A collapsible extra section holds
 * the long text, and onOverlayClick toggles it. The toggle's result is written back to the
 * notification, so a later setData restores the same expanded or collapsed state.
 */
package com.ralvenex.messagingview.overlay;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.messagingview.NbNotification;
import com.ralvenex.messagingview.ProblemNbNotification;
import com.ralvenex.messagingview.utils.UiUtils;
import com.ralvenex.messagingviewlib.R;

public class OverlayProblemView extends FrameLayout implements OverlayItem
{
   /**
    * Fixed pixel amounts, not scaled by screen density: 306 is the width at which the long text is
    * measured, and 40 is added to the measured height to size the extra section.
    */
   private static final int NOTIFICATION_BAR_HEIGHT_SHADE_HEIGHT_PX = 40;
   private static final int NOTIFICATION_BAR_WIDTH_MINUS_SHADE_WIDTH_PX = 306;
   private FrameLayout mExtra;
   private TextView mSubjectView;
   private TextView mBodyView;
   private ImageView mIconImageView;
   private View mExit;
   private RelativeLayout mMainContainerLayout;
   private TextView mExpandedBodyTextView;

   /**
    * inflateView must run before setData, because setData writes to the view fields that
    * inflateView looks up.
    */
   public OverlayProblemView(final Context context, final ProblemNbNotification p_notification)
   {
      super(context, null);
      inflateView();
      this.setData(p_notification);
   }

   /**
    * Inflates the problem-card layout with this view as its parent and caches the child views that
    * setData and onOverlayClick use.
    */
   private void inflateView()
   {
      LayoutInflater inflater = (LayoutInflater) this.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.view_overlay_problem_notification, this);

      final RelativeLayout readHorizontalLayout = (RelativeLayout) this.findViewById(R.id.rootLayout);
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      final int screenWidth = metrics.widthPixels;
      final int screenHeight = metrics.heightPixels;
      // The shorter screen side is used, so the card width stays the same in both orientations; on
      // a 1080x1920 screen the root layout is 1080 px wide.
      final int menuWidth = Math.min(screenWidth, screenHeight);
      readHorizontalLayout.getLayoutParams().width = menuWidth;

      this.mSubjectView = (TextView) this.findViewById(R.id.titleTextView);
      this.mBodyView = (TextView) this.findViewById(R.id.bodyTextView);
      this.mIconImageView = (ImageView) this.findViewById(R.id.iconImageView);
      this.mExit = this.findViewById(R.id.exit);
      this.mMainContainerLayout = (RelativeLayout) this.findViewById(R.id.mainContainerLayout);
      this.mExtra = (FrameLayout) this.findViewById(R.id.extra);
      this.mExpandedBodyTextView = (TextView) this.findViewById(R.id.expandedBodyTextView);
   }

   /**
    * Starts from red defaults with the unknown-error strings and overrides them from the first
    * matching bit. Example: mask 6 has both bit 2 and bit 4 set, so it takes the combined
    * no_sip_and_unite_down strings instead of limited_access or no_sip alone, and keeps the red
    * card.
    */
   public void setData(ProblemNbNotification p_notification)
   {
      int titleTextResId = R.string.problem_notification_unknown_error;
      int bodyTextResId = R.string.problem_notification_unknown_error_description;
      int expandedBodyTextResId = R.string.problem_notification_unknown_error_expanded_description;
      int backgroundResId = R.drawable.overlay_card_red_states;
      int iconResId = R.drawable.system_red_full;
      int expandedBackgroundResId = R.drawable.overlay_card_red2_states;

      // A mask of 0 still applies the red background and unknown-error texts below, but hides the
      // icon and the extra section. A non-zero mask with none of the tested bits keeps the
      // unknown-error texts and still shows the red icon.
      int probTypes = p_notification.getProblemNotification().getProblemTypes();
      if (probTypes == 0)
      {
         this.mExtra.setVisibility(View.GONE);
         this.mIconImageView.setVisibility(View.GONE);
      }
      else
      {
         // problem type bits, checked in order of priority
         if ((probTypes & 0x10) != 0)
         {
            // Bit 0x10 is tested first, so a mask such as 0x12 shows the out_of_storage strings,
            // and the yellow styling that bit 2 alone would select does not apply.
            titleTextResId = R.string.notification_bar_out_of_storage_title;
            bodyTextResId = R.string.notification_bar_out_of_storage_text;
            expandedBodyTextResId = R.string.notification_bar_out_of_storage_text_long;
         }
         else if (6 == (probTypes & 6))
         {
            // no sip and unite down
            titleTextResId = R.string.notification_bar_no_sip_and_unite_down_title;
            bodyTextResId = R.string.notification_bar_no_sip_and_unite_down_text;
            expandedBodyTextResId = R.string.notification_bar_no_sip_and_unite_down_text_long;
         }
         else if ((probTypes & 2) != 0)
         {
            titleTextResId = R.string.notification_bar_limited_access_title;
            bodyTextResId = R.string.notification_bar_limited_access_text;
            expandedBodyTextResId = R.string.notification_bar_limited_access_text_long;
            backgroundResId = R.drawable.overlay_card_yellow_states;
            iconResId = R.drawable.userfeedback_yellow_full;
            expandedBackgroundResId = R.drawable.overlay_card_yellow2_states;
         }
         else if ((probTypes & 4) != 0)
         {
            titleTextResId = R.string.notification_bar_no_sip_title;
            bodyTextResId = R.string.notification_bar_no_sip_text;
            expandedBodyTextResId = R.string.notification_bar_no_sip_text_long;
         }
         else if ((probTypes & 1) != 0)
         {
            titleTextResId = R.string.notification_bar_no_socket_title;
            bodyTextResId = R.string.notification_bar_no_socket_text;
            expandedBodyTextResId = R.string.notification_bar_no_socket_text_long;
         }
         else if ((probTypes & 0x20) != 0)
         {
            titleTextResId = R.string.notification_bar_logged_out_title;
            bodyTextResId = R.string.notification_bar_logged_out_text;
            expandedBodyTextResId = R.string.notification_bar_logged_out_text_long;
            backgroundResId = R.drawable.overlay_card_yellow_states;
            iconResId = R.drawable.userfeedback_yellow_full;
            expandedBackgroundResId = R.drawable.overlay_card_yellow2_states;
         }
         else if ((probTypes & 0x40) != 0)
         {
            titleTextResId = R.string.notification_bar_unable_to_login_title;
            bodyTextResId = R.string.notification_bar_unable_to_login_text;
            expandedBodyTextResId = R.string.notification_bar_unable_to_login_text_long;
            backgroundResId = R.drawable.overlay_card_red_states;
            iconResId = R.drawable.system_red_full;
            expandedBackgroundResId = R.drawable.overlay_card_red2_states;
         }
         else if ((probTypes & 0x80) != 0)
         {
            titleTextResId = R.string.notification_bar_no_telephony_title;
            bodyTextResId = R.string.notification_bar_no_telephony_text;
            expandedBodyTextResId = R.string.notification_bar_no_telephony_long;
            backgroundResId = R.drawable.overlay_card_red_states;
            iconResId = R.drawable.system_red_full;
            expandedBackgroundResId = R.drawable.overlay_card_red2_states;
         }
         else if ((probTypes & 0x100) != 0)
         {
            titleTextResId = R.string.notification_bar_dect_limited_access_title;
            bodyTextResId = R.string.notification_bar_dect_limited_access_text;
            expandedBodyTextResId = R.string.notification_bar_dect_limited_access_text_long;
            backgroundResId = R.drawable.overlay_card_yellow_states;
            iconResId = R.drawable.userfeedback_yellow_full;
            expandedBackgroundResId = R.drawable.overlay_card_yellow2_states;
         }
         
         // Setting VISIBLE here undoes a GONE left over from an earlier setData call with a mask
         // of 0.
         this.mIconImageView.setVisibility(View.VISIBLE);
         this.mIconImageView.setImageResource(iconResId);
      }

      this.mMainContainerLayout.setBackgroundResource(backgroundResId);
      this.mSubjectView.setText(this.getContext().getString(titleTextResId));
      this.mBodyView.setText(bodyTextResId);
      this.mExpandedBodyTextView.setText(expandedBodyTextResId);

      // The extra section is only reset for non-zero masks; with a mask of 0 it stays GONE.
      if (probTypes != 0)
      {
         // Scale and translation go back to their neutral values so the section's size and
         // position do not depend on what was applied to it earlier.
         this.mExtra.setVisibility(p_notification.isExpanded() ? View.VISIBLE : View.GONE);
         this.mExtra.setScaleY(1.0f);
         // The section's height is set from the measured height of the long text plus 40 px. For
         // example, text that measures 120 px at 306 px width gives a height of 160 px.
         final int bodyTextHeight = UiUtils.getTextHeight(this.mExpandedBodyTextView, NOTIFICATION_BAR_WIDTH_MINUS_SHADE_WIDTH_PX);
         this.mExtra.getLayoutParams().height = bodyTextHeight + NOTIFICATION_BAR_HEIGHT_SHADE_HEIGHT_PX;
         this.mExtra.setTranslationY(0.0f);
         this.mExtra.setBackgroundResource(expandedBackgroundResId);
      }
   }

   /**
    * Only passes the listener to the exit view; this class does not act on the click itself.
    */
   public void setExitOnClickListener(OnClickListener p_listener)
   {
      this.mExit.setOnClickListener(p_listener);
   }

   @Override
   public void onOverlayClick(NbNotification p_notification)
   {
      // With no notification there is nowhere to store the new state, so the section is left as it
      // is.
      if(p_notification == null)
      {
         return;
      }

      // Flips the extra section between VISIBLE and GONE. The state is then read back from the
      // view, so the stored flag always matches what is on screen.
      this.mExtra.setVisibility(this.mExtra.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      final boolean expanded = this.mExtra.getVisibility() == View.VISIBLE;
      p_notification.setExpanded(expanded);
   }
}

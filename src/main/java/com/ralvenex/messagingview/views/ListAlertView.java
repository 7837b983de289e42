/*
 * An AlertView for list rows that inflates its own row layout and is clickable as a whole, sending
 * clicks to an AlertViewListener built from the interaction listener. setData runs the superclass
 * first. It then marks unhandled alerts with an unread icon beside the timestamp and raises the
 * card for priority 1. Each setup override calls its superclass version first and then adds its
 * own step: it fills the confirmation or call-setup view, configures the IM buttons from the
 * option-to-index map, or wires the read button back to this view.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvenex.messagingview.interfaces.AlertViewInteractionListener;
import com.ralvenex.messagingview.utils.MessagingUtils;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspCallSetup;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

public class ListAlertView extends AlertView{

	/**
	 * Elevations are in dp and are converted to pixels with dpToPx before use. Priority 1 gets 8,
	 * and every other priority gets 1.
	 */
	private final float ALARM_CARD_ELEVATION = 8.0f;
    private final float NORMAL_CARD_ELEVATION = 1.0f;
    
	public ListAlertView(Context context, AlertViewInteractionListener interactionListener) {
		super(context, interactionListener);
		
        setOnClickListener(new AlertViewListener(getInteractionListener()));
	}

    @Override
    protected void inflateView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate(R.layout.view_list_alert_item, this);
    }
    
	@Override
	public void setData(UspPaging uspData, String timeStamp, boolean isAlertInUse) {
		
		super.setData(uspData, timeStamp, isAlertInUse);
		
		// A drawable id of 0 means no drawable, so handled alerts show no icon at the end of the
		// timestamp.
		int alertStatusIcon = uspData.isHandled() ? 0 : R.drawable.unread_alerts_circle;
        getTimeStampTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, alertStatusIcon, 0);
        
        if (1 == uspData.getPriority())
        {
            super.setElevation(ImRemoteViewConfigurator.dpToPx(ALARM_CARD_ELEVATION,
                                                                  getContext()));
        }
        else
        {
            super.setElevation(ImRemoteViewConfigurator.dpToPx(NORMAL_CARD_ELEVATION,
                                                                  getContext()));    
        }
	}

	@Override
	protected int getRootBackgroundResId(int priority) {

		// Matches the elevation choice in setData: only priority 1 gets the priority card
		// background.
		return priority == 1 ? R.drawable.alert_card_prio_states : 
			                                     R.drawable.alert_card_states;
	}
	
	@Override
	protected void setupUspConfirmationType(UspConfirmation uspConfirmation, String timeStamp)
	{
		super.setupUspConfirmationType(uspConfirmation, timeStamp);
		// The confirmation view is filled only while the confirmation is still unprocessed.
		if (!MessagingUtils.isUspConfirmationProcessed(uspConfirmation))
		{
			getConfirmationView().setUspConfirmationData(uspConfirmation);
		}
	}
	
	@Override
    protected void setupUspImType(UspIm uspIm)
    {
        super.setupUspImType(uspIm);
 
        // An IM with no options and one whose current-layer options are all invisible are treated
        // the same. For example, unread with every option hidden gives true, and any read IM gives
        // false.
        boolean mShowButton = (!uspIm.hasOptions() || 
		                       MessagingUtils.areAllOptionsInCurrentLayerInvisible(uspIm)) && 
                              !uspIm.isRead();
		
		// Map the im options to button indices
		SparseArray<ImViewButtonModel> uspOptions = ImOptionsToButtonIndexMapper.getFromUspIm(uspIm);
		getImView().configureButtons(uspIm, uspOptions, getInteractionListener());
		
		// Handle markAsRead clicks only if uspIm is unread and has no visible options
        getReadButton().setOnClickListener(mShowButton ? this : null);               
			    
	    // Remove the bottom margin of the buttons container if imView is not visible
	    if (getImView().getVisibility() != VISIBLE)
	    {
	        // The cast assumes the container's layout params are RelativeLayout params.
	        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.alert_buttons_container);
		    RelativeLayout.LayoutParams buttonsContainerLayoutParams = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();
			buttonsContainerLayoutParams.bottomMargin = 0;
			// Setting the params back is what applies the zero margin and triggers a new layout.
			buttonsContainer.setLayoutParams(buttonsContainerLayoutParams);
	    }
    }
	
	@Override
	protected void setupUspCallSetupType(UspCallSetup callSetupData, boolean isOldAlert)
	{
		super.setupUspCallSetupType(callSetupData, isOldAlert);
		getCallSetupView().setUspCallSetupData(callSetupData, isOldAlert);
	}
	
	@Override
	protected void setupUspPagingType(UspPaging paging)
	{
		super.setupUspPagingType(paging);
		// Paging alerts send read-button clicks to this view unconditionally, unlike IM alerts.
		getReadButton().setOnClickListener(this);
	}
}

package com.ralvenex.messagemgr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralvenex.unitecommon.service.UspHandlerRegisterReceiver;

import java.util.List;

/**
 * Registers USP handlers for the component named through ComponentResolver, but only when the
 * Unite service broadcasts its started action. Other actions are ignored.
 */
public abstract class StartupReceiver extends UspHandlerRegisterReceiver implements ComponentResolver
{
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		String action = aIntent.getAction();

		if ("com.ralvenex.uniteservice.action.STARTED".equals(action))
		{
			ComponentName compName = new ComponentName(getComponentPackage(), getComponentClassName());

			addUspHandler(compName, "paging");
			addUspHandler(compName, "paging+Im");
			addUspHandler(compName, "paging+Confirmation");
			addUspHandler(compName, "messageDeletion");
			addUspHandler(compName, "callSetup");

			// A null or empty list adds nothing beyond the five built-in classes.
			List<String> list = getAdditionalHandledClassesNames();
			if(list != null && !list.isEmpty()){
				for (String className : list) {
					addUspHandler(compName, className);
				}
			}
		}
	}
	
	/**
	 * This method must be overridden by child class in order to add
	 * additional (not pre-defined by Unite service) handled USP message classes.
	 * If no additional handled messages should be added, return null/empty list/..
	 */
	protected abstract List<String> getAdditionalHandledClassesNames();
}

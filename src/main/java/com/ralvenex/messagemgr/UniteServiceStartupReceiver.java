/*
 * Startup receiver that names the message manager service in a fixed package as the USP handler,
 * and adds one message class to the handled set.
 */
package com.ralvenex.messagemgr;

import java.util.ArrayList;
import java.util.List;

public class UniteServiceStartupReceiver extends StartupReceiver
{
	@Override
	public String getComponentPackage(){		return "com.ralvenex.unite.axess";	}

	@Override
	public String getComponentClassName(){		return "com.ralvenex.messagemgr.AxessMessageMgrService";	}

	@Override
	protected List<String> getAdditionalHandledClassesNames() {
		List<String> list = new ArrayList<String>();
		list.add("paging+Conversation");
		
		return list;
	}
}

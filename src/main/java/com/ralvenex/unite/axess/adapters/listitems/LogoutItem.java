/*
 * A fixed list entry for logging out, with its own title and the offline icon.
 */
package com.ralvenex.unite.axess.adapters.listitems;

import com.ralvenex.unite.axess.R;

public class LogoutItem extends ListItem
{
    public LogoutItem()
    {
        super(R.string.availability_logout, com.ralvenex.messagingviewlib.R.drawable.offline);
    }
}

/*
 * Base class for actions that need pagings. It holds a data source and passes the action's own
 * context with each query.
 */
package com.ralvenex.messagingview.services.systemtray;

import android.content.Context;
import android.content.Intent;

import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.List;

abstract class PagingsQueryNotificationAction extends NotificationAction {

    /**
     * Injected so that the paging lookup can be replaced, as the factory's setDataSource does.
     */
    interface UspPagingsDataSource {
        List<UspPaging> getPagings(final Context context, final Query<UspPaging> query);
    }

    private final UspPagingsDataSource mDataSource;

    protected PagingsQueryNotificationAction(final Context context, final Intent intent,
        final UspPagingsDataSource dataSource) {
        super(context, intent);
        mDataSource = dataSource;
    }

    protected List<UspPaging> loadPagings(final Query<UspPaging> query) {
        return mDataSource.getPagings(getContext(), query);
    }

}

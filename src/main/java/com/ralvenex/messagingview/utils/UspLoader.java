package com.ralvenex.messagingview.utils;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingview.interfaces.UspLoaderListener;
import com.ralvenex.unite.library.accessor.Query;
import com.ralvenex.unite.library.mm.accessor.MessageAccessException;
import com.ralvenex.unite.library.mm.contentprovider.UspPagingAccessor;
import com.ralvenex.unite.library.mm.query.QueryAllAlerts;
import com.ralvenex.unite.library.mm.query.QueryAllUnreadAlerts;
import com.ralvenex.unite.library.mm.query.QueryFilteredAlerts;
import com.ralvenex.unite.library.mm.query.QueryOnePaging;
import com.ralvenex.unite.library.mm.query.QueryPagingsByIds;
import com.ralvenex.unitecommon.elements.usp.UspPaging;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Keeps the alert loaders on the activity's LoaderManager and forwards every finished result to
 * the listener. LoaderManager callbacks run on the main thread.
 */
public class UspLoader implements LoaderManager.LoaderCallbacks<List<UspPagingEntry>>
{
   /**
    * Loaders are keyed by id within the activity, so these values must stay distinct.
    */
   public static final int LOADER_ALERTS_BY_IDS_ID = 555;
   public static final int LOADER_ALL_ALERTS_ID = 999;
   public static final int LOADER_GET_TOPBAR_ALERTS_ID = 222;
   public static final int LOADER_ONE_ALERT_ID = 777;

   private static final String KEY_BUNDLE_FILTERING_METHOD = "usp_filtering_method";
   private static final String KEY_BUNDLE_PAGING_ID = "usp_paging_id";
   private static final String KEY_BUNDLE_PAGING_IDS = "usp_paging_ids";
   private static final String LOG_TAG = "UspLoader";

   private Activity mActivity;
   private final Queue<long[]> mAlertsLoaderQueue = new LinkedList<long[]>();
   private final Queue<Long> mOneAlertLoaderQueue = new LinkedList<Long>();
   private UspLoaderListener mUspLoaderListener;


   /**
    * The exception names the first null argument. The by-ids loader is not created here; its first
    * enqueue creates it through restartLoader.
    */
   public UspLoader(Activity aActivity, UspLoaderListener aOnAlertFragmentActionListener) throws IllegalArgumentException
   {
      if ((aActivity == null) || (aOnAlertFragmentActionListener == null))
      {
         throw new IllegalArgumentException((aActivity == null ? "aActivity" : "aOnAlertFragmentActionListener") + " was null.");
      }

      mActivity = aActivity;
      mUspLoaderListener = aOnAlertFragmentActionListener;

      // With a null bundle the all-alerts loader uses FilteringMethod.NONE and the one-alert
      // loader looks up id 0. If no paging has id 0, that yields one deleted entry.
      mActivity.getLoaderManager().initLoader(LOADER_ALL_ALERTS_ID, null, this);
      mActivity.getLoaderManager().initLoader(LOADER_ONE_ALERT_ID, null, this);
      mActivity.getLoaderManager().initLoader(LOADER_GET_TOPBAR_ALERTS_ID, null, this);
   }


   /**
    * Never returns null. It gives an empty list on a null cursor or a MessageAccessException, and
    * the cursor is closed on every path. It queries on the calling thread; the loaders call it
    * from their background threads.
    */
   public static List<UspPaging> loadPagings(Context aContext, Query<UspPaging> aQuery)
   {
      List<UspPaging> result = new ArrayList<UspPaging>();
      Cursor cursor = null;

      try
      {
         UspPagingAccessor uspPagingAccessor = new UspPagingAccessor(aContext.getContentResolver());
         cursor = uspPagingAccessor.read(aQuery);

         if (cursor != null)
         {
            Trace.verbose("Cursor count -> %d", cursor.getCount());

            if (cursor.moveToFirst())
            {
               do
               {
                  UspPaging uspPaging = uspPagingAccessor.createFromCursor(cursor);
                  result.add(uspPaging);
               }
               while (cursor.moveToNext());
            }
         }
      }
      catch (MessageAccessException e)
      {
         Trace.exception(e, "Failed to read alerts from message database.");
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

      return result;
   }


   /**
    * Returns 0 both for no matching rows and for a failed read, so callers cannot tell these
    * apart.
    */
   public static int loadPagingsCount(Context aContext, Query<UspPaging> aQuery)
   {
      int result = 0;
      Cursor cursor = null;

      try
      {
         UspPagingAccessor uspPagingAccessor = new UspPagingAccessor(aContext.getContentResolver());
         cursor = uspPagingAccessor.read(aQuery);

         if (cursor != null)
         {
            Trace.verbose("Cursor count -> %d", cursor.getCount());
            result = cursor.getCount();
         }
      }
      catch (MessageAccessException e)
      {
         Trace.exception(e, "Failed to read alerts from message database.");
      }
      finally
      {
         if (cursor != null)
         {
            cursor.close();
         }
      }

      return result;
   }


   /**
    * Instantiate and return a new Loader for the given ID.
    *
    * @param aLoaderId The ID whose loader is to be created.
    * @param aBundle   Any arguments supplied by the caller.
    * @return Return a new Loader instance that is ready to start loading, or null.
    */
   @Override
   public Loader<List<UspPagingEntry>> onCreateLoader(int aLoaderId, Bundle aBundle)
   {
      Loader<List<UspPagingEntry>> result = null;

      switch (aLoaderId)
      {
         case LOADER_ALL_ALERTS_ID:
         {
            Trace.verbose("%s - onCreateLoader -> %d", LOG_TAG, aLoaderId);

            // A bundle without the key also gives 0 from getInt, which equals NONE.
            int filterMethod = FilteringMethod.NONE;
            if (aBundle != null)
            {
               filterMethod = aBundle.getInt(KEY_BUNDLE_FILTERING_METHOD);
            }
            result = new AlertLoader(mActivity, filterMethod);
            break;
         }
         case LOADER_ONE_ALERT_ID:
         {
            Trace.verbose("%s - onCreateLoader -> %d", LOG_TAG, aLoaderId);

            if (aBundle != null)
            {
               // A missing key gives 0L, the same id as the no-bundle case.
               long id = aBundle.getLong(KEY_BUNDLE_PAGING_ID);
               result = new OneAlertLoader(mActivity, id);
            }
            else
            {
               result = new OneAlertLoader(mActivity, 0L);
            }
            break;
         }
         case LOADER_GET_TOPBAR_ALERTS_ID:
         {
            Trace.verbose("%s - onCreateLoader -> %d", LOG_TAG, aLoaderId);
            result = new TopBarLoader(mActivity);
            break;
         }
         case LOADER_ALERTS_BY_IDS_ID:
         {
            // Without an id array this returns null and no loader is created.
            if ((aBundle != null) && aBundle.containsKey(KEY_BUNDLE_PAGING_IDS))
            {
               long[] ids = aBundle.getLongArray(KEY_BUNDLE_PAGING_IDS);
               result = new AlertsByIdsLoader(mActivity, ids);
            }
         }
         break;
         default:
            break;
      }

      return result;
   }


   /**
    * Called when a previously created loader has finished its load.  Note
    * that normally an application is <em>not</em> allowed to commit fragment
    * transactions while in this call, since it can happen after an
    * activity's state is saved.  See
    * {link android.app.FragmentManager#beginTransaction()
    * FragmentManager.openTransaction()} for further discussion on this.
    * <p/>
    * <p>This function is guaranteed to be called prior to the release of
    * the last data that was supplied for this Loader.  At this point
    * you should remove all use of the old data (since it will be released
    * soon), but should not do your own release of the data since its Loader
    * owns it and will take care of that.  The Loader will take care of
    * management of its data so you don't have to.  In particular:
    * <p/>
    * <ul>
    * <li> <p>The Loader will monitor for changes to the data, and report
    * them to you through new calls here.  You should not monitor the
    * data yourself.  For example, if the data is a {@link android.database.Cursor}
    * and you place it in a {@link android.widget.CursorAdapter}, use
    * the {@link android.widget.CursorAdapter# CursorAdapter(android.content.Context,
    * Cursor)} constructor <em>without</em> passing
    * in either {link CursorAdapter#FLAG_AUTO_REQUERY}
    * or {@link CursorAdapter# FLAG_REGISTER_CONTENT_OBSERVER}
    * (that is, use 0 for the flags argument).  This prevents the CursorAdapter
    * from doing its own observing of the Cursor, which is not needed since
    * when a change happens you will get a new Cursor throw another call
    * here.
    * <li> The Loader will release the data once it knows the application
    * is no longer using it.  For example, if the data is
    * a {@link Cursor} from a {@link CursorLoader}, you should not call
    * close() on it yourself.  If the Cursor is being placed in a {@link android.widget.CursorAdapter}
    * you should use the
    *      if the Cursor is being placed in a {@link CursorAdapter}, you should use the
    * {@link android.widget.CursorAdapter#swapCursor(android.database.Cursor)}
    * method so that the old Cursor is not closed.
    * </ul>
    *
    * @param aLoader The Loader that has finished.
    * @param aList   The data generated by the Loader.
    */
   @Override
   public void onLoadFinished(Loader<List<UspPagingEntry>> aLoader, List<UspPagingEntry> aList)
   {
      Trace.verbose("%s - onLoadFinished", LOG_TAG);

      // The head of each queue is the request now loading. Finishing removes it and starts the
      // next, so queued requests run one at a time in FIFO order.
      int loaderId = aLoader.getId();
      if (LOADER_ONE_ALERT_ID == loaderId)
      {
         Long nextLoaderId = null;
         synchronized (mOneAlertLoaderQueue)
         {
            // Remove the current loader from queue
            mOneAlertLoaderQueue.poll();

            // Peek next loader except the current yet being loaded loader
            nextLoaderId = mOneAlertLoaderQueue.peek();
         }

         // If next loader exist, load it else leave current ...
         if (nextLoaderId != null)
         {
            loadOnePaging(nextLoaderId);
         }
      }
      else if (LOADER_ALERTS_BY_IDS_ID == loaderId)
      {
         long[] nextLoaderIds = null;
         synchronized (mAlertsLoaderQueue)
         {
            // Remove the current loader from queue
            mAlertsLoaderQueue.poll();

            // Peek next loader except the current yet being loaded loader
            nextLoaderIds = mAlertsLoaderQueue.peek();
         }

         // If next loader exist, load it else leave current ...
         if (nextLoaderIds != null)
         {
            loadPagingsByIds(nextLoaderIds);
         }
      }

      // The listener is told about every loader, after any next queued load has already been
      // restarted.
      mUspLoaderListener.onLoadedAlerts(aLoader, aList);
   }


   /**
    * Called when a previously created loader is being reset, and thus
    * making its data unavailable.  The application should at this point
    * remove any references it has to the Loader's data.
    *
    * @param aLoader The Loader that is being reset.
    */
   @Override
   public void onLoaderReset(Loader<List<UspPagingEntry>> aLoader)
   {
      Trace.verbose("%s - onLoaderReset", LOG_TAG);
   }


   /**
    * Starts at once only when nothing is queued; otherwise onLoadFinished starts it later.
    * Duplicates are not merged. Example: enqueue 5 then 7: 5 loads, queue [5, 7]. 5 finishes:
    * queue [7], 7 loads. 7 finishes: queue empty.
    */
   public void enqueueOnePagingLoad(long aPagingId)
   {
      synchronized (mOneAlertLoaderQueue)
      {
         if (mOneAlertLoaderQueue.isEmpty())
         {
            // Load right if only one loader was inserted
            loadOnePaging(aPagingId);
         }
         // Added even when loading at once, so the head always stands for the running load that
         // onLoadFinished polls.
         mOneAlertLoaderQueue.add(aPagingId);
      }
   }


   private void loadOnePaging(long aPagingId)
   {
      Bundle bundle = new Bundle();
      bundle.putLong(KEY_BUNDLE_PAGING_ID, aPagingId);
      // restartLoader replaces any load already running for this id, and the replaced load's
      // result is not delivered.
      mActivity.getLoaderManager().restartLoader(LOADER_ONE_ALERT_ID, bundle, this);
   }


   /**
    * Same queue rules as enqueueOnePagingLoad. The array reference is queued and bundled, so the
    * caller must not change it after enqueueing.
    */
   public void enqueuePagingsByIdsLoad(long[] aAlertIds)
   {
      synchronized (mAlertsLoaderQueue)
      {
         if (mAlertsLoaderQueue.isEmpty())
         {
            // Load right if only one loader was inserted
            loadPagingsByIds(aAlertIds);
         }
         mAlertsLoaderQueue.add(aAlertIds);
      }
   }


   private void loadPagingsByIds(long[] aAlertIds)
   {
      Bundle bundle = new Bundle();
      bundle.putLongArray(KEY_BUNDLE_PAGING_IDS, aAlertIds);
      mActivity.getLoaderManager().restartLoader(LOADER_ALERTS_BY_IDS_ID, bundle, this);
   }


   /**
    * Replaces the all-alerts loader with one using the new filter; the filter then stays until the
    * next call.
    */
   public void refreshFilteredList(int aFilteringMethod)
   {
      Bundle bundle = new Bundle();
      bundle.putInt(KEY_BUNDLE_FILTERING_METHOD, aFilteringMethod);
      mActivity.getLoaderManager().restartLoader(LOADER_ALL_ALERTS_ID, bundle, this);
   }


   /**
    * On a started loader this forces a reload. On a stopped one it sets the content-changed flag
    * that onStartLoading consumes. This relies on the loader created in the constructor.
    */
   public void refreshList()
   {
      mActivity.getLoaderManager().getLoader(LOADER_ALL_ALERTS_ID).onContentChanged();
   }


   public void refreshTopBar()
   {
      mActivity.getLoaderManager().getLoader(LOADER_GET_TOPBAR_ALERTS_ID).onContentChanged();
   }


   /**
    * The by-ids loader and both queues are left as they are.
    */
   public void cancelLoaders()
   {
      // Cancel the all-alerts, top bar and one-alert loaders

      if (mActivity.getLoaderManager().getLoader(LOADER_ALL_ALERTS_ID) != null)
      {
         mActivity.getLoaderManager().getLoader(LOADER_ALL_ALERTS_ID).cancelLoad();
      }

      if (mActivity.getLoaderManager().getLoader(LOADER_GET_TOPBAR_ALERTS_ID) != null)
      {
         mActivity.getLoaderManager().getLoader(LOADER_GET_TOPBAR_ALERTS_ID).cancelLoad();
      }

      if (mActivity.getLoaderManager().getLoader(LOADER_ONE_ALERT_ID) != null)
      {
         mActivity.getLoaderManager().getLoader(LOADER_ONE_ALERT_ID).cancelLoad();
      }
   }


   /**
    * One entry per paging in the same order; none of them is a deleted entry.
    */
   static List<UspPagingEntry> createUspPagingEntryListFrom(List<UspPaging> aUspPagingsList)
   {
      List<UspPagingEntry> result = new ArrayList<UspPagingEntry>(aUspPagingsList.size());

      UspPagingEntry entry;
      for (UspPaging p : aUspPagingsList)
      {
         entry = new UspPagingEntry(p);
         result.add(entry);
      }

      return result;
   }


   /**
    * Stored in the bundle and switched on in AlertLoader. An unknown value logs an error and loads
    * the sorted list without a filter.
    */
   public static final class FilteringMethod
   {
      public static final int CATEGORY = 3;
      public static final int NONE = 0;
      public static final int PRIO = 1;
      public static final int STATUS = 2;
   }

   private static class AlertLoader extends AsyncTaskLoader<List<UspPagingEntry>>
   {
      private final Context mContext;
      private final int mFilteringMethod;
      private List<UspPagingEntry> mAlerts;


      AlertLoader(Context aContext)
      {
         this(aContext, FilteringMethod.NONE);
      }


      AlertLoader(Context aContext, int aFilteringMethod)
      {
         super(aContext);
         mContext = aContext;
         mFilteringMethod = aFilteringMethod;
      }


      @Override
      public List<UspPagingEntry> loadInBackground()
      {
         Trace.verbose("loadInBackground.");

         List<UspPagingEntry> result;

         // The plain query is used only when there is no filter and the sort order is the default.
         // Otherwise the stored sort order is applied, and at most one filter after all are reset.
         if ((mFilteringMethod == FilteringMethod.NONE) && FilterAndSortSettingsHelper.isDefaultSortOrder(mContext))
         {
            QueryAllAlerts allPagings = QueryAllAlerts.getInstance();
            result = createUspPagingEntryListFrom(loadPagings(mContext, allPagings));
         }
         else
         {
            QueryFilteredAlerts queryFilteredPagings = new QueryFilteredAlerts();
            int sortOrder = FilterAndSortSettingsHelper.loadSortOrder(mContext);
            queryFilteredPagings.setSortOrder(sortOrder);
            queryFilteredPagings.resetFilters();
            switch (mFilteringMethod)
            {
               case FilteringMethod.STATUS:
               {
                  int status = FilterAndSortSettingsHelper.loadFilterByStatus(mContext);
                  queryFilteredPagings.setFilterByStatus(status);
                  break;
               }
               case FilteringMethod.NONE:
               {
                  break;
               }
               case FilteringMethod.PRIO:
               {
                  int prio = FilterAndSortSettingsHelper.loadFilterByPrio(mContext);
                  queryFilteredPagings.setFilterByPrio(prio);
                  break;
               }
               case FilteringMethod.CATEGORY:
               {
                  int alertType = FilterAndSortSettingsHelper.loadFilterByCategory(mContext);
                  queryFilteredPagings.setFilterByCategory(alertType);
                  break;
               }
               default:
               {
                  Trace.error("Unknown filter method passed: %d!", mFilteringMethod);
                  break;
               }
            }

            result = createUspPagingEntryListFrom(loadPagings(mContext, queryFilteredPagings));
         }

         return result;
      }


      @Override
      public void deliverResult(List<UspPagingEntry> aListOfUspPagings)
      {
         if (isReset())
         {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            if (aListOfUspPagings != null)
            {
               onReleaseResources(aListOfUspPagings);
            }
         }

         // Kept so onStartLoading can redeliver it without a new query.
         mAlerts = aListOfUspPagings;

         if (isStarted())
         {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(aListOfUspPagings);
         }

         // Release the resources associated with the delivered result if needed.
         if (aListOfUspPagings != null)
         {
            onReleaseResources(aListOfUspPagings);
         }
      }


      @Override
      protected void onStartLoading()
      {
         if (mAlerts != null)
         {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mAlerts);
         }

         // takeContentChanged also clears the flag, so one refresh request causes one reload.
         if (takeContentChanged() || (mAlerts == null))
         {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
         }
      }


      @Override
      protected void onStopLoading()
      {
         // Attempt to cancel the current load task if possible.
         cancelLoad();
      }


      @Override
      public void onCanceled(List<UspPagingEntry> aListOfUspPagings)
      {
         super.onCanceled(aListOfUspPagings);

         // At this point we can release the resources associated with the canceled result.
         onReleaseResources(aListOfUspPagings);
      }


      @Override
      protected void onReset()
      {
         super.onReset();

         // Ensure the loader is stopped.
         onStopLoading();

         // At this point we can release the resources associated with 'mAlerts'.
         if (mAlerts != null)
         {
            onReleaseResources(mAlerts);
            mAlerts = null;
         }
      }


      protected void onReleaseResources(List<UspPagingEntry> aListOfUspPagings)
      {
         // For a simple List<> there is nothing to do.
      }
   }


   /**
    * Always returns exactly one entry: the paging with mId, or a deleted entry carrying mId when
    * none matches.
    */
   private static class OneAlertLoader extends AlertLoader
   {
      private final Context mContext;
      private final long mId;


      OneAlertLoader(Context aContext, long aId)
      {
         super(aContext);
         mId = aId;
         mContext = aContext;
      }


      @Override
      public List<UspPagingEntry> loadInBackground()
      {
         Trace.verbose("Loading one paging in background...");
         Trace.verbose("Load data for paging with id %d", mId);

         List<UspPaging> listOfPagings = loadPagings(mContext, new QueryOnePaging(mId, 0L));
         List<UspPagingEntry> result = new ArrayList<UspPagingEntry>(1);

         boolean pagingExist = false;
         for (UspPaging p : listOfPagings)
         {
            if (p.getUniqueId() == mId)
            {
               pagingExist = true;
               result.add(new UspPagingEntry(p));
               break;
            }
         }
         if (!pagingExist)
         {
            result.add(new UspPagingEntry(mId));
         }

         return result;
      }
   }

   /**
    * Loads only unread alerts and ignores the list's filter and sort settings; refreshTopBar
    * reloads it.
    */
   private static class TopBarLoader extends AlertLoader
   {
      private final Context mContext;


      TopBarLoader(Context aContext)
      {
         super(aContext);
         mContext = aContext;
      }


      @Override
      public List<UspPagingEntry> loadInBackground()
      {
         Trace.verbose("Loading alerts for top bar in background...");

         return createUspPagingEntryListFrom(loadPagings(mContext, QueryAllUnreadAlerts.getInstance()));
      }
   }

   /**
    * Returns the pagings found first, in query order, then one deleted entry for each missing id,
    * in mIds order.
    */
   private static class AlertsByIdsLoader extends AlertLoader
   {
      private final Context mContext;
      private final long[] mIds;


      AlertsByIdsLoader(Context aContext, long[] aIds)
      {
         super(aContext);
         mIds = aIds;
         mContext = aContext;
      }


      @Override
      public List<UspPagingEntry> loadInBackground()
      {
         List<UspPaging> listOfPagings = loadPagings(mContext, new QueryPagingsByIds(mIds));
         List<UspPagingEntry> result = new ArrayList<UspPagingEntry>(mIds.length);

         for (UspPaging p : listOfPagings)
         {
            result.add(new UspPagingEntry(p));
         }

         // Example: ids {4, 8, 9} with only 8 stored gives 3 - 1 = 2. The result is [8, deleted 4,
         // deleted 9], and the loop stops after the second placeholder.
         int deletedAlertCount = mIds.length - result.size();
         if (deletedAlertCount > 0)
         {
            for (long currentId : mIds)
            {
               boolean isExist = false;
               for (UspPaging p : listOfPagings)
               {
                  if (p.getUniqueId() == currentId)
                  {
                     isExist = true;
                     break;
                  }
               }

               if (!isExist)
               {
                  result.add(new UspPagingEntry(currentId));
                  if (--deletedAlertCount == 0)
                  {
                     break;
                  }
               }
            }
         }

         return result;
      }
   }
}

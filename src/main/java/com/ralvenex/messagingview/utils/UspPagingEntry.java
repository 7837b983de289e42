package com.ralvenex.messagingview.utils;

import com.ralvenex.unitecommon.elements.usp.UspPaging;

/**
 * This POJO class represents an entry within alert list
 * It may be an UspPaging object or only a Long pagingId, when the pagingId does not correspond to an existing paging
 */
public class UspPagingEntry
{
   private final long mId;
   private final UspPaging mPaging;


   /**
    * The id comes from the paging, so getId equals getPaging().getUniqueId().
    */
   public UspPagingEntry(UspPaging aUspPaging)
   {
      this(aUspPaging.getUniqueId(), aUspPaging);
   }


   public UspPagingEntry(long aId)
   {
      this(aId, null);
   }


   public UspPagingEntry(long aId, UspPaging aUspPaging)
   {
      mId = aId;
      mPaging = aUspPaging;
   }


   public UspPaging getPaging()
   {
      return mPaging;
   }


   public long getId()
   {
      return mId;
   }


   /**
    * True only for entries built from a bare id, one that matched no stored paging.
    */
   public boolean isDeleted()
   {
      return mPaging == null;
   }
}

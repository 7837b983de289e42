/*
 * Formats timestamps for display with DateUtils, choosing between time-only and abbreviated-date
 * output depending on how close the timestamp is to the current moment. The stored context is
 * passed to DateUtils and exposed to subclasses through getContext.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeFormatter
{
   /**
    * 24 × 60 × 60 × 1000 milliseconds, one day.
    */
   protected static final long MILLIS_IN_DAY = 86400000L;
   private final Context mContext;
   private Calendar mCurrentCalendar;


   public TimeFormatter(Context aContext)
   {
      this.mContext = aContext;
      this.mCurrentCalendar = Calendar.getInstance();
      this.mCurrentCalendar.setTimeZone(TimeZone.getDefault());
   }


   public void resetCalendar()
   {
      this.mCurrentCalendar = Calendar.getInstance();
      this.mCurrentCalendar.setTimeZone(TimeZone.getDefault());
   }


   public String getFormattedTimeStampFromUTC(long aTimeStamp)
   {
      // Uses the relative choice rather than the fixed long format.
      return getFormattedTimeStampFromUTC(aTimeStamp, false);
   }


   public String getFormattedTimeStampFromUTC(long aTimeStamp, boolean aShortAbsoluteTime)
   {
      GregorianCalendar currentTime = new GregorianCalendar();

      // The absolute difference is used, so timestamps up to a day in the future also count as
      // recent.
      boolean isWithinTwentyFourHours = (Math.abs(currentTime.getTimeInMillis() - aTimeStamp) < MILLIS_IN_DAY);
      int timeFormattingFlags;
      if (aShortAbsoluteTime)
      {
         // The short absolute form always includes the date, year and time, whatever the
         // timestamp's age.
         timeFormattingFlags =
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
      }
      else
      {
         timeFormattingFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
         if (isWithinTwentyFourHours)
         {
            GregorianCalendar eventTime = new GregorianCalendar();
            eventTime.setTimeInMillis(aTimeStamp);
            // If the current time has the same year as the event time, show only the time
            if (eventTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR))
            {
               // For example, an event three hours earlier in the same year shows only the time.
               // An event just before a year boundary, read just after it, is within 24 hours but
               // keeps the abbreviated date because the years differ.
               timeFormattingFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL;
            }
         }
      }

      return DateUtils.formatDateTime(mContext, aTimeStamp, timeFormattingFlags);
   }


   protected Context getContext()
   {
      return mContext;
   }
}

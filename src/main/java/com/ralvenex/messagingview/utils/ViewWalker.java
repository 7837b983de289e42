/*
 * Walks a view hierarchy depth-first, calling the Processor on each descendant before descending
 * into it. The mDepth counter goes up on entering each group and down on leaving it, so it returns
 * to its starting value after a walk completes.
 */
package com.ralvenex.messagingview.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * This helper class wraps helper methods for walking over all the views
 */
public final class ViewWalker
{
   private final Processor mProcessor;
   private int mDepth = 0;


   private ViewWalker(Processor aProcessor)
   {
      mProcessor = aProcessor;
   }


   public static ViewWalker build(Processor aProcessor)
   {
      return new ViewWalker(aProcessor);
   }


   public void walk(ViewGroup viewGroup)
   {
      final int childCount = viewGroup.getChildCount();
      ++mDepth;

      for (int i = 0; i < childCount; ++i)
      {
         View v = viewGroup.getChildAt(i);
         // Direct children of the group passed to walk get depth 0, and their children get depth
         // 1.
         mProcessor.process(v, mDepth - 1);

         if (v instanceof ViewGroup)
         {
            walk((ViewGroup)v);
         }
      }
      --mDepth;
   }


   public interface Processor
   {
      void process(View aView, int aDepth);
   }
}

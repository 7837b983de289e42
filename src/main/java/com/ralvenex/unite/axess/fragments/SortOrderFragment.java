/*
 * A panel with three rows, for time, priority and category, that reports the tapped row to a
 * SortOrderListener as an integer sort order, hiding itself first. It is shown and hidden with
 * fragment transactions on the activity's fragment manager, not removed, so the same instance and
 * its views are reused. The host sets the listener, and onDestroy clears it.
 */
package com.ralvenex.unite.axess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.utilities.MyLog;

public class SortOrderFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SortOrderFragment.class.getSimpleName();

    private LinearLayout mViewTime;
    private LinearLayout mViewPriority;
    private LinearLayout mViewCategory;
    private SortOrderListener mSortOrderListener;

    public static SortOrderFragment newInstance() {
        SortOrderFragment sortOrderDialogFragment = new SortOrderFragment();
        return sortOrderDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLog.v(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_sortorderdialog, container, false);

        mViewTime = (LinearLayout) view.findViewById(R.id.fragment_sortorderdialog_sortbytime);
        mViewPriority = (LinearLayout) view.findViewById(R.id.fragment_sortorderdialog_sortbypriority);
        mViewCategory = (LinearLayout) view.findViewById(R.id.fragment_sortorderdialog_sortbycategory);

        mViewTime.setOnClickListener(this);
        mViewPriority.setOnClickListener(this);
        mViewCategory.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        MyLog.v(TAG, "onClick()");
        // 1 = time, 2 = priority, 3 = category, 0 = unknown view
        int sortOrder = 0;
        if (v.equals(mViewTime)) {
            sortOrder = 1;
        } else if (v.equals(mViewPriority)) {
            sortOrder = 2;
        } else if (v.equals(mViewCategory)) {
            sortOrder = 3;
        }

        // Without a listener, a tap does nothing, not even hide. With one, the panel is hidden
        // before the callback, so the listener sees it already on its way out.
        if (mSortOrderListener != null) {
            hide();
            mSortOrderListener.onSortOrder(sortOrder);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so that no callback reaches the host after this fragment is destroyed.
        mSortOrderListener = null;
        super.onDestroy();
    }

    public void setSortOrderListener(SortOrderListener listener) {
        mSortOrderListener = listener;
    }

    public void hide() {
        MyLog.v(TAG, "hide()");
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // The same four animations serve show and hide, as enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.show_dialog
                , R.anim.hide_dialog
                , R.anim.show_dialog
                , R.anim.hide_dialog);
        transaction.hide(this);
        // commitAllowingStateLoss lets this run after the activity has saved its state; the hidden
        // or shown state may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void show() {
        MyLog.v(TAG, "show()");
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_dialog
                , R.anim.hide_dialog
                , R.anim.show_dialog
                , R.anim.hide_dialog);
        transaction.show(this);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Receives 1 for time, 2 for priority, 3 for category, or 0 when the clicked view matched none
     * of the rows.
     */
    public interface SortOrderListener {
        public void onSortOrder(int sortOrder);
    }

}

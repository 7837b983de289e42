/*
 * Bottom-sheet menu that lists the buttons of a DialogConfig in a vertical RecyclerView. When a
 * row is tapped, it passes that button's id to the config's click handler and then closes itself.
 * The list content comes from the config given at construction and is built when the view is
 * created.
 */
package com.ralvenex.messagingview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralvenex.messagingview.adapters.BottomSheetAdapter;
import com.ralvenex.messagingviewlib.databinding.DeleteAlertsBottomSheetBinding;

public class MenuDialog extends MedicViewDialogFragment implements BottomSheetAdapter.OnItemClickListener {

    public final static String TAG_MENU_DIALOG = "com.ralvenex.messagingview.fragments.MenuDialog";

    private final DialogConfig mConfig;

    public MenuDialog(DialogConfig config) {
        mConfig = config;
    }

    public static MenuDialog newInstance(DialogConfig config) {
        return new MenuDialog(config);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is inflated without attaching it to the container; the returned root becomes
        // the dialog's content.
        DeleteAlertsBottomSheetBinding binding = DeleteAlertsBottomSheetBinding.inflate(inflater, container, false);
        BottomSheetAdapter adapter = new BottomSheetAdapter(mConfig.getButtons(),this);
        binding.optionsList.setAdapter(adapter);
        binding.optionsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        return binding.getRoot();
    }


    @Override
    public void onItemClick(DialogConfig.ListButton button) {

        // The config's handler runs before dismiss, so it executes while the sheet is still
        // attached.
        mConfig.clickHandle(button.getId());
        dismiss();
    }
}

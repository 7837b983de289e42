/*
 * One user row in a list. It shows the user's full name and, when the row starts a section, a
 * section header whose divider is hidden for the first row. Every constructor inflates the layout
 * into this view, and setUser fills it for each row.
 */
package com.ralvenex.unite.axess.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenex.unite.axess.R;
import com.ralvenex.unite.um.contentprovider.User;

public class UsersView extends LinearLayout {

    /**
     * Callback taking a user and whether that user is now selected.
     */
    public static interface CheckedListener {
        void onCheckedChange(User user, boolean isSelected);
    }

    private TextView mViewSectionText;
    private LinearLayout mViewSection;
    private LinearLayout mViewDivider;
    private TextView mViewName;

    public UsersView(Context context) {
        super(context);
        inflateFromLayout();
    }

    public UsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFromLayout();
    }

    public UsersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateFromLayout();
    }

    private void inflateFromLayout() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.view_users, this);

        mViewSectionText = (TextView) view.findViewById(R.id.view_userdirectory_section_text);
        mViewSection = (LinearLayout) view.findViewById(R.id.view_userdirectory_section);
        mViewDivider = (LinearLayout) view.findViewById(R.id.view_userdirectory_section_divider);

        mViewName = (TextView) view.findViewById(R.id.view_userdirectory_name);
    }

    public void setUser(User user, String sectionName, int position) {

        // String concatenation turns a null first or last name into the text "null".
        String name = user.getFirstName() + " " + user.getLastName();
        mViewName.setText(name);

        // A null section name means the row does not start a section, so the whole header is
        // removed from the layout with GONE.
        if (sectionName != null) {

            mViewSection.setVisibility(View.VISIBLE);
            mViewSectionText.setText(sectionName);

            // no divider line above the first section
            if (position == 0) {
                // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
                mViewDivider.setVisibility(View.INVISIBLE);
            } else {
                mViewDivider.setVisibility(View.VISIBLE);
            }

        } else {
            mViewSection.setVisibility(View.GONE);
        }
    }

}

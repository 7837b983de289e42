package com.ralvenex.unite.axess.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenex.unite.axess.R;

/**
 * Special implementation of the Menu items used in the AXess context bar.
 * <p/>
 * Only the title, icon, enabled state, visibility and action view are backed by the context bar view. The other
 * methods return default values or have no effect.
 */
public class ContextBarMenuItem implements MenuItem
{

    private Activity mActivity;

    private View mActionView;

    private final ImageView mIcon;
    private final TextView mText;
    private final int mItemId;


    /**
     * Order matters: mText and mIcon must be looked up before setTitle and setIcon run, since both
     * setters use them without a null check.
     */
    public ContextBarMenuItem(Activity activity, int titleRes, int iconRes, int itemId, ViewGroup contextBar)
    {
        mActivity = activity;

        // The context bar is passed only so the inflated root gets matching layout params;
        // attachToRoot false leaves adding the view to the caller.
        mActionView = mActivity.getLayoutInflater().inflate(R.layout.view_context_bar_menuitem, contextBar, false);
        mText = (TextView)mActionView.findViewById(R.id.context_bar_menuitem_text);
        mIcon = (ImageView)mActionView.findViewById(R.id.context_bar_menuitem_icon);

        mItemId = itemId;

        setTitle(titleRes);
        setIcon(iconRes);
    }


    /**
     * @return action view only for context bar use case
     */
    @Override
    public View getActionView()
    {
        return mActionView;
    }


    /**
     * @return item ID
     */
    @Override
    public int getItemId()
    {
        return mItemId;
    }


    @Override
    public CharSequence getTitle()
    {
        return mText != null ? mText.getText() : null;
    }


    @Override
    public CharSequence getTitleCondensed()
    {
        // There is no separate condensed text; this always returns the same text as getTitle.
        return mText != null ? mText.getText() : null;
    }


    @Override
    public boolean isVisible()
    {
        // Only VISIBLE counts, so an action view set INVISIBLE elsewhere also reads as not
        // visible.
        return mActionView.getVisibility() == View.VISIBLE;
    }


    @Override
    public MenuItem setActionView(View view)
    {
        // Replaces only the view used by getActionView, isVisible and setVisible. mText and mIcon
        // still belong to the originally inflated view, so title, icon and enabled changes keep
        // going there.
        mActionView = view;
        return this;
    }


    @Override
    public MenuItem setActionView(int id)
    {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // With attachToRoot true, inflate returns the root, so mActionView becomes a newly
        // inflated context bar layout that holds the requested layout as its child, not that
        // layout itself.
        mActionView = inflater.inflate(id, (ViewGroup)inflater.inflate(R.layout.fragment_context_bar, null, false), true);
        return this;
    }


    @Override
    public MenuItem setEnabled(boolean enabled)
    {
        if (mIcon != null)
            mIcon.setEnabled(enabled);

        if (mText != null)
        {
            mText.setEnabled(enabled);

            // The colour is set on every call, so any text colour set on this view elsewhere is
            // overwritten.
            if (enabled)
                mText.setTextColor(mActivity.getResources().getColor(R.color.context_bar_enabled_text));
            else
                mText.setTextColor(mActivity.getResources().getColor(R.color.context_bar_disabled_text));
        }

        return this;
    }


    @Override
    public MenuItem setIcon(Drawable icon)
    {
        mIcon.setImageDrawable(icon);
        return this;
    }


    @Override
    public MenuItem setIcon(int iconRes)
    {
        mIcon.setImageResource(iconRes);
        return this;
    }


    @Override
    public MenuItem setTitle(CharSequence title)
    {
        mText.setText(title);
        return this;
    }


    @Override
    public MenuItem setTitle(int title)
    {
        // 0 is never a valid string resource and the lookup would fail, so 0 clears the title
        // instead.
        if (title != 0)
            mText.setText(title);
        else
            mText.setText("");

        return this;
    }


    @Override
    public MenuItem setTitleCondensed(CharSequence title)
    {
        // Shares the single TextView with setTitle, so the condensed title overwrites the full
        // title.
        mText.setText(title);
        return this;
    }


    @Override
    public MenuItem setVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so a hidden item also gives up its space in the bar.
        if (visible)
            mActionView.setVisibility(View.VISIBLE);
        else
            mActionView.setVisibility(View.GONE);
        return this;
    }

    // methods below are not supported

    @Override
    public boolean collapseActionView()
    {
        // empty default implementation
        return false;
    }


    @Override
    public boolean expandActionView()
    {
        // empty default implementation
        return false;
    }


    @Override
    public ActionProvider getActionProvider()
    {
        // empty default implementation
        return null;
    }


    @Override
    public char getAlphabeticShortcut()
    {
        // empty default implementation
        return 0;
    }


    @Override
    public int getGroupId()
    {
        // empty default implementation
        return 0;
    }


    /**
     * The drawable is kept only in the ImageView, so this returns null even after setIcon.
     */
    @Override
    public Drawable getIcon()
    {
        // empty default implementation
        return null;
    }


    @Override
    public Intent getIntent()
    {
        // empty default implementation
        return null;
    }


    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo()
    {
        // empty default implementation
        return null;
    }


    @Override
    public char getNumericShortcut()
    {
        // empty default implementation
        return 0;
    }


    @Override
    public int getOrder()
    {
        // empty default implementation
        return 0;
    }


    @Override
    public SubMenu getSubMenu()
    {
        // empty default implementation
        return null;
    }


    @Override
    public boolean hasSubMenu()
    {
        // empty default implementation
        return false;
    }


    @Override
    public boolean isActionViewExpanded()
    {
        // empty default implementation
        return false;
    }


    @Override
    public boolean isCheckable()
    {
        // empty default implementation
        return false;
    }


    @Override
    public boolean isChecked()
    {
        // empty default implementation
        return false;
    }


    /**
     * Always true, even after setEnabled(false); the enabled state lives only in the icon and text
     * views.
     */
    @Override
    public boolean isEnabled()
    {
        // empty default implementation
        return true;
    }


    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setCheckable(boolean checkable)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setChecked(boolean checked)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setIntent(Intent intent)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setNumericShortcut(char numericChar)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener)
    {
        // empty default implementation
        return this;
    }


    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar)
    {
        // empty default implementation
        return this;
    }


    @Override
    public void setShowAsAction(int actionEnum)
    {
        // empty default implementation
    }


    @Override
    public MenuItem setShowAsActionFlags(int actionEnum)
    {
        // empty default implementation
        return this;
    }

}

/*
 * A RelativeLayout that inflates a layout holding a text label and an image, and exposes setters
 * for each. Every constructor ends in init, which inflates the layout and looks up both child
 * views, so setText, setImage and setPreviewStatus rely on init having run first. The option
 * object is stored only by the option constructor and is handed back as is by getUspOption.
 */
package com.ralvenex.messagingview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

public class ImageTextButtonView extends RelativeLayout
{
    private TextView mTextView;
    private ImageView mImageView;
    
    /**
     * Set only by the constructor that takes an option, so it stays null when the view is built
     * from XML attributes.
     */
    private UspImOption mUspImOption;

    public ImageTextButtonView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ImageTextButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public ImageTextButtonView(Context context, UspImOption uspOption)
    {
        super(context);
        mUspImOption = uspOption;
        init();
    }
    
    void init()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.view_image_text_view, this );

        mTextView = (TextView) findViewById( R.id.textView);
        mImageView = (ImageView) findViewById( R.id.imageView );
        
        // Set text color to black by default
        setPreviewStatus(true);
    }
    
    /**
     * true picks the black text color and false the white one; init calls this with true, so every
     * new view starts with black text.
     */
    public void setPreviewStatus(boolean showPreview)
    {
        mTextView.setTextColor(showPreview ? getResources().getColor(R.color.text_black) : 
                                             getResources().getColor(R.color.text_white));
        invalidate();
    }
    
    public void setText(String text)
    {
        mTextView.setText(text);
        invalidate();
        requestLayout();
    }
    
    /**
     * A resId of 0 leaves the text padding unchanged. Any other resId gives the text an
     * 8-dimension left padding unless the view's tag equals "overflow".
     */
    public void setImage(int resId)
    {
        mImageView.setBackgroundResource(resId);
        // shift the text to the right of the image
        if (resId != 0 && !"overflow".equals(getTag()))
        {
            mTextView.setPadding( 
                    (int) getResources().getDimension(com.ralvenex.uniteoneappexperiencelibrary.R.dimen.padding_8),
                    0, // top
                    0, // right
                    0);
        }
    }
    
    public UspImOption getUspOption()
    {
        return mUspImOption;
    }
    
}

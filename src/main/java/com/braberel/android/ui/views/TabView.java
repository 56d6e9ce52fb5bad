package com.braberel.android.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.android.R;

public class TabView extends FrameLayout {

	private int mIconResId;
	private int mSelectedIconResId;
	private boolean mSelectedIconSet;
	
	private ColorStateList mOriginalColor;
	
	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		
		init();
	}
	
	private void init() {
		
		// While this stays false, selecting or deselecting only changes the text color and leaves
		// the icon as it is.
		mSelectedIconSet = false;
		
		inflate(getContext(), R.layout.tab_layout, this);
		// Captures the layout's text colors before any selection, so setDeselected can restore
		// them after pool_blue was applied.
		mOriginalColor = ((TextView)findViewById(R.id.tab_text_view)).getTextColors();
	}
	
	/**
	 * 
	 * Sets the text for this tab. This method can be chained.
	 * @param text
	 * @return
	 */
	public TabView setText(String text) {
		TextView textView = (TextView) findViewById(R.id.tab_text_view);
		textView.setText(text);
		return this;
	}
	
	/**
	 * 
	 * Sets the icon for this tab. This method can be chained.
	 * @param resId
	 * @return
	 */
	public TabView setIcon(int resId) {
		// Kept so setDeselected can swap back from the selected icon.
		mIconResId = resId;
		
		ImageView imageView = (ImageView) findViewById(R.id.tab_image_view);
		imageView.setImageResource(mIconResId);
		return this;
	}
	
	/**
	 * 
	 * Sets the resource for the selected version of this icon. This method can be chained.
	 * @param resId
	 * @return
	 */
	public TabView setSelectedIcon(int resId) {
		mSelectedIconResId = resId;
		mSelectedIconSet = true;
		return this;
	}

    /**
     * Returns <tt>true</tt> if the tab has a notification to be read,
     * <tt>false</tt> otherwise.
     * @return
     */
    public boolean isNotified() {
    	return findViewById(R.id.notify_image_view).getVisibility() == View.VISIBLE;
    }
	
    public void showNotify() {
    	findViewById(R.id.notify_image_view).setVisibility(View.VISIBLE);
    }
    
    public void hideNotify() {
    	// INVISIBLE keeps the badge's space in the layout, so showing and hiding it doesn't shift
    	// the tab.
    	findViewById(R.id.notify_image_view).setVisibility(View.INVISIBLE);
    }
    
	/**
	 * This no-argument overload is separate from View.setSelected(boolean) and doesn't call it, so
	 * the view's selected state is unchanged.
	 */
	public void setSelected() {
		ImageView imageView = (ImageView) findViewById(R.id.tab_image_view);
		if (mSelectedIconSet)
			imageView.setImageResource(mSelectedIconResId);
		TextView textView = (TextView) findViewById(R.id.tab_text_view);
		textView.setTextColor(getResources().getColor(R.color.pool_blue));
	}
	
	public void setDeselected() {
		ImageView imageView = (ImageView) findViewById(R.id.tab_image_view);
		if (mSelectedIconSet)
			imageView.setImageResource(mIconResId);
		TextView textView = (TextView) findViewById(R.id.tab_text_view);
		textView.setTextColor(mOriginalColor);
	}
}

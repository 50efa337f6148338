/*
 * A round quantity button for bag rows: a background image and a symbol text, both tinted with one
 * color. The button dims while pressed and fades further when switched off. Its owner calls
 * initButton once after inflation to set the color and symbol, and can call switchEnabledUI later
 * to change the faded state.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class AddQuantityBagView extends RelativeLayout implements View.OnTouchListener
{
	private static final int LAYOUT_ID = R.layout.commerce_bag_add_quantity_layout;

	private ImageView mIVBackground;
	private GBTextView mTVSymbol;
	private boolean isBtnEnabled;

	public AddQuantityBagView(Context context)
	{
		super(context);
		initializeLayout();
	}

	public AddQuantityBagView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}

	public AddQuantityBagView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeLayout();
	}

	private void initializeLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LAYOUT_ID, this, true);

		mIVBackground = (ImageView)findViewById(R.id.iv_add_bg);
		mTVSymbol = (GBTextView) findViewById(R.id.tv_symbol);
		// Starts from the view's own enabled state; switchEnabledUI overwrites it.
		isBtnEnabled = isEnabled();
	}

	public void initButton(int color, String symbol)
	{
		// SRC_IN keeps the image's shape but replaces its color, so the background and the symbol
		// share the same tint.
		mIVBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		mTVSymbol.setTextColor(color);
		mTVSymbol.setText(symbol);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A press drops alpha to 0.7, and a release or cancel restores full opacity, so an
		// interrupted gesture does not leave the button dimmed. Returning true consumes every
		// event passed here.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			setAlpha(0.7f);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			setAlpha(1f);
		}

		return true;
	}

	public void switchEnabledUI(boolean enabled)
	{
		isBtnEnabled = enabled;
		// An alpha of 0.3 gives the disabled look and 1 restores it. Only opacity changes here,
		// not whether the view is enabled.
		setAlpha(enabled ? 1f : 0.3f);
	}
}

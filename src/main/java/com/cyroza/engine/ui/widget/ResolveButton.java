/*
 * Compound button that inflates an icon-and-label layout into itself and exposes setters for the
 * icon background, the label text and the label colour.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroza.engine.security.util.ResUtil;

public class ResolveButton extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public ResolveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the attached root keeps the children inside the button, so the
		// lookups below find them.
		LayoutInflater.from(context).inflate(
				ResUtil.getLayoutId(getContext(), "avl_resolve_btn"), this, true);
		imageView = findViewById(ResUtil.getViewId(getContext(), "button_image"));
		textView = findViewById(ResUtil.getViewId(getContext(), "button_text"));
		// The label starts hidden, so setText only stores text, which getText returns, until the
		// label's visibility is changed elsewhere.
		textView.setVisibility(View.GONE);
		setBackgroundResource(ResUtil.getDrawableId(getContext(), "avl_resolve_item_btn"));
	}

	public String getText() {
		return textView.getText().toString();
	}

	public void setImageBg(int resid) {
		imageView.setBackgroundResource(resid);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

}

/* Stand-in for the emoji library (com.selrelio.ui.emoji), which no registry serves: a small working
 * replacement written from the app's calls. */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：输入的表情代码（如 "[f000]"）显示成表情图片，取出的文字仍是代码
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				EmojiKeyboard.addEmojis(getContext(), s, getLineHeight());
			}
		});
		EmojiKeyboard.addEmojis(getContext(), getText(), getLineHeight());
	}
}

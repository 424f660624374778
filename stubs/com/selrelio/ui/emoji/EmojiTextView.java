/* Stand-in for the emoji library (com.selrelio.ui.emoji), which no registry serves: a small working
 * replacement written from the app's calls. */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文字，其中的表情代码（如 "[f000]"）画成表情图片
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		EmojiKeyboard.addEmojis(getContext(), builder, getLineHeight());
		super.setText(builder, type);
	}
}

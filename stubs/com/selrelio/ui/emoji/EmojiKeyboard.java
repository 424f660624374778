/* Stand-in for the emoji library (com.selrelio.ui.emoji), which no registry serves: a small working
 * replacement written from the app's calls. Its resources are those of com.selrelio.gifface.R. */
package com.selrelio.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrelio.gifface.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情键盘：列出全部表情（图片 f_static_000 到 f_static_106），点一个表情把它的代码交给
 * EventListener，例如第一个表情是 "[f000]"；点删除键调 onBackspace。文字里的表情代码由
 * EmojiEditText、EmojiTextView 画成表情图片。
 */
public class EmojiKeyboard extends LinearLayout {
	/** 表情个数 */
	static final int EMOJI_COUNT = 107;
	/** 文字里的表情代码 */
	static final Pattern EMOJI_PATTERN = Pattern.compile("\\[f(\\d{3})\\]");

	private EventListener mEventListener;

	public EmojiKeyboard(Context context) {
		super(context);
		init(context);
	}

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.emoji_keyboard, this, true);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mEventListener != null) {
					mEventListener.onEmojiSelected(getCode(position));
				}
			}
		});
		findViewById(R.id.back_space).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEventListener != null) {
					mEventListener.onBackspace();
				}
			}
		});
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	/** 把表情代码插到光标处（替换选中的文字；没有光标时接在末尾） */
	public static void input(EditText editText, String res) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		text.replace(Math.min(start, end), Math.max(start, end), res);
	}

	/** 删除光标前的一个字或一个表情（有选中的文字时删除选中的文字；没有光标时删末尾的） */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end == 0) {
			return;
		}
		int codeLength = getCode(0).length();
		if (end >= codeLength
				&& EMOJI_PATTERN.matcher(text.subSequence(end - codeLength, end)).matches()) {
			text.delete(end - codeLength, end);
		} else {
			text.delete(end - 1, end);
		}
	}

	/** 第 index 个表情的代码 */
	static String getCode(int index) {
		return String.format(Locale.US, "[f%03d]", index);
	}

	/** 按编号（"000" 到 "106"）找表情图片，没有时为 0 */
	static int getDrawableId(Context context, String number) {
		return context.getResources().getIdentifier("f_static_" + number,
				"drawable", context.getPackageName());
	}

	/** 把文字里的表情代码换成 size 像素大的表情图片 */
	static void addEmojis(Context context, Spannable text, int size) {
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			text.removeSpan(span);
		}
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		while (matcher.find()) {
			int resId = getDrawableId(context, matcher.group(1));
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public interface EventListener {
		void onEmojiSelected(String res);

		void onBackspace();
	}

	private class EmojiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return EMOJI_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return getCode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_cell,
						parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			imageView.setImageResource(getDrawableId(getContext(),
					String.format(Locale.US, "%03d", position)));
			return convertView;
		}
	}
}

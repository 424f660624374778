/*
 * Builds the contacts screen from every phone-number row of the contacts provider, skipping empty
 * numbers, so a contact with two numbers gives two entries. Each entry gets a sort letter from the
 * pinyin of its name, and the list is sorted with PinyinComparator and shown through SortAdapter.
 * findViews wires three rows to the friend, new-friend and recent-chat screens, and a tap on a
 * list item opens MinuteActivity with type "10" and the tapped SortModel. For each row,
 * getPhoneContacts loads the contact photo or the launcher icon, stores it in the media store to
 * get a file path, and keeps both that path and the bitmap bytes in the model.
 */
package com.example.wormim.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.sort.CharacterParser;
import com.example.wormim.sort.PinyinComparator;
import com.example.wormim.sort.SortAdapter;
import com.example.wormim.sort.SortModel;
import com.example.wormim.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * @category 虫IM启动界面
 */
public class WormIMActivity extends BaseActivity {
	private SortAdapter adapter;
	// 新的朋友
	private RelativeLayout wormim_new_friend_rlyt;
	// 群聊
	private RelativeLayout wormim_speek_friend_rlyt;
	// 朋友
	private RelativeLayout wormim_friend_rlyt;
	private CharacterParser characterParser;
	/**
	 * Filled by getPhoneContacts and sorted in place before it goes to the adapter. This same list
	 * is what the item click indexes by position.
	 */
	private List<SortModel> sourceDateList;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	// 联系人头像
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 联系电话
	private static final int PHONES_NUMBER_INDEX = 1;
	// 联系人id
	private static final int PHONES_CONTACT_ID_INDEX = 3;
	// 查询联系人时返回的列
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.wormim_activity_layout, null);
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnSuccess(String result) {

	}

	@Override
	protected void initDataOnFailure(String failure) {

	}

	@Override
	protected void findViews() {
		mMainTv.setText("虫聊");
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sortListView = (ListView) findViewById(R.id.wormim_listview);
		wormim_friend_rlyt = (RelativeLayout) findViewById(R.id.wormim_friend_rlyt);
		wormim_new_friend_rlyt = (RelativeLayout) findViewById(R.id.wormim_new_friend_rlyt);
		wormim_speek_friend_rlyt = (RelativeLayout) findViewById(R.id.wormim_speek_friend_rlyt);
		wormim_friend_rlyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WormIMActivity.this,
						WormImFriendActiivity.class);
				startActivity(mIntent);
			}
		});
		wormim_new_friend_rlyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WormIMActivity.this,
						WormNewFriendActivity.class);
				startActivity(mIntent);
			}
		});
		wormim_speek_friend_rlyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WormIMActivity.this,
						RecentActivity.class);
				startActivity(mIntent);
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(WormIMActivity.this,
						MinuteActivity.class);
				mIntent.putExtra("type", "10");
				// Keyed by the SortModel class name, so MinuteActivity must read it under that
				// same key.
				mIntent.putExtra(SortModel.class.getName(), sourceDateList.get(position));
				startActivity(mIntent);
			}
		});
		// 根据a-z进行排序源数据
		getPhoneContacts();
		// getPhoneContacts must run first because it creates sourceDateList. The sort then orders
		// that list in place before the adapter is built.
		Collections.sort(sourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);
	}

	/**
	 * The four PHONES_*_INDEX constants must follow the column order of PHONES_PROJECTION: name 0,
	 * number 1, photo id 2, contact id 3.
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// A fresh list on each call, so entries never pile up across calls.
		sourceDateList = new ArrayList<SortModel>();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		// A null cursor leaves the list empty, and the screen then shows no contacts.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				SortModel mSortModel = new SortModel();
				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				// 得到联系人头像Bitamp
				Bitmap contactPhoto = null;
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					// The photo is opened by contact id; photoid only decides whether to try at
					// all.
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactid);
					InputStream input = ContactsContract.Contacts
							.openContactPhotoInputStream(resolver, uri);
					// A null or undecodable stream gives a null bitmap, which the fallback below
					// replaces.
					contactPhoto = BitmapFactory.decodeStream(input);
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (contactPhoto == null) {
					// Contacts without a photo, or whose photo cannot be read, get the launcher
					// icon, so every entry has a bitmap to store.
					contactPhoto = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}
				// 将头像存入媒体库以取得其文件路径
				String[] imgs = { MediaStore.MediaColumns.DATA };
				// Every avatar, including the fallback, is written to the media store so the entry
				// can carry its file path; the entry also carries the photo's bytes for MinuteActivity.
				Uri photoUri = Uri
						.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
								contactPhoto, null, null));
				// Reads the DATA column of the image just inserted to get its file path; the first
				// row of this cursor is that image.
				Cursor cursor = managedQuery(photoUri, imgs, null, null, null);
				int colum_index = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				cursor.moveToFirst();
				mSortModel.setUriPath(cursor.getString(colum_index));
				mSortModel.setBitmapBytes(Utils.getBitmap2Bytes(contactPhoto));
				mSortModel.setName(contactName);
				mSortModel.setMobile(phoneNumber);
				// The sort letter is the first character of the pinyin, upper-cased. If getSelling
				// returns "zhangsan", the letter is "Z"; a pinyin starting with a digit, such as
				// "110", gives "#".
				String pinyin = characterParser.getSelling(contactName);
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					mSortModel.setSortLetters(sortString.toUpperCase());
				} else {
					mSortModel.setSortLetters("#");
				}

				sourceDateList.add(mSortModel);
			}
			// Closed only after all rows have been read.
			phoneCursor.close();
		}
	}
}

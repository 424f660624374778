/*
 * Runs a one-to-one chat screen with the peer whose account id comes from the "receiver" intent
 * extra. It shows the stored conversation in a ListView and sends text, recorded voice, and album
 * or camera pictures. Each send follows one order: build an AIMessage, store it as a
 * SendMessageModel row through sendMessageCast (which leaves the row's UUID in
 * BaseApplication.receiverId), pass it to WormImService, then query that id to append the row to
 * the static mChatList or, if it is missing, reload the conversation, and finally redraw through
 * flushAdapter. A broadcast receiver, registered in findViews and unregistered in onDestroy, runs
 * the same append-or-reload step when notification or socket broadcasts arrive. The adapter picks
 * one of six row layouts from each row's localType, and an HTTP lookup of the peer fills
 * mUserModel, whose nickname is then attached to outgoing messages.
 */
package com.example.wormim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.wormim.R;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.model.SocketModel;
import com.example.wormim.model.UserModel;
import com.example.wormim.service.WormImService;
import com.example.wormim.utils.DateUtils;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.utils.Utils;
import com.example.wormim.view.RecordButton;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.speedtong.sdk.platformtools.Base64;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.common.AIMessageType;
import com.selrelio.ui.emoji.EmojiEditText;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.emoji.EmojiTextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WormChatActivity extends BaseActivity {

	/**
	 * Parses an HTTP result. The body becomes a BaseModel, and only when its code equals
	 * HttpConstant.RETURN_SUCESS is its resultCode string parsed again as a UserModel. Any parse
	 * error is swallowed, so mUserModel keeps its previous value (null until a success).
	 */
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			try {
				BaseModel mBaseModel = JSONObject.parseObject(result,
						BaseModel.class);
				if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)) {
					mUserModel = JSONObject.parseObject(
							mBaseModel.getResultCode(), UserModel.class);
				}
			} catch (Exception e) {
			}
		}
	}

	protected void initDataOnStart() {
	}

	protected void initDataOnFailure(String failure) {
	}

	private ImageView worm_smile_iv;// 点击笑脸，显示键盘
	private ListView wrom_chat_listview;// 聊天的内容
	private ImageView worm_add_iv;// 添加，如果点击该按钮的话则显示图片，拍照两个按钮
	private ImageView worm_send_iv;// 发送
	private String mobile;
	private String nickName;
	private RecordButton worm_speek_btn;// 语音按钮
	/**
	 * Static, so it is shared by every instance of this screen and outlives it. The reload queries
	 * replace it with a new list, while a single found row is appended in place. The adapter keeps
	 * whichever reference flushAdapter last handed it.
	 */
	private static List<DbModel> mChatList;// 聊天列表
	private WormChatAdapter mWormChatAdapter;
	// 文本输入框
	private EmojiEditText mChatEditText;
	private EmojiKeyboard mFaceRoot;
	private boolean mIsFaceShow = false;
	// 软键盘管理类
	private InputMethodManager mInputMethodManager;

	/**
	 * Peer account id from the "receiver" extra, -1 when absent. It is turned into a string for
	 * every database filter and for the user lookup.
	 */
	private int receiver = 0;
	UserModel mUserModel;

	private LinearLayout worm_more_llyt;// 发送图片的布局
	private LinearLayout worm_capture_llyt;// 照相
	private LinearLayout worm_picture_llyt;// 发送图片

	/**
	 * Request codes matched in onActivityResult to tell a camera result from an album result; the
	 * two values must differ.
	 */
	private int REQUEST_CODE_CAPTURE_CAMEIA = 0x00000011;// 照相的标识
	private int REQUEST_CODE_PICK_IMAGE = 0x00000013;// 相册的标识

	/**
	 * Window attributes read by the back-key handler to test whether the soft keyboard is
	 * requested visible.
	 */
	private WindowManager.LayoutParams mWindowNanagerParams;

	private WormChatBroadCast mWormChatBroadCast;

	@Override
	protected View setContentView() {
		// Inflates the chat layout with no parent; the returned view becomes the screen content.
		return mInflater.inflate(R.layout.wromchat_activity_layout, null);
	}

	@Override
	protected void findViews() {
		// The outer catch swallows every exception, so a failure partway through leaves the later
		// views unbound and their listeners unset, without any message.
		try {
			// Listens for Constant.notifaction_action and Constant.send_socket_action; onDestroy
			// unregisters this same instance.
			mWormChatBroadCast = new WormChatBroadCast();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(Constant.notifaction_action);
			mIntentFilter.addAction(Constant.send_socket_action);
			registerReceiver(mWormChatBroadCast, mIntentFilter);
			mChatList = new ArrayList<DbModel>();
			receiver = getIntent().getIntExtra("receiver", -1);
			// The user request is asynchronous. Until it succeeds mUserModel is null, and the
			// voice, text and picture sends take the nickName extra instead of its nickname.
			requestGetUser(receiver + "");
			mobile = getIntent().getStringExtra("mobile");
			nickName = getIntent().getStringExtra("nickName");
			Logs.i(receiver + "......." + mobile);
			// The title uses the nickName extra, not the user fetched later.
			mMainTv.setText(nickName);
			mRightTv.setVisibility(View.GONE);
			base_header_right_iv.setVisibility(View.VISIBLE);
			// The right header icon opens WormDetailActivity for the same receiver id.
			base_header_right_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(WormChatActivity.this,
							WormDetailActivity.class);
					mIntent.putExtra("receiver", receiver);
					startActivity(mIntent);
				}
			});
			worm_more_llyt = (LinearLayout) findViewById(R.id.worm_more_llyt);
			worm_capture_llyt = (LinearLayout) findViewById(R.id.worm_capture_llyt);
			worm_picture_llyt = (LinearLayout) findViewById(R.id.worm_picture_llyt);
			worm_more_llyt.setOnClickListener(chatClickListener);
			worm_capture_llyt.setOnClickListener(chatClickListener);
			worm_picture_llyt.setOnClickListener(chatClickListener);
			wrom_chat_listview = (ListView) findViewById(R.id.wrom_chat_listview);
			worm_add_iv = (ImageView) findViewById(R.id.worm_add_iv);
			worm_send_iv = (ImageView) findViewById(R.id.worm_send_iv);
			worm_send_iv.setOnClickListener(chatClickListener);
			worm_add_iv.setOnClickListener(chatClickListener);
			worm_speek_btn = (RecordButton) findViewById(R.id.worm_speek_btn);
			mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mWindowNanagerParams = getWindow().getAttributes();
			mChatEditText = (EmojiEditText) findViewById(R.id.worm_input_text_et);
			mChatEditText.setOnClickListener(chatClickListener);
			// Back key: when the window's soft input mode is SOFT_INPUT_STATE_VISIBLE or the emoji
			// panel is open, the panel is hidden and true is returned, consuming the key.
			// Otherwise false lets the key reach the activity. The key action is not checked, so
			// both the down and the up event run this.
			mChatEditText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean isSend = false;

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWindowNanagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								|| mIsFaceShow) {
							mFaceRoot.setVisibility(View.GONE);
							mIsFaceShow = false;
							isSend = true;
						}
					}

					return isSend;
				}
			});
			// Called with the recorded file path and its length. The file bytes travel in the
			// message, and the content is only the length with "s" appended, e.g. time 7 gives
			// "7s".
			worm_speek_btn
					.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
						public void onFinishedRecord(String audioPath, int time) {
							File voiceFile = new File(audioPath);
							byte[] voiceByte = Utils
									.getBytesFromFile(voiceFile);
							AIMessage mAiMessage = new AIMessage();
							mAiMessage.setSenderNick(mUserModel == null ? nickName : mUserModel.getNick());
							mAiMessage.setContent(time + "s");
							mAiMessage.setReceiver(receiver);
							// BaseApplication.account must be a numeric string; Long.parseLong
							// throws otherwise, and nothing in this listener catches it.
							mAiMessage.setSender(Long
									.parseLong(BaseApplication.account));
							mAiMessage.setType(AIMessageType.SOUND_MESSAGE);
							mAiMessage.setSendTime(DateUtils.getCurrentDate());
							mAiMessage.setBytes(voiceByte);
							// Local type "3" is the adapter's own-voice row (TYPE_3).
							// sendMessageCast stores the bytes Base64-encoded in voiceData and
							// sets BaseApplication.receiverId, which the query below depends on,
							// so this call must come first.
							sendMessageCast(mAiMessage, "3", mobile);
							// The service sends it, or keeps it until the socket is back.
							WormImService.sendMessageObject(mAiMessage);
							try {
								// Fetches only the row just saved, by its UUID and this receiver,
								// so the list can grow by one without a full reload.
								List<DbModel> mDbmodel = mDbUtils
										.findDbModelAll(Selector
												.from(SendMessageModel.class)
												.select("id", "localType",
														"sender", "type",
														"receiver", "content",
														"sendTime",
														"picUrl",
														"nickName",
														"voiceData",
														"pictureData",
														"mobile")
												.where("receiver", "=",
														receiver + "")
												.and("id", "=",
														BaseApplication.receiverId)
												.groupBy("sendTime"));

								// If the new row is not found, the whole list is reloaded. This
								// reload keeps every row whose receiver is the peer or the own
								// account, without the sender conditions used by the other
								// reloads.
								if (mDbmodel == null || mDbmodel.size() == 0) {
									mChatList = mDbUtils
											.findDbModelAll(Selector
													.from(SendMessageModel.class)
													.select("id", "localType",
															"sender", "type",
															"receiver",
															"content",
															"sendTime",
															"picUrl",
															"nickName",
															"voiceData",
															"pictureData",
															"mobile")
													.where("receiver", "=",
															receiver + "")
													.or("receiver", "=",
															BaseApplication.account));
								} else {
									// Appends in place to the shared list, which the adapter may
									// already hold.
									mChatList.addAll(mDbmodel);
								}
								// flushAdapter is skipped for an empty or null list, which also
								// keeps it from scrolling to position -1.
								if (mChatList != null && mChatList.size() != 0) {
									flushAdapter(mChatList);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					});
			// A fresh empty list stands until the query below replaces it, and remains if that
			// query throws.
			mChatList = new ArrayList<DbModel>();
			mFaceRoot = (EmojiKeyboard) findViewById(R.id.face_ll);
			worm_smile_iv = (ImageView) findViewById(R.id.worm_smile_iv);
			worm_smile_iv.setOnClickListener(chatClickListener);
			// Emoji picks and the panel's backspace edit the text field directly.
			mFaceRoot.setEventListener(new EmojiKeyboard.EventListener() {

				@Override
				public void onEmojiSelected(String res) {
					EmojiKeyboard.input(mChatEditText, res);
				}

				@Override
				public void onBackspace() {
					EmojiKeyboard.backspace(mChatEditText);
				}
			});
			try {
				// xUtils joins these conditions in order, and SQL binds AND before OR, so the
				// filter reads (receiver = peer AND sender = me) OR (receiver = me AND sender =
				// peer), covering both directions of this one conversation. With peer 1002 and own
				// account 1001, rows 1001→1002 and 1002→1001 match, but 1003→1001 does not.
				mChatList = mDbUtils.findDbModelAll(Selector
						.from(SendMessageModel.class)
						.select("id", "localType", "sender", "type",
								"receiver", "content", "sendTime", "picUrl",
								"nickName", "voiceData", "pictureData", "mobile")
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
				// Loads the same conversation as entity objects so they can be updated and written
				// back.
				List<SendMessageModel> mSendList = mDbUtils.findAll(Selector
						.from(SendMessageModel.class)
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
				if (mChatList != null && mChatList.size() != 0) {
					flushAdapter(mChatList);
				}
				// Every row of the conversation, sent or received, is marked read with "1" and
				// saved. Then a refresh_new_message broadcast carries an AIMessage holding only
				// the peer as sender.
				if (mSendList != null && mSendList.size() != 0) {
					for (SendMessageModel model : mSendList) {
						model.setIsRead("1");
						mDbUtils.saveOrUpdate(model);
					}
					Intent mIntent = new Intent(Constant.refresh_new_message);
					AIMessage message = new AIMessage();
					message.setSender(receiver);
					mIntent.putExtra(AIMessage.class.getName(), message);
					mContext.sendBroadcast(mIntent);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Requests the user with this account through initDataGet only when the network is available.
	 * Otherwise a toast is shown and no request is made, leaving mUserModel null.
	 */
	private void requestGetUser(String account) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.GET_USER, new String[] { "account" },
					new String[] { account });
		} else {
			UiUtils.showToast(this, getResources()
					.getString(R.string.net_error));
		}
	}

	/**
	 * Creates the adapter on the first call; afterwards it swaps the adapter's list and notifies
	 * it. The list then scrolls to the last row, e.g. 5 rows select position 4. Callers pass only
	 * non-empty lists.
	 */
	private void flushAdapter(List<DbModel> mSendList) {
		if (mWormChatAdapter == null) {
			mWormChatAdapter = new WormChatAdapter(mSendList);
			wrom_chat_listview.setAdapter(mWormChatAdapter);
		} else {
			mWormChatAdapter.setmSendMessageModelList(mSendList);
			mWormChatAdapter.notifyDataSetChanged();
		}
		wrom_chat_listview.setSelection(mSendList.size() - 1);
	}

	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AIMessage obj = (AIMessage) msg.obj;
		}
	};

	/**
	 * 发送消息
	 * 
	 * @param mAiMessage
	 */
	private void sendMessageCast(AIMessage mAiMessage, String type,
			String mobile) {

		// Despite its name it sends nothing: it only writes a local SendMessageModel row. The type
		// argument becomes the row's localType, "1" to "6", which getItemViewType later maps to a
		// row layout.
		SendMessageModel mSendMessageModel = new SendMessageModel();
		mSendMessageModel.setContent(mAiMessage.getContent());
		mSendMessageModel.setLocalType(type);
		mSendMessageModel.setMobile(mobile);
		mSendMessageModel.setReceiver(mAiMessage.getReceiver() + "");
		mSendMessageModel.setSender(mAiMessage.getSender() + "");
		// Audio bytes go to voiceData and picture bytes to pictureData, both as Base64 text. A
		// text message ("1") takes neither branch, so its absent bytes are never encoded.
		if (type.equals("3") || type.equals("4")) {
			mSendMessageModel.setVoiceData(Base64.encode(mAiMessage.getBytes()));
		}
		if (type.equals("5") || type.equals("6")) {
			mSendMessageModel.setPictureData(Base64.encode(mAiMessage
					.getBytes()));
		}
		// A null nickname leaves the row's nickName unset.
		if (mAiMessage.getSenderNick() != null) {
			mSendMessageModel.setNickName(mAiMessage.getSenderNick());
		}
		// 生成一个每一条消息对应的唯一性的ID
		mSendMessageModel.setId(UUID.randomUUID() + "");
		// This shared static id is how the callers and the broadcast paths find this exact row
		// afterwards; each save overwrites it.
		BaseApplication.receiverId = mSendMessageModel.getId();
		mSendMessageModel.setSendTime(mAiMessage.getSendTime());
		mSendMessageModel.setType(mAiMessage.getType() + "");
		// A failed save is only logged. The caller's lookup by id then finds nothing and falls
		// back to a full reload.
		try {
			mDbUtils.save(mSendMessageModel);
		} catch (DbException e) {
			e.printStackTrace();
			Logs.i(e.toString());
		}

	}

	/**
	 * Chooses and fills one of six row layouts: text, voice or picture, each either own (right) or
	 * the peer's (left). Each row's view holder is stored as the view tag, so recycled views skip
	 * findViewById.
	 */
	class WormChatAdapter extends BaseAdapter {
		// 定义6个TYPE
		private final int TYPE_1 = 0;// 文字(自己)
		private final int TYPE_2 = 1;// 文字(别人)
		private final int TYPE_3 = 2;// 语音(自己)
		private final int TYPE_4 = 3;// 语音(别人)
		private final int TYPE_5 = 4;// 图片(自己)
		private final int TYPE_6 = 5;// 图片(别人)
		/**
		 * ListView recycles views per type, so getItemViewType must return a value from 0 up to
		 * this count minus one; all six constants fit.
		 */
		private final int VIEW_TYPE = 6;
		/**
		 * The holders and drawables are adapter fields reused by every getView call; they only
		 * describe the row currently being bound.
		 */
		private RightTextViewHolder mRightTextViewHolder;
		private LeftTextViewHolder mLeftTextViewHolder;
		private LeftVoiceHolder mLeftVoiceHolder;
		private RightVoiceHolder mRightVoiceHolder;
		private LeftPicHolder mLeftPicHolder;
		private RightPicHolder mRightPicHolder;
		private AnimationDrawable leftDrawable;
		private AnimationDrawable rightDrawable;

		private List<DbModel> mSendMessageModelList;

		public WormChatAdapter(List<DbModel> mChatList) {
			mSendMessageModelList = mChatList;
		}

		public void setmSendMessageModelList(
				List<DbModel> mSendMessageModelList) {
			this.mSendMessageModelList = mSendMessageModelList;
		}

		/**
		 * Maps localType to a view type: "1"→TYPE_1 (0), "2"→TYPE_2 (1), "3"→TYPE_3 (2),
		 * "4"→TYPE_4 (3), "5"→TYPE_5 (4), "6"→TYPE_6 (5). For example, a stored "4" is a peer
		 * voice row and yields 3. Odd localTypes are own rows; even ones are the peer's.
		 */
		public int getItemViewType(int position) {
			DbModel mAiMessage = mSendMessageModelList.get(position);
			if (mAiMessage.getString("localType").equals("2"))
				position = TYPE_2;
			else if (mAiMessage.getString("localType").equals("1"))
				position = TYPE_1;
			else if (mAiMessage.getString("localType").equals("4"))
				position = TYPE_4;
			else if (mAiMessage.getString("localType").equals("3"))
				position = TYPE_3;
			else if (mAiMessage.getString("localType").equals("6"))
				position = TYPE_6;
			else if (mAiMessage.getString("localType").equals("5"))
				position = TYPE_5;
			return position;
		}

		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public int getCount() {
			return mSendMessageModelList.size();
		}

		public Object getItem(int position) {
			return mSendMessageModelList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Any exception while binding is swallowed, and convertView is returned as it stands.
			try {
				int type = getItemViewType(position);

				final DbModel mAiMessage = mSendMessageModelList.get(position);
				// Peer rows show the avatar built from HttpConstant.jsonHeadImgUrl plus
				// BaseApplication.oUserModel's picture; own rows use BaseApplication.myHeadPic.
				if (type == TYPE_2) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_left,
								null);
						mLeftTextViewHolder = new LeftTextViewHolder();
						mLeftTextViewHolder.left_content_tv = (EmojiTextView) convertView
								.findViewById(R.id.left_content_tv);
						mLeftTextViewHolder.left_time_tv = (TextView) convertView
								.findViewById(R.id.left_time_tv);
						mLeftTextViewHolder.left_icon_iv = (ImageView) convertView
								.findViewById(R.id.left_icon_iv);
						convertView.setTag(mLeftTextViewHolder);
					} else {
						mLeftTextViewHolder = (LeftTextViewHolder) convertView
								.getTag();
					}
					mLeftTextViewHolder.left_content_tv.setText(mAiMessage
							.getString("content"));
					mLeftTextViewHolder.left_time_tv.setText(DateUtils
							.str2YMDHM(mAiMessage.getString("sendTime")));
					mBitmapUtils
							.display(
									mLeftTextViewHolder.left_icon_iv,
									HttpConstant.jsonHeadImgUrl
											+ BaseApplication.oUserModel
													.getPic());
				} else if (type == TYPE_1) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_right, null);
						mRightTextViewHolder = new RightTextViewHolder();
						mRightTextViewHolder.right_content_tv = (EmojiTextView) convertView.findViewById(R.id.right_content_tv);
						mRightTextViewHolder.right_time_tv = (TextView) convertView.findViewById(R.id.right_time_tv);
						mRightTextViewHolder.right_icon_iv = (ImageView) convertView.findViewById(R.id.right_icon_iv);
						convertView.setTag(mRightTextViewHolder);
					} else {
						mRightTextViewHolder = (RightTextViewHolder) convertView.getTag();
					}

					mRightTextViewHolder.right_content_tv.setText(mAiMessage.getString("content"));
					mRightTextViewHolder.right_time_tv.setText(DateUtils.str2YMDHM(mAiMessage.getString("sendTime")));
					mBitmapUtils.display(mRightTextViewHolder.right_icon_iv,	BaseApplication.myHeadPic);
				} else if (type == TYPE_4) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_voice_left, null);
						mLeftVoiceHolder = new LeftVoiceHolder();
						mLeftVoiceHolder.left_content_voice_tv = (TextView) convertView.findViewById(R.id.left_content_voice_tv);
						mLeftVoiceHolder.left_time_voice_tv = (TextView) convertView.findViewById(R.id.left_time_voice_tv);
						mLeftVoiceHolder.left_icon_voice_iv = (ImageView) convertView.findViewById(R.id.left_icon_voice_iv);
						mLeftVoiceHolder.left_content_voice_iv = (ImageView) convertView.findViewById(R.id.left_content_voice_iv);
						convertView.setTag(mLeftVoiceHolder);
					} else {
						mLeftVoiceHolder = (LeftVoiceHolder) convertView.getTag();
					}
					mBitmapUtils.display(mLeftVoiceHolder.left_icon_voice_iv, HttpConstant.jsonHeadImgUrl + BaseApplication.oUserModel.getPic());
					// The voice icon's drawable must be an AnimationDrawable. A different drawable
					// throws a ClassCastException that the outer catch hides, leaving the row
					// partly bound.
					leftDrawable = (AnimationDrawable) mLeftVoiceHolder.left_content_voice_iv.getDrawable();
					mLeftVoiceHolder.left_content_voice_tv.setText(mAiMessage.getString("content"));
					mLeftVoiceHolder.left_time_voice_tv.setText(DateUtils.str2YMDHM(mAiMessage.getString("sendTime")));
					// Binds the play-on-click handler to this row's data and its animation.
					setTouchView(mLeftVoiceHolder.left_content_voice_iv, mAiMessage, type, leftDrawable);
				} else if (type == TYPE_3) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_voice_right, null);
						mRightVoiceHolder = new RightVoiceHolder();
						mRightVoiceHolder.right_content_voice_tv = (TextView) convertView.findViewById(R.id.right_content_voice_tv);
						mRightVoiceHolder.right_time_voice_tv = (TextView) convertView.findViewById(R.id.right_time_voice_tv);
						mRightVoiceHolder.right_icon_content_iv = (ImageView) convertView.findViewById(R.id.right_icon_content_iv);
						mRightVoiceHolder.right_icon_voice_iv = (ImageView) convertView.findViewById(R.id.right_icon_voice_iv);
						convertView.setTag(mRightVoiceHolder);
					} else {
						mRightVoiceHolder = (RightVoiceHolder) convertView.getTag();
					}
					mBitmapUtils.display(mRightVoiceHolder.right_icon_voice_iv, BaseApplication.myHeadPic);
					rightDrawable = (AnimationDrawable) mRightVoiceHolder.right_icon_content_iv.getDrawable();
					mRightVoiceHolder.right_content_voice_tv.setText(mAiMessage.getString("content"));
					mRightVoiceHolder.right_time_voice_tv.setText(DateUtils.str2YMDHM(mAiMessage.getString("sendTime")));
					setTouchView(mRightVoiceHolder.right_icon_content_iv, mAiMessage, type, rightDrawable);
				} else if (type == TYPE_6) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_left_picture, null);
						mLeftPicHolder = new LeftPicHolder();
						mLeftPicHolder.left_picture_time_tv = (TextView) convertView.findViewById(R.id.left_picture_time_tv);
						mLeftPicHolder.left_content_pic_iv = (ImageView) convertView.findViewById(R.id.left_picture_content_iv);
						mLeftPicHolder.left_icon_pic_iv = (ImageView) convertView.findViewById(R.id.left_picture_icon_iv);
						convertView.setTag(mLeftPicHolder);
					} else {
						mLeftPicHolder = (LeftPicHolder) convertView.getTag();
					}
					mBitmapUtils.display(mLeftPicHolder.left_icon_pic_iv, HttpConstant.jsonHeadImgUrl + BaseApplication.oUserModel.getPic());
					mLeftPicHolder.left_picture_time_tv.setText(DateUtils.str2YMDHM(mAiMessage.getString("sendTime")));
					// pictureData is decoded from Base64, then decoded as a bitmap at half width
					// and half height (inSampleSize 2). For example, 1200x800 becomes 600x400, a
					// quarter of the pixels. Errors are only logged.
					try {
						byte[] picByte = Base64.decode(mAiMessage.getString("pictureData"));
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						mLeftPicHolder.left_content_pic_iv.setImageBitmap(BitmapFactory.decodeByteArray(picByte, 0,
								picByte.length, opts));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type == TYPE_5) {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.chat_item_right_picture, null);
						mRightPicHolder = new RightPicHolder();
						mRightPicHolder.right_picture_time_tv = (TextView) convertView.findViewById(R.id.right_picture_time_tv);
						mRightPicHolder.right_content_pic_iv = (ImageView) convertView.findViewById(R.id.right_picture_content_iv);
						mRightPicHolder.right_icon_pic_iv = (ImageView) convertView.findViewById(R.id.right_picture_icon_iv);
						convertView.setTag(mRightPicHolder);
					} else {
						mRightPicHolder = (RightPicHolder) convertView.getTag();
					}
					mBitmapUtils.display(mRightPicHolder.right_icon_pic_iv, BaseApplication.myHeadPic);
					mRightPicHolder.right_picture_time_tv.setText(DateUtils.str2YMDHM(mAiMessage.getString("sendTime")));
					// Same half-size decoding as the peer picture row.
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inSampleSize = 2;
						byte[] picByte = Base64.decode(mAiMessage.getString("pictureData"));
						mRightPicHolder.right_content_pic_iv.setImageBitmap(BitmapFactory.decodeByteArray(picByte, 0, picByte.length, opts));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
			return convertView;
		}

		/**
		 * On click, decodes the row's voiceData, writes it through Utils.getFile to
		 * WormImVoice.amr in the external storage root, and plays that file with a new MediaPlayer
		 * prepared synchronously. Every playback uses that one file name, so each playback
		 * overwrites the previous clip's file.
		 */
		private void setTouchView(View mView, final DbModel tempModel,
				final int type, final AnimationDrawable mDrawable) {
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type == TYPE_4) {// left
						try {
							MediaPlayer mediaPlayer = new MediaPlayer();
							byte[] mbyte = Base64.decode(tempModel
									.getString("voiceData"));
							Utils.getFile(mbyte, Environment
									.getExternalStorageDirectory()
									.getAbsolutePath(), "WormImVoice.amr");
							mediaPlayer.setDataSource(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/WormImVoice.amr");
							mediaPlayer.prepare();
							mediaPlayer.start();
							// On completion, the player is stopped and released, and the animation
							// stops on frame index 3 and is set back to one-shot.
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mediaPlayer) {
											mediaPlayer.stop();
											mediaPlayer.release();
											mDrawable.stop();
											mDrawable.selectDrawable(3);
											mDrawable.setOneShot(true);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							Logs.i(e.toString());
						}
						mDrawable.setOneShot(false);
						mDrawable.start();
					} else if (type == TYPE_3) {
						try {
							MediaPlayer mediaPlayer = new MediaPlayer();
							byte[] mbyte = Base64.decode(tempModel
									.getString("voiceData"));
							Utils.getFile(mbyte, Environment
									.getExternalStorageDirectory()
									.getAbsolutePath(), "WormImVoice.amr");
							mediaPlayer.setDataSource(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/WormImVoice.amr");
							mediaPlayer.prepare();
							mediaPlayer.start();
							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mediaPlayer) {
											mediaPlayer.stop();
											mediaPlayer.release();
											mDrawable.stop();
											mDrawable.selectDrawable(3);
											mDrawable.setOneShot(true);
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							Logs.i(e.toString());
						}

					}
					// The animation loops (not one-shot) from the click until the completion
					// listener stops it. If playback throws, the animation still starts.
					mDrawable.setOneShot(false);
					mDrawable.start();
				}
			});
		}

	}

	/**
	 * Holder for an own text row: message, time and own avatar.
	 */
	class RightTextViewHolder {// 自己
		private EmojiTextView right_content_tv;
		private TextView right_time_tv;
		private ImageView right_icon_iv;// 头像
	}

	class LeftTextViewHolder {// 别人
		private EmojiTextView left_content_tv;
		private TextView left_time_tv;
		private ImageView left_icon_iv;
	}

	/**
	 * Holder for a peer voice row; left_content_voice_iv carries the animation and
	 * left_icon_voice_iv the avatar.
	 */
	class LeftVoiceHolder {
		private TextView left_content_voice_tv;
		private TextView left_time_voice_tv;
		private ImageView left_icon_voice_iv;// 头像
		private ImageView left_content_voice_iv;// 语音图标
	}

	/**
	 * Holder for an own voice row; right_icon_content_iv carries the animation and
	 * right_icon_voice_iv the avatar.
	 */
	class RightVoiceHolder {
		private TextView right_content_voice_tv;
		private ImageView right_icon_voice_iv;
		private TextView right_time_voice_tv;
		private ImageView right_icon_content_iv;
	}

	/**
	 * Holder for a peer picture row: time, picture and avatar.
	 */
	class LeftPicHolder {
		private TextView left_picture_time_tv;
		private ImageView left_content_pic_iv;
		private ImageView left_icon_pic_iv;
	}

	class RightPicHolder {
		private TextView right_picture_time_tv;
		private ImageView right_content_pic_iv;
		private ImageView right_icon_pic_iv;
	}

	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in findViews, so the receiver does not outlive the
		// activity.
		super.onDestroy();
		unregisterReceiver(mWormChatBroadCast);
	}

	/**
	 * One listener serves the text field, emoji, add and send buttons, and the two picture panels,
	 * dispatching on view id.
	 */
	View.OnClickListener chatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the text field closes the add panel and the emoji panel and asks for the
			// soft keyboard.
			case R.id.worm_input_text_et:
				worm_more_llyt.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mChatEditText, 0);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				break;
			// Toggles between the emoji panel and the keyboard; mIsFaceShow records which one is
			// up. The 80 ms sleep blocks the UI thread between hiding the keyboard and showing the
			// panel.
			case R.id.worm_smile_iv:// 点击笑脸
				worm_more_llyt.setVisibility(View.GONE);
				if (!mIsFaceShow) {
					mInputMethodManager.hideSoftInputFromWindow(mChatEditText
							.getWindowToken(), 0);
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mFaceRoot.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
				} else {
					mFaceRoot.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(mChatEditText, 0);
					mIsFaceShow = false;
				}
				break;
			// Shows the album and camera panel after closing the keyboard and the emoji panel.
			case R.id.worm_add_iv:
				mInputMethodManager.hideSoftInputFromWindow(mChatEditText
						.getWindowToken(), 0);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				worm_more_llyt.setVisibility(View.VISIBLE);

				break;
			case R.id.worm_send_iv:// 点击发送按钮
				// The check is on the untrimmed text, so input of only spaces passes and is sent
				// as an empty string after trim.
				if (mChatEditText.length() != 0) {
					AIMessage mAiMessage = new AIMessage();
					mAiMessage.setContent(mChatEditText.getText().toString()
							.trim());// 获取输入的内容
					mAiMessage.setReceiver(receiver);
					mAiMessage.setSenderNick(mUserModel == null ? nickName : mUserModel.getNick());
					mAiMessage.setSender(Long.parseLong(BaseApplication.account));
					mAiMessage.setType(AIMessageType.COM_MES);
					mAiMessage.setSendTime(DateUtils.getCurrentDate());
					// Local type "1" is the own-text row (TYPE_1). The field is cleared only after
					// its content was copied into the message.
					sendMessageCast(mAiMessage, "1", mobile);
					mChatEditText.setText(""); // 设置文本为空
					// As with voice and pictures, the service sends it or keeps it until the socket
					// is back.
					WormImService.sendMessageObject(mAiMessage);
					try {
						// Same lookup of the just-saved row as in the voice path.
						List<DbModel> mDbmodel = mDbUtils.findDbModelAll(Selector
								.from(SendMessageModel.class)
								.select("id", "localType", "sender", "type",
										"receiver", "content", "sendTime",
										"picUrl", "nickName", "voiceData",
										"pictureData","mobile")
								.where("receiver", "=", receiver + "")
								.and("id", "=", BaseApplication.receiverId)
								.groupBy("sendTime"));

						// Falls back to the two-direction conversation reload when the row is
						// missing or the list is null.
						if (mDbmodel == null || mDbmodel.size() == 0 || mChatList == null) {
							mChatList = mDbUtils.findDbModelAll(Selector
									.from(SendMessageModel.class)
									.select("id","localType", "sender", "type", "receiver","content","sendTime","picUrl","nickName", "voiceData","pictureData", "mobile")
									.where("receiver", "=", receiver + "")
									.and("sender", "=", BaseApplication.account)
									.or("receiver", "=", BaseApplication.account)
									.and("sender", "=", receiver + ""));
						} else {
							mChatList.addAll(mDbmodel);
						}
						if (mChatList != null && mChatList.size() != 0) {
							flushAdapter(mChatList);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					UiUtils.showToast(WormChatActivity.this, "请先输入发送的消息！");
				}
				break;
			case R.id.worm_picture_llyt:
				getImageFromAlbum();
				break;
			case R.id.worm_capture_llyt:
				getImageFromCamera();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the camera only when external storage is mounted; otherwise it shows a toast. No
	 * output file is passed, so the camera app typically returns a small bitmap in the "data"
	 * extra, which onActivityResult reads.
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picks any image type from a gallery app; the chosen URI returns in onActivityResult.
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file at spath; errors are
	 * only logged.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resultCode is not checked. A cancelled request usually delivers null data, and the resulting
	 * exception is swallowed by the outer catch, so nothing is sent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				// Album results are loaded from their URI, converted to bytes by
				// Utils.getBitmap2Bytes, and sent.
				Bitmap mImageBitmap = getBitmapFromUri(data.getData());
				byte[] bytes = Utils.getBitmap2Bytes(mImageBitmap);
				getSendPicAiMessage(bytes);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				// A camera result without a URI carries its bitmap in the "data" extra; with a
				// URI, the full image is loaded like an album pick.
				Uri uri = data.getData();
				if (uri == null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						byte[] bytes = Utils.getBitmap2Bytes(photo);
						getSendPicAiMessage(bytes);
					} else {
						Toast.makeText(getApplicationContext(), "err****",
								Toast.LENGTH_LONG).show();
					}
					return;
				} else {
					Bitmap mImageBitmap = getBitmapFromUri(data.getData());
					byte[] bytes = Utils.getBitmap2Bytes(mImageBitmap);
					getSendPicAiMessage(bytes);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 组装文件信息
	 * 
	 * @param bytes
	 */
	private void getSendPicAiMessage(byte[] bytes) {
		AIMessage mAiMessage = new AIMessage();
		mAiMessage.setContent("");
		mAiMessage.setReceiver(receiver);
		mAiMessage.setSender(Long.parseLong(BaseApplication.account));
		mAiMessage.setType(AIMessageType.GET_PIC);
		mAiMessage.setSendTime(DateUtils.getCurrentDate());
		mAiMessage.setBytes(bytes);
		mAiMessage.setSenderNick(mUserModel == null ? nickName : mUserModel.getNick());
		sendMessageCast(mAiMessage, "5", mobile);
		WormImService.sendMessageObject(mAiMessage);
		try {
			List<DbModel> mDbmodel = mDbUtils.findDbModelAll(Selector
					.from(SendMessageModel.class)
					.select("id", "localType", "sender", "type", "receiver",
							"content", "sendTime", "picUrl", "nickName",
							"voiceData", "pictureData","mobile")
					.where("receiver", "=", receiver + "")
					.and("id", "=", BaseApplication.receiverId)
					.groupBy("sendTime"));

			// Reloads both directions of the conversation when the new row is not found.
			if (mDbmodel == null || mDbmodel.size() == 0) {
				mChatList = mDbUtils.findDbModelAll(Selector.from(
						SendMessageModel.class).select("id", "localType",
						"sender", "type", "receiver", "content", "sendTime",
						"picUrl", "nickName", "voiceData", "pictureData","mobile")
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
			} else {
				mChatList.addAll(mDbmodel);
			}
			if (mChatList != null && mChatList.size() != 0) {
				flushAdapter(mChatList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the content resolver cannot open or decode the URI.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media
					.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Each broadcast carries an AIMessage extra. For send_socket_action, its content is a JSON
	 * array of SocketModel and only the first element is used, e.g. two entries still cause one
	 * refresh; an empty array refreshes nothing. The other registered action goes straight to
	 * flushChatList.
	 */
	class WormChatBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AIMessage mAiMessage = (AIMessage) intent
					.getSerializableExtra(AIMessage.class.getName());
			if (intent.getAction().equals(Constant.send_socket_action)) {
				List<SocketModel> mSocketList = JSONArray.parseArray(
						mAiMessage.getContent(), SocketModel.class);
				if (mSocketList != null && mSocketList.size() != 0) {
					flushChatLists(mSocketList.get(0));
				}
			} else {
				flushChatList(mAiMessage);
			}

		}
	}

	/**
	 * Looks for the row with the last saved id, this message's receiver and this chat's peer as
	 * sender. If it is found it is appended; otherwise the whole conversation is reloaded.
	 */
	private void flushChatList(AIMessage mAiMessage) {
		try {
			// The sender here is this chat's peer, so a message from anyone else is not appended.
			WhereBuilder where = WhereBuilder.b("sender", "=",
					receiver + "");
			// Matches the message's receiver, the last saved id, and the peer as sender. Because
			// receiverId is set by sendMessageCast, a row is found only if the row under that id
			// has these values.
			List<DbModel> mDbmodel = mDbUtils.findDbModelAll(Selector
					.from(SendMessageModel.class)
					.select("id", "localType", "sender", "type", "receiver",
							"content", "sendTime", "picUrl", "nickName",
							"voiceData", "pictureData","mobile")
					.where("receiver", "=", mAiMessage.getReceiver())
					.and("id", "=", BaseApplication.receiverId)
					.and(where));

			// A null list is reloaded too, so the addAll below never runs on null.
			if (mDbmodel == null || mDbmodel.size() == 0 || mChatList == null) {
				mChatList = mDbUtils.findDbModelAll(Selector.from(
						SendMessageModel.class).select("id", "localType",
						"sender", "type", "receiver", "content", "sendTime",
						"picUrl", "nickName", "voiceData", "pictureData","mobile")
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
			} else {
				mChatList.addAll(mDbmodel);
			}
			if (mChatList != null && mChatList.size() != 0) {
				flushAdapter(mChatList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same append-or-reload step as flushChatList, with the receiver taken from the socket record
	 * instead of an AIMessage.
	 */
	private void flushChatLists(SocketModel mSocketModel) {
		try {
			WhereBuilder where = WhereBuilder.b("sender", "=",
					receiver + "");
			List<DbModel> mDbmodel = mDbUtils.findDbModelAll(Selector
					.from(SendMessageModel.class)
					.select("id", "localType", "sender", "type", "receiver",
							"content", "sendTime", "picUrl", "nickName",
							"voiceData", "pictureData","mobile")
					.where("receiver", "=", mSocketModel.getReceiver())
					.and("id", "=", BaseApplication.receiverId)
					.and(where));

			if (mDbmodel == null || mDbmodel.size() == 0 || mChatList == null) {
				mChatList = mDbUtils.findDbModelAll(Selector.from(
						SendMessageModel.class).select("id", "localType",
						"sender", "type", "receiver", "content", "sendTime",
						"picUrl", "nickName", "voiceData", "pictureData","mobile")
						.where("receiver", "=", receiver + "")
						.and("sender", "=", BaseApplication.account)
						.or("receiver", "=", BaseApplication.account)
						.and("sender", "=", receiver + ""));
			} else {
				mChatList.addAll(mDbmodel);
			}
			if (mChatList != null && mChatList.size() != 0) {
				flushAdapter(mChatList);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}

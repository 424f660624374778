/*
 * Keeps the app's socket session alive as static state shared by the service, its helpers and its
 * handler. Starting the service builds a login User from in-memory or saved credentials and queues
 * a NetConnect task. Outgoing objects go through a sender thread while mClientSocket is connected;
 * otherwise a reconnect with the same credentials is queued, and regular messages wait in
 * mPendingList. Results come back through mHandler. A login result records the user, starts a
 * receiver on the socket, asks for offline messages and flushes the pending ones. Incoming
 * messages are saved to the local database and announced by broadcasts.
 */
package com.example.wormim.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseModel;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.SendMessageModel;
import com.example.wormim.model.SocketModel;
import com.example.wormim.model.UserModel;
import com.example.wormim.socket.ClientSocket;
import com.example.wormim.socket.net.LoginSendMessageThread;
import com.example.wormim.socket.net.NetConnect;
import com.example.wormim.socket.net.ReceiverMessageThread;
import com.example.wormim.socket.net.SendMessageThread;
import com.example.wormim.socket.net.TaskManager;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.PreferencesUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.speedtong.sdk.platformtools.Base64;
import com.drateza.app.bo.AIMessage;
import com.drateza.app.bo.User;
import com.drateza.app.common.AIMessageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WormImService extends Service {

	/**
	 * Only getInstanceTaksManager creates and reads this, so every task in the class goes to one
	 * manager.
	 */
	private static TaskManager mTaskManager;
	/**
	 * Never assigned in this class. The send methods check it before writing, and
	 * restartConnetcSocket closes it.
	 */
	public static ClientSocket mClientSocket;
	/**
	 * Set in onCreate. The static helpers and the handler use it for preferences and broadcasts,
	 * so they need the service to have been created first.
	 */
	public static Context mContext;
	public static SendMessageThread mSendMessageThread;
	public static LoginSendMessageThread mLoginSendMessageThread;
	public static AIMessage mUserAiMessage = null;
	/** Messages that found no connection; they go out after the next successful login. */
	public static List<Object> mPendingList = new ArrayList<Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command builds new sender threads and replaces the ones held in these static
		// fields.
		mSendMessageThread = new SendMessageThread();
		mLoginSendMessageThread = new LoginSendMessageThread();
		User mUser = new User();
		Logs.i("111111111");
		mUser.setOperation("login");
		// An empty or null in-memory password falls back to the saved "pwd" preference, which
		// defaults to "".
		if (BaseApplication.pwd == null || BaseApplication.pwd.equals("")) {
			BaseApplication.pwd = PreferencesUtils.getString(mContext, "pwd",
					"");
		}

		if (BaseApplication.account == null
				|| BaseApplication.account.equals("")) {
			BaseApplication.account = PreferencesUtils.getString(mContext,
					"account", "");
		}
		Logs.i("222222222");
		mUser.setPassword(BaseApplication.pwd);
		// The account must be a decimal number here. Long.parseLong throws NumberFormatException
		// on "" or on any other text, such as when no account was ever saved.
		mUser.setAccount(Long.parseLong(BaseApplication.account));
		// The connection is made by the queued task, not on this thread.
		getInstanceTaksManager().addTask(new NetConnect(mUser));
		// START_STICKY asks the system to restart the service after it is killed. The intent is
		// not read, so a restart with a null intent takes the same path.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service is only started.
		return null;
	}

	/**
	 * Synchronized on the class, which is the same lock the two send methods hold, so the lazy
	 * creation runs once.
	 */
	public synchronized static TaskManager getInstanceTaksManager() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	public static void restartConnetcSocket() {
		Logs.i("重连成功.............");
		// A null socket means there is nothing to close, and the method goes straight to logging
		// in.
		if (mClientSocket != null) {
			try {
				// Input is shut down, then output, then the socket is closed. An IOException is
				// only logged, and the new login is queued anyway.
				mClientSocket.shutdownInput();
				mClientSocket.shutdownOutput();
				mClientSocket.close();

			} catch (IOException e) {
				e.printStackTrace();
				Logs.i(e.toString());
			}

		}
		// The credential fallback repeats the one in onStartCommand, with the same rule that the
		// account must parse as a long.
		User mUser = new User();
		mUser.setOperation("login");
		if (BaseApplication.pwd == null || BaseApplication.pwd.equals("")) {
			BaseApplication.pwd = PreferencesUtils.getString(mContext, "pwd",
					"");
		}
		if (BaseApplication.account == null
				|| BaseApplication.account.equals("")) {
			BaseApplication.account = PreferencesUtils.getString(mContext,
					"account", "");
		}
		mUser.setPassword(BaseApplication.pwd);
		mUser.setAccount(Long.parseLong(BaseApplication.account));
		getInstanceTaksManager().addTask(new NetConnect(mUser));
	}

	public  static synchronized void sendLoginObject(Object object)
	{
		// A null object is ignored. When there is no connection, the object is not kept; only a
		// reconnect is queued. mLoginSendMessageThread is set by onStartCommand, so that must have
		// run first.
		if (object!=null) {
			if (mClientSocket!=null&&mClientSocket.isConnected()) {
				mLoginSendMessageThread.sendMessageObject(mClientSocket, object);
			} else {
				restartConnetcSocket();
			}
		}
	}

	/**
	 * Like sendLoginObject, but through the regular sender thread, and an object that finds no
	 * connection is kept in mPendingList until the next login. Both methods are synchronized on
	 * the class, so calls to them never run at the same time.
	 */
	public synchronized static void sendMessageObject(Object object) {
		if (object!=null) {
			if (mClientSocket!=null&&mClientSocket.isConnected()) {
				mSendMessageThread.sendMessageObject(mClientSocket, object);
			} else {
				// The object is queued before the reconnect so that the login branch of mHandler
				// can resend it.
				mPendingList.add(object);
				restartConnetcSocket();
			}

		}
	}

	/**
	 * Handles two codes: LOGIN_PARAM and MESSAGE_PARAM. In both, msg.obj must be an AIMessage or
	 * the cast throws. Any other code is ignored.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent = new Intent();
			switch (msg.what) {
			case Constant.LOGIN_PARAM:// 登陆结果
				BaseApplication.mUserMessage = (AIMessage) msg.obj;
				// The login content is a JSON array whose first element is the user. A null or
				// empty array skips every post-login step, including flushing mPendingList.
				JSONArray mJsonArray = JSONArray.parseArray(BaseApplication.mUserMessage.getContent());
				if (mJsonArray!=null) {
					if (mJsonArray.size()!=0) {
						UserModel mUserModel = JSONObject.parseObject(mJsonArray.get(0).toString(),UserModel.class);
						BaseApplication.mUserModel = mUserModel;
						Logs.i("登陆成功"+BaseApplication.mUserMessage.getReceiver()+"........"+BaseApplication.mUserMessage.getSender());
						// 如果登陆成功，则开启下次的接收消息的socket的监听
						getInstanceTaksManager().addTask(new ReceiverMessageThread(mClientSocket));
						// The offline-message request goes out first, with the stored account as
						// sender, before anything kept in mPendingList.
						AIMessage message = new AIMessage();
						message.setSender(Long.parseLong(BaseApplication.account));
						message.setType(AIMessageType.GET_MES_OFFLINE);
						sendMessageObject(message);
						// Then what was kept while there was no connection.
						List<Object> mPending = new ArrayList<Object>(mPendingList);
						mPendingList.clear();
						for (Object pending : mPending) {
							sendMessageObject(pending);
						}
					}
				}
				break;
			case Constant.MESSAGE_PARAM:// 接收到消息
				AIMessage aiMessage = (AIMessage) msg.obj;
				if (aiMessage.getType() == AIMessageType.RET_ADD_FRIENDS) {// 1.添加好友返回的用户信息
					mIntent.setAction(Constant.add_friend_action);
					mIntent.putExtra(AIMessage.class.getName(), aiMessage);
					mContext.sendBroadcast(mIntent);

				} else if (aiMessage.getType() == AIMessageType.RET_MES_OFFLINE){// 2.消息列表：查询发送人信息后保存到本地
					Logs.i(aiMessage.getContent()+"......."+BaseApplication.phone);
					// The content is a JSON array of SocketModel rows. A null or empty list skips
					// the lookup and saves nothing.
					List<SocketModel> mSocketList = JSONArray.parseArray(aiMessage.getContent(),SocketModel.class);
					if (mSocketList!=null){
						if (mSocketList.size() != 0){
							// All rows are looked up by the first row's sender only. The lookup is
							// asynchronous, so the refresh broadcast below goes out before the
							// rows are saved; send_socket_action follows later from the callback.
							requestAccountData(mSocketList.get(0).getSender(),mSocketList,mIntent,aiMessage);
						}
					}
					Intent mIntents = new Intent(Constant.refresh_new_message);
					mIntents.putExtra(AIMessage.class.getName(), aiMessage);
					mContext.sendBroadcast(mIntents);
				} else {// 3.其它消息：保存到本地并通知
					// Local types map as follows: COM_MES becomes "2", SOUND_MESSAGE "4" and
					// GET_PIC "6". Any other type is not stored, but both broadcasts below still
					// go out.
					if (aiMessage.getType() == AIMessageType.COM_MES){
						sendMessageCast(aiMessage,"2",BaseApplication.phone);
					} else if (aiMessage.getType() == AIMessageType.SOUND_MESSAGE){
						sendMessageCast(aiMessage,"4",BaseApplication.phone);
					}else if (aiMessage.getType() == AIMessageType.GET_PIC){
						sendMessageCast(aiMessage,"6",BaseApplication.phone);
					}
					mIntent.setAction(Constant.notifaction_action);
					mIntent.putExtra(AIMessage.class.getName(), aiMessage);
					mContext.sendBroadcast(mIntent);

					Intent mIntents = new Intent(Constant.refresh_new_message);
					mIntents.putExtra(AIMessage.class.getName(), aiMessage);
					mContext.sendBroadcast(mIntents);
				}
				break;

			default:
				break;
			}
		};

	};

	/**
	 * Fetches the user for sender over HTTP GET, then saves every row in mList and broadcasts
	 * send_socket_action with aiMessage. The action is set on mIntent only inside the callback.
	 */
	private static void requestAccountData(String sender, final List<SocketModel> mList, final Intent mIntent, final AIMessage aiMessage) {
		// Any exception thrown while building or sending the request is discarded, and then
		// nothing is saved or broadcast.
		try{
			Logs.i(HttpConstant.GET_USER+"?account="+sender);
			BaseApplication.getInstanceBaseApplication().getInstanceHttpUtils().send(HttpRequest.HttpMethod.GET,HttpConstant.GET_USER+"?account="+sender,new RequestCallBack<String>() {

				// A failed lookup saves and broadcasts the rows all the same, with no mobile.
				@Override
				public void onFailure(HttpException e, String arg1) {
					onSuccess(null);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String mobile = null;
					if (responseInfo!=null&&responseInfo.result!=null) {
						// The response's result-code field carries the UserModel as a JSON string.
						BaseModel mBaseModel = JSONObject.parseObject(responseInfo.result, BaseModel.class);
						// Only code "10000" with a non-null result names the sender. The looked-up
						// mobile is the rows' owner; the global phone stays as it was.
						if (mBaseModel.getCode().equals(HttpConstant.RETURN_SUCESS)){
							if (mBaseModel.getResultCode()!=null) {
								BaseApplication.oUserModel = JSONObject.parseObject(mBaseModel.getResultCode(),UserModel.class);
								mobile = BaseApplication.oUserModel.getMobile();
							}
						}
					}
					// Each row's type must be a numeric string, or Integer.parseInt throws. Rows
					// whose type matches none of the three branches are not saved.
					for (SocketModel mSocketModel : mList) {
						if (Integer.parseInt(mSocketModel.getType()) == AIMessageType.COM_MES){
							saveSockeModel(mSocketModel,"2",mobile);
						} else if (Integer.parseInt(mSocketModel.getType()) == AIMessageType.SOUND_MESSAGE){
							saveSockeModel(mSocketModel,"4",mobile);
						}else if (Integer.parseInt(mSocketModel.getType()) == AIMessageType.GET_PIC){
							saveSockeModel(mSocketModel,"6",mobile);
						}
					}
					mIntent.setAction(Constant.send_socket_action);
					mIntent.putExtra(AIMessage.class.getName(), aiMessage);
					mContext.sendBroadcast(mIntent);
				}
			});
		}catch (Exception e) {
		}
	}
    /**
     * @param type 本地显示类型，"3"/"4" 附带语音数据，"5"/"6" 附带图片数据
     */
    private static void saveSockeModel(SocketModel mAiMessage,String type,String mobile)
    {
        // Builds one local row from an offline SocketModel and marks it unread with "0".
        SendMessageModel mSendMessageModel = new SendMessageModel();
        mSendMessageModel.setContent(mAiMessage.getContent());
        mSendMessageModel.setLocalType(type);
        mSendMessageModel.setMobile(mobile);
        mSendMessageModel.setReceiver(mAiMessage.getReceiver());
        mSendMessageModel.setSender(mAiMessage.getSender());
        mSendMessageModel.setIsRead("0");
        // The shown callers pass only "2", "4" or "6". So "4" stores the Base64 bytes as voice
        // data, "6" stores them as picture data, and "2" stores neither.
        if (type.equals("3")||type.equals("4"))
        {
            mSendMessageModel.setVoiceData(Base64.encode(mAiMessage.getBytes()));
        }

        if (type.equals("5")||type.equals("6"))
        {
            mSendMessageModel.setPictureData(Base64.encode(mAiMessage.getBytes()));
        }
        if (mAiMessage.getSenderNick()!=null) {
            mSendMessageModel.setNickName(mAiMessage.getSenderNick());
        }
        // Each save gets a fresh random id, so saving the same message twice gives two rows.
        // receiverId always holds the id of the last row built.
        mSendMessageModel.setId(UUID.randomUUID()+"");
        BaseApplication.receiverId = mSendMessageModel.getId();
        mSendMessageModel.setSendTime(mAiMessage.getSendTime());
        mSendMessageModel.setType(mAiMessage.getType()+"");
        // A DbException is logged and the row is lost, and the caller is not told.
        try {
            BaseApplication.getInstanceBaseApplication()
                    .getInstanceDbUtils().save(mSendMessageModel);
        } catch (DbException e) {
            e.printStackTrace();
            Logs.i(e.toString());
        }
    }

    /**
     * @param type 本地显示类型，"3"/"4" 附带语音数据，"5"/"6" 附带图片数据
     */
    private static void sendMessageCast(AIMessage mAiMessage,String type,String mobile)
    {
        // Same row building as saveSockeModel, but from a live AIMessage. Receiver and sender are
        // turned into text by string concatenation, and the handler passes the global phone as
        // mobile.
        SendMessageModel mSendMessageModel = new SendMessageModel();
        mSendMessageModel.setContent(mAiMessage.getContent());
        mSendMessageModel.setLocalType(type);
        mSendMessageModel.setMobile(mobile);
        mSendMessageModel.setReceiver(mAiMessage.getReceiver()+"");
        mSendMessageModel.setSender(mAiMessage.getSender()+"");
        mSendMessageModel.setIsRead("0");
        if (type.equals("3")||type.equals("4"))
        {
            mSendMessageModel.setVoiceData(Base64.encode(mAiMessage.getBytes()));
        }

        if (type.equals("5")||type.equals("6"))
        {
            mSendMessageModel.setPictureData(Base64.encode(mAiMessage.getBytes()));
        }
        if (mAiMessage.getSenderNick()!=null) {
            mSendMessageModel.setNickName(mAiMessage.getSenderNick());
        }

        mSendMessageModel.setId(UUID.randomUUID()+"");
        BaseApplication.receiverId = mSendMessageModel.getId();
        mSendMessageModel.setSendTime(mAiMessage.getSendTime());
        mSendMessageModel.setType(mAiMessage.getType()+"");
        try {
            BaseApplication.getInstanceBaseApplication()
                    .getInstanceDbUtils().save(mSendMessageModel);
        } catch (DbException e) {
            e.printStackTrace();
            Logs.i(e.toString());
        }
    }

}

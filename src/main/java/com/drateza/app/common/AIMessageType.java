package com.drateza.app.common;

/**
 * 消息类型
 */
public class AIMessageType {
	
    /***********************************************************
     * System interface
     ***********************************************************/
    
    /**
     * 返回成功
     */
    public final static int SUCCESS = 1;
    
    /**
     * 返回失败
     */
    public final static int FAIL = 2;
    
    /**
     * 推送消息给客户端
     */
    public final static int COM_MES = 3;
    
    
    /***********************************************************
     * aipn server intreface
     ***********************************************************/
    /**
     * 获取在线好友
     */
    public final static int GET_ONLINE_FRIENDS = 4;
    
    /**
     * 获取返回的在线好友
     */
    public final static int RET_ONLINE_FRIENDS = 5;
    
    /**
     * 获取组信息
     */
    public final static int GET_GROUPS = 6;
    
    /**
     * 获取返回的组信息
     */
    public final static int RET_GROUPS = 7;
    
    /***********************************************************
     * aims client interface
     ***********************************************************/
    
    /**
     * 登陆
     */
    public final static int LOGIN = 8;
    
    /**
     * 客户端请求加好友
     */
    public final static int GET_ADD_FRIENDS = 9;
    
    /**
     * 返回客户端请求加好友
     */
    public final static int RET_ADD_FRIENDS = 10;
    
    /**
     * 获取所有好友信息
     */
    public final static int GET_All_FRIENDS = 11;
    
    /**
     * 返回所有好友信息
     */
    public final static int RET_All_FRIENDS = 12;
    
    /**
     * 获取用户的离线消息
     */
    public final static int GET_MES_OFFLINE = 13;
    
    /**
     * 返回用户的离线消息
     */
    public final static int RET_MES_OFFLINE = 14;

    /**
     * 搜索用户信息
     */
    public final static int GET_SEARCH_USERS = 15;
    
    /**
     * 返回的搜索用户信息
     */
    public final static int RET_SEARCH_USERS = 16;
    
    /**
     * 客户端上线
     */
    public final static int GET_ONLINE = 17;
    
    /**
     * 通知好友上线
     */
    public final static int RET_ONLINE = 18;
    
    /**
     * 更新用户的状态，比如签名
     */
    public final static int RET_USER_MES = 19;
    
    /**
     * 客户端关闭
     */
    public final static int EXIT = 20;
    
    /**
     * 请求确认加好友
     */
    public final static int GET_ADD_FRIENDS_CONFIRM = 21;
    
    /**
     * 返回确认加好友推送消息给客户端
     */
    public final static int RET_ADD_FRIENDS_CONFIRM = 22;
    
    /**
     * 用户反馈
     */
    public final static int GET_USER_FEEDBACK = 23;
    
    /**
     * 用户反馈成功
     */
    public final static int RET_USER_FEEDBACK = 24;
    
    /**
     * 创建群
     */
    public final static int GET_CREATE_GROUP = 25;
    
    /**
     * 创建群返回
     */
    public final static int RET_CREATE_GROUP = 26;
    
    /**
     * 添加到群
     */
    public final static int GET_ADD_GROUP = 27;
    
    /**
     * 返回加群
     */
    public final static int RET_ADD_GROUP = 28;   
    
    /**
     * 请求确认加群
     */
    public final static int GET_ADD_GROUP_CONFIRM = 29;
    
    /**
     * 返回确认加群
     */
    public final static int RET_ADD_GROUP_CONFIRM = 30;
    
    /**
     * 获取查询群
     */
    public final static int GET_SEARCH_GROUP = 31;
    
    /**
     * 返回查询群
     */
    public final static int RET_SEARCH_GROUP = 32;
    
    /**
     * 发送语音
     */
    public final static int SOUND_MESSAGE = 33;
	
	/**
     * 发送离线语音
     */
    public final static int SOUND_MESSAGE_OFFLINE = 34;
	
	/**
     * 获取个人信息地图
     */
    public final static int GET_PERSONAL_GPS = 35;
	
	/**
     * 返回个人信息地图
     */
    public final static int RET_PERSONAL_GPS = 36;
  
  	/**
     * 获取全部位置列表
     */
    public final static int GET_ALl_GPS_LIST = 37;
  
  	/**
     * 返回全部位置列表
     */
    public final static int RET_ALL_GPS_LIST = 38;
    
    /**
     * 获取验证码
     */
    public final static int GET_CHECK_CODE = 39;
    
    /**
     * 获取语音列表
     */
    public final static int GET_SOUND_LIST = 40;
    
    /**
     * 返回语音列表
     */
    public final static int RET_SOUND_LIST = 41;
    
    /**
     * 系统错误
     */
    public final static int SYSTEM_ERROR = 42;
    
    
    /**
     * 获取用户的图片列表
     */
    public final static int GET_PIC = 43;
    
    /**
     * 返回用户的图片列表
     */
    public final static int RET_PIC = 44;
    
  	 /**
     * 获取博客
     */
    public final static int GET_BLOG = 45;
    
    /**
     * 返回用户的博客
     */
    public final static int RET_BLOG = 46;
    
    
	 /**
     * 获取博客列表
     */
    public final static int GET_BLOG_LIST = 47;
    
    /**
     * 返回博客列表结果
     */
    public final static int RET_BLOG_LIST = 48;
    
    /**
     * 获取群组信息
     */
    public final static int GET_GROUP_MES = 49;
    
    /**
     * 返回群组信息
     */
    public final static int RET_GROUP_MES = 50;
    
    /**
     * 获取用户更新信息
     */
    public final static int GET_USER_UPDATE = 51;
    
    /**
     * 返回用户更新信息
     */
    public final static int RET_USER_UPDATE = 52;
    
    /**
     * 获取群组语音信息
     */
    public final static int GET_GROUP_SOUND = 53;
    
    /**
     * 返回群组语音信息
     */
    public final static int RET_GROUP_SOUND = 54;
    
	/**
     * 获取群组图片
     */
    public final static int GET_GROUP_PIC = 55;
	
	/**
     * 返回群组图片
     */
    public final static int RET_GROUP_PIC = 56;
	
	/**
     * 返回离线好友动作信息
     */
    public final static int RET_USER_FRIENDS_OFFLINE = 57;
	
	/**
     * 离线组通讯
     */
    public final static int RET_GROUP_RELATION_OFFLINE = 58;
}

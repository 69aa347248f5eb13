/*
 * Empty subclass of the share SDK's WechatHandlerActivity, which supplies all its behavior.
 */
package com.zaltatro.talking.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	
}

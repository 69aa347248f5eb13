package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's result callback.
 */
public interface WeiboActionListener {
	void onComplete(AbstractWeibo weibo, int action, HashMap res);

	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onCancel(AbstractWeibo weibo, int action);
}

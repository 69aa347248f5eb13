package com.zaltatro.talking.common;

import android.content.Context;

/**
 * Base for helpers that keep a Context for later resolver or resource calls.
 */
public abstract class ContextHolder {
	protected Context context;
	
	public ContextHolder(Context context) {
		this.context = context;
	}
}

/*
 * Shows the about page from a bundled HTML asset in a WebView sized to fill the screen, and closes
 * when the close button is tapped or when any started activity returns a result.
 */
package com.zaltatro.talking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zaltatro.talking.common.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private View closeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		// Both window dimensions are set to fill the parent, and the attributes are written back
		// with setAttributes because changing the object alone does not resize the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = LayoutParams.FILL_PARENT;
		lp.width = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
		
		WebView about = (WebView) findViewById(R.id.about);
		// The transparent WebView lets the layout's own background show behind the page.
		about.setBackgroundColor(Color.TRANSPARENT);
		about.loadUrl("file:///android_asset/info/about-zh-rCN.html");
		closeButton = findViewById(R.id.closebutton);
		closeButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.closebutton:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result delivered here closes this screen as well.
		finish();
	}

}

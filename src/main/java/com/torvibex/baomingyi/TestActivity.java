/*
 * Shows the test layout and, on a button click or a Back key press, logs a message carrying the
 * current time and hands the same text to MyEventManager.postMsg with a tag; the Back path then
 * closes the activity.
 */
package com.torvibex.baomingyi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Date;

public class TestActivity extends Activity {
	 public final int MSG_FINISH_LAUNCHERACTIVITY = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.test);
		Button buttonLaunchSecond = findViewById(R.id.button21);//onClick
		buttonLaunchSecond.setOnClickListener(new Button.OnClickListener(){
        	  public void onClick(View v){
        		  MyEventManager.getMyEventManager();
    			  // Epoch milliseconds are appended to the text so each message shows when it was
    			  // sent.
    			  long date = new Date().getTime();
    			 
    			  Log.i( TestActivity.class.getName(), "wo是从原生来的TestActivity 点击按钮来的数据"+date);
    			  MyEventManager.postMsg("wo是从原生来的TestActivity 点击按钮来的数据"+date,"TestActivity");
        	 }
         });
		


		
		
	}
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        if(keyCode == KeyEvent.KEYCODE_BACK) { 
	        	MyEventManager.getMyEventManager();
	  			long date = new Date().getTime();
	  			Log.i( TestActivity.class.getName(), "我要关闭了  。。。。TestActivity"+date);
				// Posted under a different tag from clicks, and before finish runs.
				MyEventManager.postMsg("我要关闭了  。。。。TestActivity"+date,"onShowXX");

	  			this.finish();
	        	
	            return false; 
	        } 
	        return super.onKeyDown(keyCode, event); 
	  } 
	
}

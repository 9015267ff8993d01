/*
 * Drives voice input into a text field through the speech library and keeps all its state in
 * static fields. initSpeechUtil logs in when needed and creates the recognizer; setSpeechUI binds
 * the target EditText and builds the dialog; startSpeech then starts listening and shows the
 * dialog, so both setup calls must come first. Recognizer callbacks insert the recognised text at
 * the cursor, animate the microphone image by volume and close the dialog when recognition ends.
 */
package com.iflytek.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.gansuyun.R;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUser;

import java.util.ArrayList;

public class SpeechUtil {
	private static Dialog speechDialog ;
	private static EditText edit ;
	private static Context context ;
	
	private static SpeechRecognizer recognizer;
	private static ImageView speech_image;
	private static String initParams = null;
	
	/**
	 * The login reports back through loginListener, which only logs a failure. The recognizer is
	 * created next in either case.
	 */
	public static void initSpeechUtil(Context context){
		initParams = "appid=" + context.getString(R.string.app_id);
        //未登录时先登录
        if(SpeechUser.getUser().getLoginState() == SpeechUser.Login_State.Unlogin){
        	  SpeechUser.getUser().login(context, null, null,initParams,loginListener );
        }
		//创建语音识别对象
	   recognizer =
	   SpeechRecognizer.createRecognizer(context,initParams);
	}
	
	/**
	 * Each call replaces the stored context, text field and dialog, so speech goes to the most
	 * recently bound EditText. The context must be an Activity, because showVolume casts it to one
	 * to reach the UI thread.
	 */
	public static void setSpeechUI(Context mcontext,EditText medit){
	   context = mcontext ;
	   edit = medit ;
       speechDialog = new Dialog(context,R.style.TANCStyle);
  	   speechDialog.setContentView(R.layout.dialog_speech);
  	   speechDialog.setCanceledOnTouchOutside(false);
  	   speechDialog.findViewById(R.id.speech_end).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recognizer.stopListening();//停止语音识别
				speechDialog.cancel();
			}
		});
  	   
  	   speechDialog.findViewById(R.id.speech_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recognizer.cancel();//取消语音识别
				speechDialog.cancel();
			}
		});
  	   speech_image = (ImageView) speechDialog.findViewById(R.id.speech_image);
        
	}
	
	
	public static void startSpeech (){
		//开始语音识别
		recognizer.startListening(mRecoListener, "sms", null,null);	
		speechDialog.show();
	}
	
	private static RecognizerListener mRecoListener = new RecognizerListener(){

   	public void onBeginOfSpeech() {
   	}

   	public void onEndOfSpeech() {
   	}

   	public void onResults(ArrayList<RecognizerResult> results,
   			boolean islast) {
   		// Concatenates the text of every result in the batch, inserts it at the cursor and places
   		// the cursor after it. For example, two characters inserted at position 3 leave the cursor
   		// at 5.
   		String text = "" ;
		for (int i=0; i < results.size(); i++) {
			RecognizerResult result = results.get(i);
			text += result.text;
		}
		Editable et = edit.getText() ;
		int start = edit.getSelectionStart() ;
		et.insert(start, text);//在光标处插入识别出的文字
		edit.setText(et);
		edit.setSelection(start+text.length());
   	}

   	public void onVolumeChanged(int volume) {
       	showVolume(volume);
   	}
   	
   	// Closes the dialog whether recognition ended with or without an error.
   	public void onEnd(SpeechError error) {
		if(error != null){
			Log.e("语音转写:", "error:"+error.getErrorCode()+","+error.getErrorDesc());
		}
		speechDialog.cancel();
	}
   	
	
   	@Override
   	public void onCancel() {
   	}
   	public void onEvent(int eventType, int arg1, int arg2, String msg) {
		
	}		
   	
   };
   
   private static SpeechListener loginListener = new SpeechListener(){

		@Override
		public void onEvent(int eventType, Bundle params) {
			
		}
		
		@Override
		public void onData(byte[] buffer) {
			
		}
		
		@Override
		public void onEnd(SpeechError error) {
			if(error != null){
				Log.e("语音转写:","登录失败");
			}
		}
	};
	
	
   	/**
   	 * Maps the volume to one of four images on the UI thread: below 1, 1 to 9, 10 to 19, and 20 or
   	 * more. A volume of 15 shows the third image.
   	 */
   	private static void showVolume(final int volume){
   		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(volume < 1){
					speech_image.setImageResource(R.drawable.speech_mic_wave01);
				}else if(volume < 10){
					speech_image.setImageResource(R.drawable.speech_mic_wave02);
				}else if(volume < 20){
					speech_image.setImageResource(R.drawable.speech_mic_wave03);
				}else{
					speech_image.setImageResource(R.drawable.speech_mic_wave04);
				}
			}
		});
   	}
   	
   	
}

/*
 * Lets the user switch their profile sex between male and female and save it to the server. The
 * current choice is read from the shared cached UserInfo, and tapping an option redraws the marks
 * at once. It then sends a save request with code 1 or 2 and shows a loading dialog that the user
 * can cancel. On a true status the code is written back to the cached UserInfo and the screen
 * closes. A false status, an unparseable body or an HTTP failure closes the dialog and shows an
 * error toast instead.
 */
package com.iflytek.gansuyun.views.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.GlobalInfoCache;
import com.iflytek.gansuyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SexActivity extends BaseActivity{

	private ImageView imgMale;
	private ImageView imgFemale;
	private TextView tvMale;
	private TextView tvFemale;
	private RelativeLayout layoutMale;
	private RelativeLayout layoutFemale;
	
	private AsyncHttpClient client;
	private EduApplication app;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_layout);
		
		app=(EduApplication) getApplicationContext();
		userInfo=GlobalInfoCache.getInstance().getUserInfo();
		client=app.getClient();
		
		init();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SexActivity.this.finish();
			}
		});
	}
	
	private void init() {
		tvMale=(TextView) findViewById(R.id.sex_tv_male);
		tvFemale=(TextView) findViewById(R.id.sex_tv_female);
		imgMale=(ImageView) findViewById(R.id.set_img_male);
		imgFemale=(ImageView) findViewById(R.id.sex_img_female);
		layoutMale=(RelativeLayout) findViewById(R.id.sex_male);
		layoutFemale=(RelativeLayout) findViewById(R.id.sex_female);
		
		// Only the string "1" counts as male; any other value, including "2", shows female as
		// selected. The disabled text view and the visible check image together mark the chosen
		// option.
		if (userInfo.getSex().equals("1")) {
			tvMale.setEnabled(false);
			imgMale.setVisibility(View.VISIBLE);
			tvFemale.setEnabled(true);
			imgFemale.setVisibility(View.GONE);
		}
		else
		{
			tvMale.setEnabled(true);
			imgMale.setVisibility(View.GONE);
			tvFemale.setEnabled(false);
			imgFemale.setVisibility(View.VISIBLE);
		}
		
		layoutMale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The marks change before the server answers; only the success path writes the new
				// value into userInfo.
				tvMale.setEnabled(false);
				imgMale.setVisibility(View.VISIBLE);
				tvFemale.setEnabled(true);
				imgFemale.setVisibility(View.GONE);
				// The request starts before the dialog is shown. Cancelling the dialog calls
				// cancelAllRequests on the client obtained from the application, so it stops every
				// request on that client, not just this one.
				ModifySex(1);
				DialogUtil.showLoadingDialog(SexActivity.this, new OnCancelRequest() {
					
					@Override
					public void cancelRequest() {
						client.cancelAllRequests(true);
					}
				});
			}
		});
		
		layoutFemale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				tvMale.setEnabled(true);
				imgMale.setVisibility(View.GONE);
				tvFemale.setEnabled(false);
				imgFemale.setVisibility(View.VISIBLE);
				ModifySex(2);
				DialogUtil.showLoadingDialog(SexActivity.this, new OnCancelRequest() {
					
					@Override
					public void cancelRequest() {
						client.cancelAllRequests(true);
					}
				});
			}
		});
	}
	
	/**
	 * sex arrives as the int 1 or 2 and is stored back as String.valueOf(sex), so a save of 1
	 * gives "1", which matches the male check in init.
	 */
	private void ModifySex(final int sex)
	{
		String url="http://server.example:9101/EduSNS/doSaveProfile";
		RequestParams params=new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("sex", sex);
		
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				// Strips a leading byte order mark, which JSONObject would otherwise fail to
				// parse.
				if (result.startsWith("\ufeff"))
				{
					result=result.substring(1);
				}
				
				try {
					JSONObject json=new JSONObject(result);
					// getBoolean throws JSONException when "status" is missing or not a boolean,
					// so that case ends in the same error toast as a false status.
					boolean status=json.getBoolean("status");
					if (status) {
						// Updating the shared cached object lets other screens read the new value
						// without fetching it again. This path calls finish without calling
						// cancleLoadingDialog.
						userInfo.setSex(String.valueOf(sex));
						SexActivity.this.finish();
					}
					else
					{
						DialogUtil.cancleLoadingDialog(SexActivity.this);
						ToastUtil.showErrorToast(SexActivity.this, "修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.cancleLoadingDialog(SexActivity.this);
					ToastUtil.showErrorToast(SexActivity.this, "修改失败");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				DialogUtil.cancleLoadingDialog(SexActivity.this);
				ToastUtil.showErrorToast(SexActivity.this, "修改失败");
			}
		});
	}
}

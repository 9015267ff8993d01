/*
 * A menu screen with a back button and four statistics buttons, each opening its own activity. The
 * two usage screens receive a "type" extra set to "resourceUsage". The screen registers with the
 * EventBus in onCreate and unregisters in onDestroy. Its two event handlers only read the event
 * type.
 */
package com.iflytek.gansuyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.common.BaseActivity;
import com.iflytek.gansuyun.events.RegulationEvents;
import com.iflytek.gansuyun.events.ResourceEvents;

import de.greenrobot.event.EventBus;

/**   
 *    
 * 项目名称：GanSuYun      
 * 类名称：RegulationStatView     
 *   
 */
public class RegulationStatView extends BaseActivity implements
		View.OnClickListener {
	// 标题栏返回按钮
	private TextView rsv_tv_back;
	// 资源贡献统计按钮
	private TextView rsv_tv_zygxtj;
	// 资源使用统计按钮
	private TextView rsv_tv_zysytj;
	// 空间开设统计按钮
	private TextView rsv_tv_kjkstj;
	// 设备使用统计按钮
	private TextView rsv_tv_sbsytj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.regulation_stat_view);
		// Must follow setContentView, because initView looks up views in this layout.
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsv_tv_back://标题栏返回按钮
			finish();
			break;
		case R.id.rsv_tv_zygxtj://资源贡献统计按钮
			Intent intentToResourceContributionView = new Intent(
					RegulationStatView.this,
					ResourceContributionView.class);
			startActivity(intentToResourceContributionView);
			break;
		case R.id.rsv_tv_zysytj://资源使用统计按钮
			Intent intentToResourceUsageView = new Intent(
					RegulationStatView.this,
					ResourceUsageView.class);
			// The target reads this "type" extra; the facility screen below is given the same
			// value.
			intentToResourceUsageView.putExtra("type", "resourceUsage");
			startActivity(intentToResourceUsageView);
			break;
		case R.id.rsv_tv_kjkstj://空间开设统计按钮
			Intent intentToSpaceEstablishView = new Intent(
					RegulationStatView.this,
					SpaceEstablishView.class);
			startActivity(intentToSpaceEstablishView);
			break;
		case R.id.rsv_tv_sbsytj://设备使用统计按钮
			Intent intentToFacilityUsageView = new Intent(
					RegulationStatView.this,
					FacilityUsageView.class);
			// Same "type" value as the resource usage screen.
			intentToFacilityUsageView.putExtra("type", "resourceUsage");
			startActivity(intentToFacilityUsageView);
			break;
		default:
			break;
		}

	}

	private void initView() {
		rsv_tv_back = (TextView) findViewById(R.id.rsv_tv_back);
		rsv_tv_back.setOnClickListener(this);
		rsv_tv_zygxtj = (TextView) findViewById(R.id.rsv_tv_zygxtj);
		rsv_tv_zygxtj.setOnClickListener(this);
		rsv_tv_zysytj = (TextView) findViewById(R.id.rsv_tv_zysytj);
		rsv_tv_zysytj.setOnClickListener(this);
		rsv_tv_kjkstj = (TextView) findViewById(R.id.rsv_tv_kjkstj);
		rsv_tv_kjkstj.setOnClickListener(this);
		rsv_tv_sbsytj = (TextView) findViewById(R.id.rsv_tv_sbsytj);
		rsv_tv_sbsytj.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the register in onCreate; without it the bus would keep delivering to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any RegulationEvents posted while this screen is registered arrives here on a background
	 * thread; only its type is read.
	 */
	public void onEventAsync(RegulationEvents event) {
		event.getType();
	}
	
	/**
	 * ResourceEvents arrive here on the UI thread and are likewise only inspected for type.
	 */
	public void onEventMainThread(ResourceEvents event) {
		event.getType();
	}
}

/*
 * Shows the candidate items for a part picked on another screen and hands the user's choice back
 * to the caller through setResult. The part comes from MainApp.theApp.getChangeParts(), and
 * onCreate fills mList from it before initView builds the adapter over that list. The ids received
 * in the launch intent are copied unchanged into the result, so the caller can find the row that
 * changed. Tapping a row returns cancel 0 with the chosen item, the cancel button returns cancel 1
 * with no item, and the back arrow sets no result.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.adapter.ChangeBrandAdapter;
import com.mc.bean.BrandBean;
import com.mc.bean.CarParts;
import com.mc.bean.Parts;
import com.mc.util.UmengClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChangeBrandActivity extends Activity implements View.OnClickListener{
	private ImageView main_left;
	private TextView main_title;
	private ListView lv_brand;
	private ChangeBrandAdapter adapter;
	
	/**
	 * Along with serviceId, partId and grade, this is read from the launch intent (default -1) and
	 * only echoed back in the result intent.
	 */
	private int position;
	private int serviceId;
	private int partId;
	private int grade;
	/**
	 * Used only as the third argument of the ChangeBrandAdapter.
	 */
	private int oem;
	
	private Parts parts;
	private List<BrandBean> brandList;
	private Button bt_no;
	
	/**
	 * Backing list of the adapter; it is filled only once, in onCreate, before initView hands it
	 * over.
	 */
	private List<CarParts> mList = new ArrayList<CarParts>();
	private String serviceName;  // 服务项目的名字
	private String proName; //套餐名字
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_change_brand_layout);
		
		position=getIntent().getIntExtra("position", -1);
		serviceId = getIntent().getIntExtra("serviceId",-1);
		partId	= getIntent().getIntExtra("partId",-1);
		grade = getIntent().getIntExtra("grade", -1);
		oem =  getIntent().getIntExtra("oem", -1);
		serviceName = getIntent().getStringExtra("serviceName");
		proName = getIntent().getStringExtra("proName");
		
		// Has to run before the branch below, because that branch writes into main_title.
		initTopBar();
		
		parts = MainApp.theApp.getChangeParts();
		
		// If parts is null or getIsParts() is neither 1 nor 0, mList stays empty and the title
		// keeps its layout text.
		if(parts!=null&&parts.getIsParts()==1){ //商品
			if(!parts.isMoreBrand()){
				brandList = parts.getSelecItems();
				if(brandList!=null){
					for(int i=0;i<brandList.size();i++){
						// Takes only the first item of each non-empty group, so groups holding 2,
						// 0 and 4 items give two rows.
						if(brandList.get(i).getItemList()!=null&&brandList.get(i).getItemList().size()>0){
							//0 表示可选中的 所有品牌
							mList.add(brandList.get(i).getItemList().get(0));
						}
					}
				}
			}else{
				if(parts.getSelectCarPartsList()!=null && parts.getSelectCarPartsList().size() > 0){
					mList.add(parts.getSelectCarPartsList().get(0));
				}
			}
			main_title.setText("更换品牌");
			
		}else if(parts!=null&&parts.getIsParts()==0){ //非商品
			
			// For non-product parts, every selected item becomes a row, not only the first.
			if(parts.getSelectCarPartsList()!=null){
				mList.addAll(parts.getSelectCarPartsList());
			}
			main_title.setText("更换商品");
		}
		
		
		initView();
	}

	private void initTopBar(){
		main_left = (ImageView) findViewById(R.id.main_left);
		main_title = (TextView) findViewById(R.id.main_title);
		
		main_left.setOnClickListener(this);
	}
	
	private void initView(){
		bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(this);
		
		// INVISIBLE rather than GONE, so the button still takes its space in the layout.
		if(parts!=null&&parts.isCanCancel()){ //可取消
			bt_no.setVisibility(View.VISIBLE);
		}else{
			bt_no.setVisibility(View.INVISIBLE);
		}
		
		lv_brand = (ListView) findViewById(R.id.lv_brand);
		
		adapter = new ChangeBrandAdapter(this,mList,oem);
		lv_brand.setAdapter(adapter);
		lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes mList directly, because the adapter was built over this same list.
				UmengClick.umengClick17_18(17,proName, serviceName, mList.get(arg2).getBrandName(),parts.getShowitem().getBrandName(), ChangeBrandActivity.this);
				
				Intent intent = new Intent();
				intent.putExtra("cancel", 0);
				// The CarParts object travels as an intent extra, so it has to be a type that
				// putExtra accepts.
				intent.putExtra("item", mList.get(arg2));
				
				intent.putExtra("serviceId", serviceId);
				intent.putExtra("partId",partId);
				intent.putExtra("position", position);
				intent.putExtra("grade", grade);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_no://不更换
			UmengClick.umengClick17_18(17,proName, serviceName, "", parts.getShowitem().getBrandName(), ChangeBrandActivity.this);
			Intent intent = new Intent();
			// Cancel 1 tells the caller to keep the current item, so no "item" extra is added.
			intent.putExtra("cancel", 1);
			intent.putExtra("serviceId", serviceId);
			intent.putExtra("partId",partId);
			intent.putExtra("position", position);
			intent.putExtra("grade", grade);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.main_left:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;

		default:
			break;
		}
	}

}

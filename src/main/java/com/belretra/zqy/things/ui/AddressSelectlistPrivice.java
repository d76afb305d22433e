/*
 * Drives a cascading address picker in which each selection reloads the next spinner from
 * AreaDBManager. A province choice fills both the city and district lists, a city choice refills
 * the districts, and a district choice records the result. The chosen names live in the province,
 * city and district fields, which the three listeners fill in that order. Submit and back both
 * just finish the activity; back also plays the right-slide animation.
 */
package com.belretra.zqy.things.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.adapter.MyAdapter;
import com.belretra.zqy.things.db.AreaDBManager;
import com.belretra.zqy.things.view.MyListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Three cascading spinners pick province, city and district from areaData; the result goes back to
 * the caller with result code 1 as the extras "province", "city" and "district".
 */
public class AddressSelectlistPrivice extends Activity {
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;
	/**
	 * These start null and are set only by the selection listeners. Whatever they hold when a
	 * district is picked is what goes into the result extras.
	 */
	private String province = null ;
	private String city = null;
	private String district = null;
	/**
	 * Reassigned to a new AreaDBManager on every initSpinner call.
	 */
	private AreaDBManager dbm;
	private Button submit;
	private ImageButton back;
	private TextView title;
	private Button next;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_address);
		
		// 获得id
		back = (ImageButton) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.title);
		title.setText("请选择省、市、区");
		spinner1 = (Spinner)findViewById(R.id.spinner1);
		spinner2 = (Spinner)findViewById(R.id.spinner2);
		spinner3 = (Spinner)findViewById(R.id.spinner3);
		submit = (Button)findViewById(R.id.submit);
		spinner1.setPrompt("省");
		spinner2.setPrompt("城市");
		spinner3.setPrompt("地区");
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		// INVISIBLE rather than GONE, so the unused button still keeps its space in the title bar.
		next.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});
		// 初始化spinner数据
		initSpinner1();
		
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

		
	}
	/**
	 * Builds the province adapter from the database and attaches listener 1, which starts the city
	 * and district cascade.
	 */
	public void initSpinner1(){
		dbm = new AreaDBManager(this);
		List<MyListItem> resultList = new ArrayList<MyListItem>();
		// The province list is queried with type "p" and an empty parent code.
		resultList = dbm.queryBaseDataByTypeAndCode("p", "");
		MyAdapter adapter = new MyAdapter(this, resultList);
		spinner1.setAdapter(adapter);
		spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());

	}
	/**
	 * Each call replaces both the adapter and the listener, so the old city list and its selection
	 * are dropped.
	 */
	public void initSpinner2(String pcode){
		dbm = new AreaDBManager(this);
		List<MyListItem> resultList = new ArrayList<MyListItem>();
		resultList = dbm.queryBaseDataByTypeAndCode("c", pcode);
		MyAdapter adapter = new MyAdapter(this, resultList);
		spinner2.setAdapter(adapter);
		spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());

	}
	/**
	 * Loads districts (type "s") whose parent is pcode. It is called with either a province code
	 * or a city code, so the list shown depends on which listener called it last.
	 */
	public void initSpinner3(String pcode){
		dbm = new AreaDBManager(this);
		List<MyListItem> resultList = new ArrayList<MyListItem>();
		resultList = dbm.queryBaseDataByTypeAndCode("s", pcode);
		MyAdapter adapter = new MyAdapter(this, resultList);
		spinner3.setAdapter(adapter);
		spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
	}
	//spinner1 listener
	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The cast holds because every adapter set in this class is a MyAdapter built over
			// MyListItem rows.
			province = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			// The chosen item's code is the parent code for the next level's query; only the name
			// is kept for the result.
			String pcode = ((MyListItem) adapterView.getItemAtPosition(position)).getCode();
			initSpinner2(pcode);
			// The district list is first filled with the province code; it is reloaded with the
			// city code once spinner2 reports a city.
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	
	}
	//spinner2 listener
	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			// Only the name is stored in city. The code is used just to query that city's
			// districts.
			city = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			String pcode = ((MyListItem) adapterView.getItemAtPosition(position)).getCode();
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	
	}
	//spinner3 listener
	class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The result is set on every district selection, not on submit. Submit only finishes,
			// so the last selection wins. If no district was ever selected, no result is set.
			district = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			Intent in = new Intent();
			Bundle b=new Bundle();
			b.putString("province", province);
			b.putString("city", city);
			b.putString("district", district);
			in.putExtras(b);
			// Result code 1 is used rather than RESULT_OK (-1), so the caller has to test for 1 to
			// read the address.
			setResult(1, in);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	
	}
}

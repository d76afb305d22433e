/*
 * Collects policy search filters (issuing organization, policy nature and region level, plus a
 * free-text title) and launches PolicySearchResultListActivity with them. The module extra read in
 * onCreate picks the title and the analytics page name. onResume fills the three option lists from
 * CityDBManagerNew. Each filter row opens a dialog over a snapshot of its list, and the choice
 * sets both a label and the matching filter field. Submit sends whatever the fields hold at that
 * moment, with an empty string meaning no filter.
 */
package com.belretra.zqy.things.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.doright.xiac.R;

import com.belretra.zqy.things.db.CityDBManagerNew;
import com.belretra.zqy.things.utils.CommonUtil;
import com.belretra.zqy.things.utils.ImeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PolicySearchActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lyOrg;
	private LinearLayout lyProperty;
	private LinearLayout lyArea;
	private TextView tvOrg;
	private TextView tvProperty;
	private TextView tvArea;
	private TextView tvContent;
	private View mBackBtn;
	private TextView mTitle;
	private CityDBManagerNew dbm;
	private TextView submit;
	/**
	 * Set in initView and used as the key for both onPageStart and onPageEnd, so the two calls
	 * stay paired.
	 */
	private String pageName = "";
	/**
	 * The three filter values stay empty until a dialog choice is made; they are sent as the
	 * extras jg, xz and qy.
	 */
	private String org = "";
	private String property = "";
	private String area = "";
	private String module = "";
	/**
	 * The option lists stay empty until the first onResume, which fills them and appends the "全部"
	 * entry to each.
	 */
	private List<String> jgsList = new ArrayList<String>();
	private List<String> xzsList = new ArrayList<String>();
	private List<String> qysList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		View view = getLayoutInflater().inflate(R.layout.policy_search, null);
		setContentView(view);
		// The content view is installed before BaseActivity.onCreate runs.
		super.onCreate(savedInstanceState);
		this.getIntentData();
		this.initView();
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		if (CommonUtil.isNotEmpty(intent)) {
			// module stays null if the extra is absent, and initView calls module.equals, so the
			// launching intent is expected to carry "module".
			this.module = intent.getStringExtra("module");
		}
	}

	private void initView() {
		mBackBtn = this.findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		submit = (TextView) findViewById(R.id.poliy_search_submit);
		submit.setOnClickListener(this);
		lyArea = (LinearLayout) this.findViewById(R.id.ly_area);
		lyOrg = (LinearLayout) this.findViewById(R.id.ly_org);
		lyProperty = (LinearLayout) this.findViewById(R.id.ly_property);
		lyArea.setOnClickListener(this);
		lyProperty.setOnClickListener(this);
		lyOrg.setOnClickListener(this);
		tvOrg = (TextView) findViewById(R.id.poliy_org);
		tvProperty = (TextView) findViewById(R.id.poliy_property);
		tvArea = (TextView) findViewById(R.id.policy_area);
		tvContent = (TextView) findViewById(R.id.poliy_title);
		mTitle = (TextView) findViewById(R.id.title);
		dbm = new CityDBManagerNew(this);

		// The literal includes a trailing space; any other value, including "policyLaws" without
		// it, selects the special search title.
		if(module.equals("policyLaws ")){
			mTitle.setText("政策法规搜索");
			pageName =	"政策搜索"	;
		}else{
			mTitle.setText("专项搜索");
			pageName =	"专项搜索"	;
		}

	}

	private void getData() {
		// Each list is queried at most once per activity instance: after "全部" is appended it is
		// never empty again. For example, a query returning ["A", "B"] leaves ["A", "B", "全部"],
		// and even an empty query result leaves ["全部"].
		if (jgsList.isEmpty()) {
			jgsList = dbm.queryNameByType("jg");
			jgsList.add("全部");
		}
		if (xzsList.isEmpty()) {
			xzsList = dbm.queryNameByType("xz");
			xzsList.add("全部");
		}
		if (qysList.isEmpty()) {
			// The region list is queried with type code "cj", not "qy".
			qysList = dbm.queryNameByType("cj");
			qysList.add("全部");
		}
	}

	@Override
	protected void onResume() {
		getData();
		// Starts the page under the name chosen in initView; onPause ends it under the same name.
		MobclickAgent.onPageStart(pageName);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(pageName);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before dispatching any click, back included, so a dialog or the
		// next screen is not covered by it.
		ImeUtil.hideIme(this);
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.ly_org:
			setPolicyOrgDialog();
			break;
		case R.id.ly_property:
			setPolicyPropertyDialog();
			break;
		case R.id.ly_area:
			setPolicyAreaDialog();
			break;
		case R.id.poliy_search_submit:
			Intent intent = new Intent(this, PolicySearchResultListActivity.class);
			intent.putExtra("module", this.module);
			// The free-text title goes out as "title", and titleWithType is always 1 from this
			// screen.
			intent.putExtra("title", tvContent.getText().toString());
			intent.putExtra("xz", property);
			intent.putExtra("jg", org);
			intent.putExtra("qy", area);
			intent.putExtra("titleWithType", 1);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	private void setPolicyOrgDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("发布机构");
		int size = jgsList.size();

		// The picked index points into this snapshot, so later list changes do not shift the choice.
		final String[] arr = jgsList.toArray(new String[size]);
		b.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the "全部" entry clears the label and the filter. With ["A", "B", "全部"],
				// which == 2 sets org to "" while which == 0 sets it to "A".
				if (!arr[which].equals("全部")) {
					tvOrg.setText(arr[which]);
					org = arr[which];
				} else {
					tvOrg.setText("");
					org = "";
				}
			}
		});
		b.create().show();
	}

	private void setPolicyPropertyDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("政策性质");
		int size = xzsList.size();
		// Same snapshot-and-sentinel handling as the organization dialog, applied to the policy
		// nature filter.
		final String[] arr = xzsList.toArray(new String[size]);
		b.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!arr[which].equals("全部")) {
					tvProperty.setText(arr[which]);
					property = arr[which];
				} else {
					tvProperty.setText("");
					property = "";
				}

			}
		});
		b.create().show();
	}

	private void setPolicyAreaDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("区域层级");
		int size = qysList.size();
		// Same snapshot-and-sentinel handling, applied to the region level filter sent as qy.
		final String[] arr = qysList.toArray(new String[size]);
		b.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!arr[which].equals("全部")) {
					tvArea.setText(arr[which]);
					area = arr[which];
				} else {
					tvArea.setText("");
					area = "";
				}

			}
		});
		b.create().show();
	}

}

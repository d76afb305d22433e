/*
 * Builds the home grid from the string array home_entries and routes each tap by grid position.
 * Three parallel arrays give, for each position, the activity to open, an optional "type" extra
 * and whether a signed-in user is needed. A user counts as signed in only when Constants.userInfo
 * is non-null and has a non-empty id. The title-bar button casts the host to MainActivity, so this
 * fragment must be hosted there.
 */
package com.belretra.zqy.things.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.doright.xiac.R;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.ui.ApplyProblemActivity;
import com.belretra.zqy.things.ui.BusinessAssistantTabActivity;
import com.belretra.zqy.things.ui.BusinessBuilderTabActivity;
import com.belretra.zqy.things.ui.CenterActionTabActivity;
import com.belretra.zqy.things.ui.DynamicListActivity;
import com.belretra.zqy.things.ui.FinanceServiceTabActivity;
import com.belretra.zqy.things.ui.LoginActivity;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.SupplyDemandTabActivity;
import com.belretra.zqy.things.utils.StringUtil;

/**
 * MainActivity 的首页: 各服务模块的入口
 */
public class HomeFragment extends Fragment {
	public static final String TAG = HomeFragment.class.getSimpleName();
	private static final String HOME_SCHEME = "settings";
	private static final String HOME_AUTHORITY = "home";
	public static final Uri HOME_URI = new Uri.Builder().scheme(HOME_SCHEME)
			.authority(HOME_AUTHORITY).build();

	/** 与 R.array.home_entries 一一对应 */
	private static final Class<?>[] ENTRIES = { PolicyHallTabActivity.class, FinanceServiceTabActivity.class,
			BusinessAssistantTabActivity.class, SupplyDemandTabActivity.class, BusinessBuilderTabActivity.class,
			CenterActionTabActivity.class, DynamicListActivity.class, DynamicListActivity.class,
			ApplyProblemActivity.class };
	/** DynamicListActivity 的 "type": 1101 通知公告, 1401 最新动态 */
	private static final String[] TYPES = { null, null, null, null, null, null, "1101", "1401", null };
	/** 中心活动, 通知公告, 最新动态 要先登录 */
	private static final boolean[] LOGIN_FIRST = { false, false, false, false, false, true, true, true, false };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		ImageButton back = (ImageButton) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).onActionsButtonClick(v);
			}
		});
		GridView grid = (GridView) view.findViewById(R.id.home_grid);
		// This ArrayAdapter constructor sets each entry string as the text of the whole row, so
		// home_item must be a layout whose root is a TextView.
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.home_item,
				getResources().getStringArray(R.array.home_entries)));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping position 6 while signed out opens LoginActivity with no extra,
				// since the extra is skipped on that path. Once signed in, the same tap opens
				// DynamicListActivity with type "1101". Positions whose LOGIN_FIRST entry is false
				// never check the user.
				boolean login = LOGIN_FIRST[position]
						&& !(Constants.userInfo != null && StringUtil.isNotEmpty(Constants.userInfo.getUserId()));
				Intent intent = new Intent(getActivity(), login ? LoginActivity.class : ENTRIES[position]);
				if (!login && TYPES[position] != null) {
					intent.putExtra("type", TYPES[position]);
				}
				startActivity(intent);
				// Must come after startActivity, because it overrides the transition of the launch
				// just requested.
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return view;
	}
}

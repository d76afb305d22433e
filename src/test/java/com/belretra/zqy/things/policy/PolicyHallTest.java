package com.belretra.zqy.things.policy;

import static com.belretra.zqy.things.policy.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belretra.zqy.things.fragment.PolicyLawsServiceListFragment;
import com.belretra.zqy.things.model.PolicieInfo;
import com.belretra.zqy.things.ui.PolicyHallTabActivity;
import com.belretra.zqy.things.ui.PolicySearchResultListActivity;
import com.belretra.zqy.things.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.doright.xiac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The policy hall (J19, J20): policy laws with paging and tags, search, reminders, special declarations. */
@RunWith(RobolectricTestRunner.class)
public class PolicyHallTest {

    @Test
    public void lawsListPagesOnPullUpAndTagsOpenTheirPolicies() {
        PolicyHallTabActivity hub = start(PolicyHallTabActivity.class);
        PolicyLawsServiceListFragment laws = tab(hub, PolicyLawsServiceListFragment.class);
        PullToRefreshListView pull = (PullToRefreshListView) laws.getView().findViewById(R.id.lv_lists);
        ListView list = pull.getRefreshableView();
        waitForRows(list, 10);
        assertEquals("园区企业上市扶持办法", ((PolicieInfo) rows(list).getItem(0)).getTitle());
        assertEquals(Mode.BOTH, pull.getMode());

        pull(pull, true);
        waitForRows(list, 12);
        assertEquals("园区企业上市扶持办法", ((PolicieInfo) rows(list).getItem(0)).getTitle());
        assertEquals(Mode.PULL_FROM_START, pull.getMode());

        HorizontalListView tags = (HorizontalListView) list.findViewById(R.id.recommend_list);
        waitFor(() -> tags.getAdapter().getCount() == 2);
        tags.performItemClick(null, 0, 0);
        Intent search = next(hub);
        assertEquals("减税降费", search.getStringExtra("recommendName"));
        PolicySearchResultListActivity result = start(search);
        ListView found = ((PullToRefreshListView) result.findViewById(R.id.lv_data)).getRefreshableView();
        waitForRows(found, 4);
    }
}

/*
 * Shows scan results as an expandable two-group list, with malicious items in group 0 and risky
 * items in group 1. initViews builds the adapter around an empty map and shows the progress
 * indicator, and loadData registers with the base fragment. Each onScanResult refills the
 * inherited lists, republishes the map, expands every group and reports both counts to the scan
 * callback.
 */
package com.cyroza.engine.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cyroza.engine.framework.fragment.BaseFragment;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.ui.risklist.RiskListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListFragment extends BaseFragment
{
    private ExpandableListView blackListView = null;
    private RiskListAdapter adapter = null;
    private Map groupMap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.createView(inflater, ResUtil.getLayoutId(context, "avl_scan_result_listfragment"), null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initViews(View view)
    {
        this.blackListView = view.findViewById(ResUtil.getViewId(context, "black_list"));
        this.blackListView.setGroupIndicator(null);
        this.blackListView.setOnGroupClickListener(new BlackListGroupClickListener(this));
        // This one map is reused across scans, and its keys are the boxed group indexes 0 and 1,
        // so each result replaces the previous two entries instead of adding groups.
        this.groupMap = new HashMap();
        this.adapter = new RiskListAdapter(context);
        this.adapter.setScanCallback(scanCallback);
        this.blackListView.setAdapter(this.adapter);
        showProgress();
    }

    @Override
    protected void loadData()
    {
        register();
    }

    @Override
    public void onScanResult(List maliciousList, List riskyList)
    {
        initialized = false;
        blackListView.setEmptyView(rootView);
        hideProgress();
        clearLists();
        resultItems.addAll(maliciousList);
        pendingItems.addAll(riskyList);
        groupMap.put(0, resultItems);
        groupMap.put(1, pendingItems);
        this.adapter.setData(groupMap);

        // Runs after setData, so the loop covers the groups of the new map.
        for (int i = 0; i < this.adapter.getGroupCount(); i++)
        {
            this.blackListView.expandGroup(i);
        }

        if (scanCallback != null)
        {
            scanCallback.ScanResult(maliciousList.size(), riskyList.size());
        }

        adapter.notifyDataSetChanged();
    }

    public void showErrorView()
    {
        // Does nothing when called before initViews has created the adapter.
        if (adapter != null)
        {
            adapter.reportAll();
        }
    }
}

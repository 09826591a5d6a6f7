/*
 * Shows scan results as one flat list. Both incoming lists are appended, result items first, to
 * the inherited pendingItems list that the adapter displays. initViews shows the progress
 * indicator and attaches the adapter, loadData unregisters from the base fragment, and
 * showErrorView asks the adapter to restore all entries.
 */
package com.cyroza.engine.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyroza.engine.framework.fragment.BaseFragment;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.ui.risklist.WhitelistAdapter;

import java.util.List;

public class WhiteListFragment extends BaseFragment
{
    private ListView whiteListView = null;
    private WhitelistAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.createView(inflater, ResUtil.getLayoutId(context, "avl_whitelist_fragment"), null);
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
    public void onScanResult(List resultItems, List errorItems)
    {
        initialized = false;
        hideProgress();
        whiteListView.setEmptyView(rootView);
        clearLists();
        pendingItems.addAll(resultItems);
        pendingItems.addAll(errorItems);
        adapter.setData(pendingItems);

        if (scanCallback != null)
        {
            // The two counts are still reported separately although the list merges them: 3
            // results and 2 errors give a five-item pendingItems list and ScanResult(3, 2).
            scanCallback.ScanResult(resultItems.size(), errorItems.size());
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View view)
    {
        showProgress();
        whiteListView = view.findViewById(ResUtil.getViewId(context, "white_list_lv"));
        adapter = new WhitelistAdapter(context);
        adapter.setScanCallback(scanCallback);
        whiteListView.setAdapter(adapter);
    }

    @Override
    protected void loadData()
    {
        unregister();
    }

    public void showErrorView()
    {
        adapter.restoreAll();
    }
}

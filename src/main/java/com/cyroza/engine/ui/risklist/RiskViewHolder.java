/*
 * Holds the row's ScanResultItemView, set on each getChildView or getGroupView call, plus its
 * owning adapter.
 */
package com.cyroza.engine.ui.risklist;

import com.cyroza.engine.framework.adapter.BaseViewHolder;
import com.cyroza.engine.framework.view.ScanResultItemView;

class RiskViewHolder extends BaseViewHolder{

   
	ScanResultItemView itemView;
	final RiskListAdapter owner;
	
	RiskViewHolder(RiskListAdapter owner) {
		super(owner);
		this.owner = owner;
	}

}

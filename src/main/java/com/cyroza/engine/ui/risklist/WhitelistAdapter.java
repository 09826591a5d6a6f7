/*
 * Lists whitelisted items: each row shows the path for APK files or the app name otherwise, the
 * stored description, an icon loaded through ResultManager and a remove button. The button's
 * RemoveClickListener takes the item off the whitelist and out of this adapter. restoreAll passes
 * the whole list and the ignored items to ApkManager.
 */
package com.cyroza.engine.ui.risklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyroza.engine.framework.adapter.BaseAdapter2;
import com.cyroza.engine.framework.adapter.ItemHolder;
import com.cyroza.engine.framework.manager.app.action.ApkManager;
import com.cyroza.engine.framework.manager.app.result.ResultManager;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.security.content.AppInfo;

public class WhitelistAdapter extends BaseAdapter2{

	public WhitelistAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createView() {
		
		int id = ResUtil.getLayoutId(context,"avl_whitelist_item");
		View view = RelativeLayout.inflate(context, id, null);
		return view;
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent,
			ItemHolder holder) {
		
		WhitelistViewHolder vh = (WhitelistViewHolder)holder;
		// Rows are recycled, so the label is set on every bind; this icon is replaced by the later
		// setImageBg call.
		vh.resolveButton.setText(context.getString(ResUtil.getStringId(context, "avl_remove")));
		vh.resolveButton.setImageBg(ResUtil.getDrawableId(context, "avl_uninstall_icon"));
		
		AppInfo info = (AppInfo)items.get(position);
		if(info.isApkFile()){
			vh.nameText.setText(info.getPath());
		}else{
			vh.nameText.setText(info.getAppName());
		}
		
		vh.contentText.setText(info.getDescription());
		ResultManager.getInstance().loadIcon(info, vh.iconView);
		vh.resolveButton.setImageBg(ResUtil.getDrawableId(context, "avl_unignore_icon"));
		// A new listener on every bind ties the button to this row's current item, so a recycled
		// row removes the item it now shows.
		vh.resolveButton.setOnClickListener(new RemoveClickListener(this,info));
		
		return convertView;
	}

	@Override
	protected ItemHolder createViewHolder(View convertView) {
		// The four child views are looked up once per inflated row and kept in the holder for
		// later binds.
		WhitelistViewHolder holder = new WhitelistViewHolder(this);
		holder.nameText = convertView.findViewById(ResUtil.getViewId(context,"w_item_name"));
		holder.contentText = convertView.findViewById(ResUtil.getViewId(context,"w_item_content"));
		holder.resolveButton = convertView.findViewById(ResUtil.getViewId(context,"w_item_btn"));
		holder.iconView = convertView.findViewById(ResUtil.getViewId(context,"w_item_icon"));
		return holder;
	}

	public void restoreAll(){
		
		// Hands both the listed items and the ignored items to ApkManager in one call.
		ApkManager.getInstance().restore(this.items, this.ignoredItems);
		
	}
	
	
}

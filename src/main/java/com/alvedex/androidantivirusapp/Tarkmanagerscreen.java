/*
 * Shows a fixed list of six entries, each with a name, an item count and an icon, in a ListView,
 * and returns to MainActivity when left. onCreate sets the layout and then calls initUi. initUi
 * wires the back image to the shared click listener and binds a ReadWriteBaseAdapter built from
 * getaddDummyData. The adapter reads rows straight from that list and recycles row views through a
 * ViewHolder stored in each view's tag. Both the on-screen back image and the hardware Back key
 * start MainActivity and finish this activity.
 */
package com.alvedex.androidantivirusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvedex.model.ReadWritefileList;

import java.util.ArrayList;

public class Tarkmanagerscreen extends Activity {

	private ListView listviewreadwrite;
	private ImageView backreadwrite;
	private Context mContext;
	private ReadWriteBaseAdapter mReadWriteBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trakmanager_layout);
		// Kept so the adapter is built with this activity as the Context it inflates rows from.
		this.mContext = this;
		initUi();
	}

	private void initUi() {
		listviewreadwrite = findViewById(R.id.listviewreadwrite);
		backreadwrite = findViewById(R.id.backreadwrite);
		backreadwrite.setOnClickListener(listener);
		listviewreadwrite.setHorizontalScrollBarEnabled(false);
		listviewreadwrite.setVerticalScrollBarEnabled(false);
		// The list is built once here and the adapter keeps this same list, so later changes to it
		// only appear after the adapter is notified.
		mReadWriteBaseAdapter = new ReadWriteBaseAdapter(mContext,getaddDummyData());
		listviewreadwrite.setAdapter(mReadWriteBaseAdapter);
		mReadWriteBaseAdapter.notifyDataSetInvalidated();
	}

	public View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from any view other than the back image fall to the default branch and are
			// ignored.
			switch (v.getId()) {
			case R.id.backreadwrite:
				Intent intent = new Intent(Tarkmanagerscreen.this,MainActivity.class);
				startActivity(intent);
				// finish removes this screen, so going back from MainActivity does not land here
				// again.
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK is consumed here; every other key goes to the default Activity
		// handling, so its normal behavior stays.
		boolean blnHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			blnHandled = true;
		}
		if (!blnHandled) {
			blnHandled = super.onKeyDown(keyCode, event);
		}
		return blnHandled;
	}

	@SuppressWarnings("deprecation")
	public class ReadWriteBaseAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<ReadWritefileList> allReadWritefileList;
		private LayoutInflater inflater;

		public ReadWriteBaseAdapter(Context context,ArrayList<ReadWritefileList> allReadWritefileList) {
			this.allReadWritefileList = allReadWritefileList;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allReadWritefileList.size();
		}

		@Override
		public Object getItem(int position) {
			return allReadWritefileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ReadWritefileList mReadWritefileList = allReadWritefileList.get(position);
			// A null convertView means no recycled row is available, so a row is inflated and its
			// three child views are cached in a ViewHolder tag; later reuse then skips
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rowredwrite_layout,null);
				holder = new ViewHolder();
				holder.itemsreadwrite = convertView.findViewById(R.id.itemsreadwrite);
				holder.titlereadwrite = convertView.findViewById(R.id.titlereadwrite);
				holder.imageiconreadwrite = convertView.findViewById(R.id.imageiconreadwrite);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// All three fields are set on every call, whether the view is new or recycled, so a
			// reused row never keeps the previous entry's text or icon; an entry with items "3"
			// reads "3 items".
			holder.itemsreadwrite.setText(mReadWritefileList.getItems()+" items");
			holder.titlereadwrite.setText(mReadWritefileList.getName());
			holder.imageiconreadwrite.setBackgroundResource(mReadWritefileList.getIcon());

			return convertView;

		}
	}

	/**
	 * Static, so holders keep no reference to the activity; they only cache a row's child views.
	 */
	static class ViewHolder {
		TextView titlereadwrite, itemsreadwrite;
		ImageView imageiconreadwrite;
	}

	public ArrayList<ReadWritefileList> getaddDummyData() {
		// Builds six entries in display order, Bluetooth first and Phone last, with counts kept as
		// strings and icons as drawable resource ids.
		ArrayList<ReadWritefileList> allReadWritefileList = new ArrayList<ReadWritefileList>();

		ReadWritefileList mReadWritefileList = new ReadWritefileList();
		mReadWritefileList.setName("Bluetooth");
		mReadWritefileList.setItems("3");
		mReadWritefileList.setIcon(R.drawable.bluethooth);
		allReadWritefileList.add(mReadWritefileList);

		ReadWritefileList mReadWritefileList1 = new ReadWritefileList();
		mReadWritefileList1.setName("Browser");
		mReadWritefileList1.setItems("4");
		mReadWritefileList1.setIcon(R.drawable.brwoser_icon);
		allReadWritefileList.add(mReadWritefileList1);

		ReadWritefileList mReadWritefileList2 = new ReadWritefileList();
		mReadWritefileList2.setName("Contacts");
		mReadWritefileList2.setItems("4");
		mReadWritefileList2.setIcon(R.drawable.contact_icon);
		allReadWritefileList.add(mReadWritefileList2);

		ReadWritefileList mReadWritefileList3 = new ReadWritefileList();
		mReadWritefileList3.setName("Clock");
		mReadWritefileList3.setItems("1");
		mReadWritefileList3.setIcon(R.drawable.clock_icon);
		allReadWritefileList.add(mReadWritefileList3);

		ReadWritefileList mReadWritefileList4 = new ReadWritefileList();
		mReadWritefileList4.setName("Music");
		mReadWritefileList4.setItems("2");
		mReadWritefileList4.setIcon(R.drawable.music_icon);
		allReadWritefileList.add(mReadWritefileList4);

		ReadWritefileList mReadWritefileList5 = new ReadWritefileList();
		mReadWritefileList5.setName("Phone");
		mReadWritefileList5.setItems("7");
		mReadWritefileList5.setIcon(R.drawable.phone_icon);
		allReadWritefileList.add(mReadWritefileList5);

		return allReadWritefileList;
	}

}

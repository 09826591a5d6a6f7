/*
 * Activity that lists five fixed entries, Apps1 to Apps5, each with the launcher icon, and runs a
 * ripple animation while shown. An inner BaseAdapter reuses row views through a tagged ViewHolder.
 * Clean moves on to Safescreen and the back key returns to MainActivity; both start the next
 * activity with an explicit intent and then finish this one, so it is not left on the back stack.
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

import com.alvedex.model.Junk;
import com.alvedex.ripple.RippleBackground;

import java.util.ArrayList;

public class CleanViruscreen extends Activity {

    /**
     * Holds the same list object built in initUi; the adapter keeps the reference rather than a
     * copy, so later changes to that list need notifyDataSetChanged to show.
     */
    JunkBaseAdapter adapter;
    ListView listvirus;
    private RippleBackground rippleBackground;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanvirus_layout);
        initUi();
    }


    private void initUi() {

        listvirus = findViewById(R.id.listvirus);

        // The list is filled before the adapter is created and set, so the ListView's first layout
        // already sees all five rows.
        ArrayList<Junk> allJunks = new ArrayList<>();

        Junk junk = new Junk();
        junk.setName("Apps1");
        junk.setImage(R.drawable.ic_launcher);
        allJunks.add(junk);

        Junk junk1 = new Junk();
        junk1.setName("Apps2");
        junk1.setImage(R.drawable.ic_launcher);
        allJunks.add(junk1);

        Junk junk2 = new Junk();
        junk2.setName("Apps3");
        junk2.setImage(R.drawable.ic_launcher);
        allJunks.add(junk2);

        Junk junk3 = new Junk();
        junk3.setName("Apps4");
        junk3.setImage(R.drawable.ic_launcher);
        allJunks.add(junk3);

        Junk junk4 = new Junk();
        junk4.setName("Apps5");
        junk4.setImage(R.drawable.ic_launcher);
        allJunks.add(junk4);

        adapter = new JunkBaseAdapter(this, allJunks);
        listvirus.setAdapter(adapter);

        rippleBackground = findViewById(R.id.content_clean);
        rippleBackground.startRippleAnimation();
    }


    /**
     * Public and taking a single View, which is the signature a layout android:onClick handler
     * needs; finish after startActivity removes this screen from the back stack.
     */
    public void Clean(View v) {
        Intent intent = new Intent(CleanViruscreen.this,
                Safescreen.class);
        startActivity(intent);
        finish();

    }




    /**
     * Caches a row's views on the row itself with setTag, so a recycled convertView skips the
     * findViewById lookups.
     */
    static class ViewHolder {

        TextView name;
        ImageView imageView;
    }


    public class JunkBaseAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Junk> junks = null;
        Context mContext;


        public JunkBaseAdapter(Context context, ArrayList<Junk> results) {
            super();
            junks = results;
            mContext = context;
            inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {
            return junks.size();
        }

        @Override
        public Object getItem(int position) {
            return junks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final CleanViruscreen.ViewHolder holder;
            final Junk junk = junks.get(position);


            // A null convertView means no recycled row is available, so junk_cell is inflated and
            // given a new holder; otherwise the holder stored by setTag is reused and only the
            // text and image are rebound below.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.junk_cell, null);
                holder = new CleanViruscreen.ViewHolder();
                holder.name = convertView.findViewById(R.id.virusName);
                holder.imageView = convertView.findViewById(R.id.virusImage);

                convertView.setTag(holder);
            } else {
                holder = (CleanViruscreen.ViewHolder) convertView.getTag();
            }

            holder.name.setText(junk.getName());
            // getImage is used as a drawable resource id, here R.drawable.ic_launcher for every
            // row.
            holder.imageView.setBackgroundResource(junk.getImage());


            return convertView;
        }


    }


    /**
     * Returning true consumes the back key so the default back handling does not run; every other
     * key goes to Activity's own handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(CleanViruscreen.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


}

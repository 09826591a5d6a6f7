/*
 * Scan-choice fragment with full, fast and SD buttons, a banner ad and a last-scan line.
 * onCreateView loads the banner and keeps it hidden until an ad arrives. initUi then wires the
 * buttons, starts the ripple and reads every row from SQLAntivirus to show the date of the last
 * row returned. A click hides the chosen button, disables all three and asks MainActivity to
 * replace this fragment with the matching progress fragment.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedex.database.DBAntivirus;
import com.alvedex.database.SQLAntivirus;
import com.alvedex.ripple.RippleBackground;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ScaningappsystemFragment extends Fragment  {

    private ImageView scan_full_btn;
    private ImageView scan_fast_btn;
    private ImageView scan_sd_btn;
    private RippleBackground rippleBackground;
    private TextView lastScanText;
    private AdView adView;

    SQLAntivirus db;
    private ArrayList<String> datelist = new ArrayList<String>();
    String date = "";
    int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scaningappsystem_layout,
                container, false);


        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        adView = rootView.findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // GONE keeps the banner from taking layout space until onAdLoaded makes it visible; if no
        // ad loads, it stays hidden.
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {

            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }

        });

        initUi(rootView);


        return rootView;
    }

    public void initUi(View rootView) {
        rippleBackground = rootView.findViewById(R.id.content);
        scan_full_btn = rootView.findViewById(R.id.scan_full_btn);
        scan_full_btn.setOnClickListener(listener);

        scan_fast_btn = rootView.findViewById(R.id.scan_fast_btn);
        scan_fast_btn.setOnClickListener(listener);


        scan_sd_btn = rootView.findViewById(R.id.scan_sd_btn);
        scan_sd_btn.setOnClickListener(listener);

            scan_full_btn.setVisibility(View.VISIBLE);
            scan_full_btn.setEnabled(true);

            scan_fast_btn.setVisibility(View.VISIBLE);
            scan_fast_btn.setEnabled(true);

            scan_sd_btn.setVisibility(View.VISIBLE);
            scan_sd_btn.setEnabled(true);

        rippleBackground.startRippleAnimation();
        lastScanText = rootView.findViewById(R.id.lastScanText);
        db = new SQLAntivirus(getActivity());




        List<DBAntivirus> items = db.getAllitems();
        // With three rows, counter is 3 and the text below uses datelist.get(2), the third date in
        // getAllitems order, provided datelist started empty; with no rows the text keeps its
        // layout value.
        counter=items.size();
        for (DBAntivirus item : items) {
            date = item.getDate();
            datelist.add(date);
        }

        if(counter>0)
        {
            lastScanText.setText("Last Scan :: "+datelist.get(counter-1));
        }


         }

    public View.OnClickListener listener = new View.OnClickListener() {
        // Field initializers run when the fragment is constructed, so this captures MainActivity's
        // static instance at that moment. MainActivity.onCreate sets it before
        // ScaningappsystemFragment() creates this fragment, and onClick uses the captured value
        // even if a later instance replaces it.
        MainActivity mMainActivity= MainActivity.getMainActivity();


        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.scan_full_btn:
                    // Hiding the chosen button and disabling the others stops a second tap from
                    // starting another scan before the fragment is replaced; the replacement
                    // itself is done by the MainActivity method called last.
                    scan_full_btn.setVisibility(View.GONE);
                    scan_full_btn.setEnabled(false);

                    scan_fast_btn.setVisibility(View.VISIBLE);
                    scan_fast_btn.setEnabled(false);

                    scan_sd_btn.setVisibility(View.VISIBLE);
                    scan_sd_btn.setEnabled(false);
                    mMainActivity.ScaningprograssFragment();
                    break;
                case R.id.scan_fast_btn:
                    scan_full_btn.setVisibility(View.VISIBLE);
                    scan_full_btn.setEnabled(false);

                    scan_fast_btn.setVisibility(View.GONE);
                    scan_fast_btn.setEnabled(false);

                    scan_sd_btn.setVisibility(View.VISIBLE);
                    scan_sd_btn.setEnabled(false);
                    mMainActivity.ScaningprograssFragmentFast();
                    break;
                case R.id.scan_sd_btn:
                    scan_full_btn.setVisibility(View.VISIBLE);
                    scan_full_btn.setEnabled(false);

                    scan_fast_btn.setVisibility(View.VISIBLE);
                    scan_fast_btn.setEnabled(false);

                    scan_sd_btn.setVisibility(View.GONE);
                    scan_sd_btn.setEnabled(false);
                    mMainActivity.ScaningprograssFragmentSD();
                    break;
            }

        }

    };


}

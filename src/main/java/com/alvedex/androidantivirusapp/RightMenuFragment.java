/*
 * Right-hand menu with four entries: settings, Tark_Manager, scanner and update. Each view
 * creation builds an interstitial ad and starts loading it. Every click first cancels the timer of
 * the ScaningprograssFragment returned by its static getter, if there is one. Settings and
 * Tark_Manager then open Settingscreen and WhiteListActivity, while scanner and update call back
 * into MainActivity through its static getter to toggle the menu panel and swap the main fragment.
 * The three entries other than settings show the interstitial once it has loaded and reload it
 * through openAd after it closes.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyroza.engine.ui.WhiteListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class RightMenuFragment extends Fragment {

    UpdateFragment UpdateFragment;
    ScaningprograssFragment mScaningprograssFragment;
    MainActivity mMainActivity;
    private LinearLayout menu_Tark_Manager;
    private LinearLayout menu_update;
    private LinearLayout menu_settings;
    private LinearLayout menu_scanner;
    private Intent mIntent;
    /**
     * Created anew in each onCreateView; the ad unit id comes from the id_ads_interstitial string
     * resource and must be set before loadAd.
     */
    private InterstitialAd intAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.rightmenu, container, false);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        intAd = new InterstitialAd(getActivity());
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));

        intAd.loadAd(adRequest);

        initUi(rootView);
        return rootView;
    }


    private void initUi(View rootView) {

        menu_settings = rootView
                .findViewById(R.id.menu_settings);
        menu_Tark_Manager = rootView
                .findViewById(R.id.menu_Tark_Manager);
        menu_scanner = rootView
                .findViewById(R.id.menu_scanner);
        menu_update = rootView
                .findViewById(R.id.menu_update);

        // All four entries share one listener, which tells them apart by view id.
        menu_settings.setOnClickListener(listener);
        menu_Tark_Manager.setOnClickListener(listener);
        menu_scanner.setOnClickListener(listener);
        menu_update.setOnClickListener(listener);
    }

    public View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {

            // The case labels need the R.id values to be compile-time constants.
            switch (v.getId()) {

                case R.id.menu_settings:


                    mScaningprograssFragment= ScaningprograssFragment.getScaningprograssFragment();
                    // The null check covers a getter that returns no fragment; cancelTimer runs
                    // only on a real instance.
                    if (mScaningprograssFragment!=null) {
                        mScaningprograssFragment.cancelTimer();
                    }
                    mIntent = new Intent(getActivity(), Settingscreen.class);
                    getActivity().startActivity(mIntent);
                    break;
                case R.id.menu_Tark_Manager:
                    // If no ad has loaded yet, nothing is shown. The listener set next replaces
                    // any earlier one, and its onAdClosed requests a fresh ad for the next click.
                    if (intAd.isLoaded()) {
                        intAd.show();
                    }
                    intAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            openAd();
                        }
                    });

                    mScaningprograssFragment= ScaningprograssFragment.getScaningprograssFragment();
                    if (mScaningprograssFragment!=null) {
                        mScaningprograssFragment.cancelTimer();
                    }
                    mIntent = new Intent(getActivity(), WhiteListActivity.class);
                    getActivity().startActivity(mIntent);


                    break;
                case R.id.menu_scanner:
                    if (intAd.isLoaded()) {
                        intAd.show();
                    }
                    intAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            openAd();
                        }
                    });

                    mScaningprograssFragment= ScaningprograssFragment.getScaningprograssFragment();
                    if (mScaningprograssFragment!=null) {
                        mScaningprograssFragment.cancelTimer();
                    }

                    // getMainActivity returns the static instance set in MainActivity.onCreate;
                    // menuOpenClose flips the panel state and runs the matching animation before
                    // the main fragment is replaced.
                    mMainActivity = MainActivity.getMainActivity();
                    mMainActivity.menuOpenClose();
                    mMainActivity.ScaningappsystemFragment();
                    break;
                case R.id.menu_update:
                    if (intAd.isLoaded()) {
                        intAd.show();
                    }
                    intAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            openAd();
                        }
                    });

                    mScaningprograssFragment= ScaningprograssFragment.getScaningprograssFragment();
                    if (mScaningprograssFragment!=null) {
                        mScaningprograssFragment.cancelTimer();
                    }
                    mMainActivity = MainActivity.getMainActivity();
                    mMainActivity.menuOpenClose();
                    mMainActivity.UpdateFragment();
                    break;

            }

        }

    };

    /**
     * Builds a new default AdRequest and loads it into the same InterstitialAd, since an
     * interstitial that has been shown needs a new load before it can be shown again.
     */
    public void openAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        intAd.loadAd(adRequest);
    }
}

/*
 * Builds the update screen: it starts a ripple animation, requests a banner ad and writes an
 * update status when the update button is pressed.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvedex.ripple.RippleBackground;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class UpdateFragment extends Fragment implements View.OnClickListener {

	
	private AdView adView;
	private RippleBackground rippleBackground;
	Button update;
	MainActivity mMainActivity;
	boolean isCheckUpdate;
	TextView check_update_text,update_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.update, container, false);
		update = v.findViewById(R.id.update_btn);
		update.setVisibility(1);
		update.setOnClickListener(this);
		
		check_update_text=v.findViewById(R.id.updataText1);
		update_text=v.findViewById(R.id.updataText2);
		
		rippleBackground=v.findViewById(R.id.content_clean);
		rippleBackground.startRippleAnimation();
		
		// The ad view is hidden right after the request and shown only from onAdLoaded, so a
		// failed load leaves no empty banner space.
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		adView = v.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// isCheckUpdate is a field and starts false, so unless other code sets it a press
			// shows No Updates; update_text is left unchanged.
			if(!isCheckUpdate){
				check_update_text.setText("No Updates");
			}else{
				check_update_text.setText("Updates");
			}
			break;
		default:
			break;
		}
	}

	

}

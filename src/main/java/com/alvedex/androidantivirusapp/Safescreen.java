/*
 * Activity reached from CleanViruscreen.Clean that runs a ripple animation and offers a home
 * button. Both that button and the back key start MainActivity with an explicit intent and finish
 * this screen.
 */
package com.alvedex.androidantivirusapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvedex.ripple.RippleBackground;

public class Safescreen extends Activity {


    private RippleBackground rippleBackground;
    private LinearLayout safe_home_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saftyscreen_layout);
        initUi();
    }


    private void initUi() {
        // content_saftey must be a RippleBackground in saftyscreen_layout, or the assignment fails
        // with ClassCastException.
        rippleBackground = findViewById(R.id.content_saftey);
        rippleBackground.startRippleAnimation();
        safe_home_btn = findViewById(R.id.safe_home_btn);
        safe_home_btn.setOnClickListener(listener);
    }

    public View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {

            // safe_home_btn is the only view given this listener, so the switch has one case.
            switch (v.getId()) {

                case R.id.safe_home_btn:

                    Intent intent = new Intent(Safescreen.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

        }

    };


    /**
     * Returning true consumes the back key, so the default back behavior does not run; other keys
     * fall through to Activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Safescreen.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}

/*
 * Main screen that sizes a header and a sliding panel to the display width and slides the panel by
 * three quarters of its width to reveal a right-hand menu. It also swaps the scan, progress and
 * update fragments into the allfragment container. onCreate stores the instance in a static field
 * so fragments can call back into it through getMainActivity, which returns null until onCreate
 * has run. The scan screen enables the menu button and the three progress screens disable it.
 */
package com.alvedex.androidantivirusapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvedex.sliding.CollapseAnimation;
import com.alvedex.sliding.ExpandAnimation;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

    private RelativeLayout headerPanel;
    private RelativeLayout slidingPanel;
    private ImageView menuViewButton;
    FrameLayout.LayoutParams slidingPanelParameters;
    RelativeLayout.LayoutParams headerPanelParameters;
    /**
     * Negative three quarters of the display width in pixels, truncated toward zero: a 1081 px
     * display gives (int) -810.75 = -810. It is passed to both panel animations.
     */
    private int panelWidth;
    private int panelWidth1;
    /**
     * False by default, so the first menuOpenClose opens the menu; each call flips it.
     */
    private boolean isExpanded;
    private DisplayMetrics metrics;

    /**
     * Set in onCreate and replaced by each later instance's onCreate; getMainActivity returns null
     * before any MainActivity has been created.
     */
    public static MainActivity mMainActivity;

    public static MainActivity  getMainActivity() {
        return  mMainActivity;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layer_stack);

        mMainActivity = this;

        metrics = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        panelWidth = (int) (metrics.widthPixels * -0.75);
        panelWidth1 = (int) (metrics.widthPixels * 0.75);

        headerPanel = findViewById(R.id.header);
        // The cast requires the header's parent to be a RelativeLayout, and slidingPanel's below
        // to be a FrameLayout; any other parent throws ClassCastException.
        headerPanelParameters = (RelativeLayout.LayoutParams) headerPanel.getLayoutParams();
        headerPanelParameters.width = metrics.widthPixels;
        headerPanel.setLayoutParams(headerPanelParameters);

        slidingPanel = findViewById(R.id.slidingPanel);
        slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
                .getLayoutParams();
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        menuViewButton = this.findViewById(R.id.menuRightButton);
        menuViewButton.setEnabled(true);

        menuViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuOpenClose();
            }
        });
        // Runs only after menuViewButton is assigned, because the method enables that button.
        ScaningappsystemFragment();
    }
    /**
     * Opening replaces the menuPanel content with a new RightMenuFragment each time, then builds
     * an ExpandAnimation moving slidingPanel from offset 0 to -0.75 of its own width. Closing
     * builds a CollapseAnimation for the reverse move and leaves the menu fragment in place.
     */
    public void menuOpenClose() {
        if (!this.isExpanded) {
            this.isExpanded = true;

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.menuPanel,
                    new RightMenuFragment());
            fragmentTransaction.commit();

            new ExpandAnimation(slidingPanel, this.panelWidth,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.75f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

        } else {
            this.isExpanded = false;
            new CollapseAnimation(slidingPanel, this.panelWidth,
                    Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

        }
    }



    /**
     * The method shares its name with the fragment class; the new expression below names the class
     * and is not a recursive call. commit schedules the replacement rather than running it at
     * once, and throws IllegalStateException if the activity's state has already been saved.
     */
    public void ScaningappsystemFragment() {
        menuViewButton.setEnabled(true); // turn on the MENU button
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.allfragment,
                new ScaningappsystemFragment());
        fragmentTransaction.commit();

    }

    public void ScaningprograssFragment() {
        // Disabled so the menu cannot be opened while the progress fragment is shown; only
        // ScaningappsystemFragment turns it back on.
        menuViewButton.setEnabled(false); // turn off the MENU button
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.allfragment,
                new ScaningprograssFragment());
        fragmentTransaction.commit();

    }
    public void ScaningprograssFragmentFast() {
        menuViewButton.setEnabled(false); // turn off the MENU button
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.allfragment,
                new ScaningprograssFragmentFast());
        fragmentTransaction.commit();

    }
    public void ScaningprograssFragmentSD() {
        menuViewButton.setEnabled(false); // turn off the MENU button
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.allfragment,
                new ScaningprograssFragmentSD());
        fragmentTransaction.commit();

    }


    /**
     * Leaves the menu button as it is, unlike the scan and progress switchers.
     */
    public void UpdateFragment() {
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.allfragment,
                new UpdateFragment());
        fragmentTransaction.commit();

    }

}

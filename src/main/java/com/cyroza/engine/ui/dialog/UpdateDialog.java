/*
 * Shows a modal dialog that checks for, then downloads, newer engine and virus-library versions,
 * sized from the screen's shorter side. The constructor builds the views and enters a loading
 * state. checkUpdate starts the check, and its listener later calls the show* methods to fill the
 * version rows and choose which button is visible. startUpdate hands the download to the engine
 * with a second listener, whose progress and end codes reach the UI through the handler field. A
 * Back press asks the engine to stop.
 */
package com.cyroza.engine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.AVLUpdateCompleteCallback;
import com.cyroza.engine.framework.update.UpdateCheckRequest;
import com.cyroza.engine.network.NetworkUtil;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.ui.widget.NumberProgressBar;
import com.cyroza.engine.util.ScreenUtil;

public class UpdateDialog extends Dialog
{

    AVLUpdateCompleteCallback completeCallback;
    private TextView versionText, engineText, versionValueText, engineValueText, promptText;
    Context context;
    private Button updateButton, cancelButton;
    private LinearLayout loadingLayout;
    private ProgressBar loadingProgressBar;
    NumberProgressBar progressBar;
    /**
     * These field initializers run before the constructor body, so each helper already holds this
     * dialog, but its views exist only after initViews.
     */
    AVLUpdateCheckCallBack checkCallback = new UpdateCheckListener(this);
    AVLUpdateCallback updateCallback = new UpdateListener(this);
    /**
     * UpdateHandler uses the no-argument Handler constructor, so its messages run on the thread
     * that creates the dialog, and that thread must have a Looper.
     */
    Handler handler = new UpdateHandler(this);

    public UpdateDialog(Context context)
    {
        super(context, ResUtil.getStyleId(context, "UpdateDialog"));
        // adjustWindowSize reads this field, so it must be set first, and initViews must precede
        // showCheckingState, which dereferences the view fields.
        this.context = context;
        setCanceledOnTouchOutside(false);
        adjustWindowSize();
        initViews(context);
        showCheckingState();
    }

    private void showCheckingState()
    {
        versionText.setVisibility(View.GONE);
        versionValueText.setVisibility(View.GONE);
        engineText.setVisibility(View.GONE);
        engineValueText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        updateButton.setVisibility(View.GONE);
        // With the update button hidden, the cancel button is restyled grey with the cancel label.
        cancelButton.setBackgroundResource(ResUtil.getDrawableId(context, "avl_btn_close"));
        cancelButton.setText(ResUtil.getStringId(context, "avl_dialog_cancel"));
        cancelButton.setTextColor(0xff646a72);
    }

    /**
     * Makes the update button the only button and starts the download at once; without a network,
     * startUpdate only shows a toast.
     */
    final void showUpdateButtonState()
    {
        updateButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        startUpdate();
    }

    /**
     * Runs after both version rows are filled; the loading area becomes INVISIBLE rather than
     * GONE, so it keeps its space and the layout does not shift.
     */
    final void showVersionInfo()
    {
        versionText.setVisibility(View.VISIBLE);
        versionValueText.setVisibility(View.VISIBLE);
        engineText.setVisibility(View.VISIBLE);
        engineValueText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setText(ResUtil.getStringId(context, "avl_dialog_update"));
        updateButton.setTextColor(0xffffffff);
        updateButton.setBackgroundResource(ResUtil.getDrawableId(context, "avl_btn_clear"));
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    final void showCloseButton()
    {
        updateButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setBackgroundResource(ResUtil.getDrawableId(context, "avl_btn_close"));
        cancelButton.setText(ResUtil.getStringId(context, "avl_close"));
        cancelButton.setTextColor(0xff646a72);
    }

    /**
     * Swaps the prompt to the failure text and hides the spinner, leaving the cancel button as the
     * only button with whatever label and style it last had.
     */
    final void showCheckFailed()
    {
        promptText.setText(ResUtil.getStringId(context, "avl_check_update_fail"));
        loadingProgressBar.setVisibility(View.GONE);
        updateButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    final void showCancelButton()
    {
        updateButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setBackgroundResource(ResUtil.getDrawableId(context, "avl_btn_close"));
        cancelButton.setText(ResUtil.getStringId(context, "avl_dialog_cancel"));
        cancelButton.setTextColor(0xff646a72);
    }

    /**
     * Starts the check and returns the engine's code at once; the outcome arrives later through
     * checkCallback. On -2 no view changes, so the dialog stays in its loading state.
     */
    public int checkUpdate()
    {
        UpdateCheckRequest request = new UpdateCheckRequest();
        request.setCallback(this.checkCallback);
        final int ret = AVLA.getInstance().checkUpdate(request);
        // -2 means the key check failed
        if (ret == -2)
        {
            System.out.println("key ->error");
        }
        else
        {
            this.showCancelButton();
        }

        return ret;
    }

    /**
     * Inflates the layout and binds each view by resource name through ResUtil; it must run before
     * any show* method, since those use the fields set here.
     */
    public void initViews(Context context)
    {
        setContentView(ResUtil.getLayoutId(context, "avl_update_dialog"));
        loadingProgressBar = findViewById(ResUtil.getViewId(context, "avl_loading_progressbar"));
        promptText = findViewById(ResUtil.getViewId(context, "avl_text_prompt"));
        versionText = findViewById(ResUtil.getViewId(context, "avl_content_v"));
        progressBar = findViewById(ResUtil.getViewId(context, "NumberProgressBar"));
        versionValueText = findViewById(ResUtil.getViewId(context, "avl_content_v_t"));
        engineText = findViewById(ResUtil.getViewId(context, "avl_content_e"));
        engineValueText = findViewById(ResUtil.getViewId(context, "avl_content_e_t"));
        loadingLayout = findViewById(ResUtil.getViewId(context, "loading_layout"));
        cancelButton = findViewById(ResUtil.getViewId(context, "avl_but_cancel"));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        updateButton = findViewById(ResUtil.getViewId(context, "avl_but_update"));
        updateButton.setOnClickListener(new UpdateClickListener(this));
    }

    public void setCompleteCallback(AVLUpdateCompleteCallback callback)
    {
        this.completeCallback = callback;
    }

    /**
     * A version equal to the localized "avl_not_update" string means no newer library; the
     * installed version is shown instead. This match only works because UpdateCheckListener passes
     * that same string.
     */
    public void showVirusLibVersion(String version)
    {
        String notUpdateText = context.getString(ResUtil.getStringId(context, "avl_not_update"));

        if (notUpdateText.equals(version))
        {
            versionText.setTextColor(0xff646a72);
            versionText.setText(notUpdateText);
            versionValueText.setText(context.getString(ResUtil.getStringId(context, "avl_now_version")) + AVLEngine.GetVirusDatabaseVersion());
        }
        else
        {
            versionText.setText(ResUtil.getStringId(context, "avl_dialog_v_version"));
            versionValueText.setText(context.getString(ResUtil.getStringId(context, "avl_new_version")) + version);
        }
    }

    public void adjustWindowSize()
    {
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // Example: 1080 by 1920 gives a shorter side of 1080 and a width of 1080 * 4 / 5 = 864;
        // multiplying before dividing keeps integer division from losing precision.
        int shorterSide = screenHeight >= screenWidth ? screenWidth : screenHeight;
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.width = shorterSide * 4 / 5;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.alpha = 1.0f;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * Follows the same rule as showVirusLibVersion, using the engine's "not updated" string, which
     * UpdateCheckListener passes whenever engine_update is not 1.
     */
    public void showEngineVersion(String version)
    {
        String notUpdateText = context.getString(ResUtil.getStringId(context, "avl_engine_not_update"));

        if (notUpdateText.equals(version))
        {
            engineText.setTextColor(0xff646a72);
            engineText.setText(notUpdateText);
            engineValueText.setText(context.getString(ResUtil.getStringId(context, "avl_now_version")) + AVLEngine.GetEngineVersion());
        }
        else
        {
            engineText.setText(ResUtil.getStringId(context, "avl_dialog_e_version"));
            engineValueText.setText(context.getString(ResUtil.getStringId(context, "avl_new_version")) + version);
        }
    }

    public void startUpdate()
    {
        // A network type of -1 blocks the update and shows a toast instead, leaving the dialog's
        // views unchanged.
        if (NetworkUtil.getNetworkType(context) != -1)
        {
            AVLEngine.Update(updateCallback);
        }
        else
        {
            Toast.makeText(context, context.getString(ResUtil.getStringId(context, "avl_no_network")), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first Back event stops the update, so auto-repeats don't call StopUpdate again;
        // the event still goes on to Dialog's default handling.
        if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK)
        {
            AVLEngine.StopUpdate();
        }

        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Receives the engine's update callbacks. UpdateStart shows the number bar and a cancel button.
 * Progress and end are forwarded as message codes to the dialog's handler.
 */
package com.cyroza.engine.ui.dialog;

import android.view.View;

import com.cyroza.engine.AVLUpdateCallback;

class UpdateListener implements AVLUpdateCallback
{
    final UpdateDialog dialog;

    UpdateListener(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void UpdateStart()
    {
        this.dialog.progressBar.setVisibility(View.VISIBLE);
        this.dialog.showCancelButton();
    }

    @Override
    public void UpdateProgress(int progress)
    {
        this.dialog.handler.sendEmptyMessage(progress);
    }

    @Override
    public void UpdateEnd(int result)
    {
        System.out.println("UpdateEnd=" + result);

        if (this.dialog.completeCallback != null)
        {
            this.dialog.completeCallback.UpdateComplete(result);
        }

        // Example: result 3 posts 100, 0 posts -1 and -5 posts -2; the complete callback above has
        // already received the raw value.
        if (result > 0)
        {
            this.dialog.handler.sendEmptyMessage(100);
        }
        else if (result == 0)
        {
            this.dialog.handler.sendEmptyMessage(-1);
        }
        else
        {
            this.dialog.handler.sendEmptyMessage(-2);
        }
    }
}

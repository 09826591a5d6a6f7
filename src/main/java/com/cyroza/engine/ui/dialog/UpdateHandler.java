/*
 * Applies update codes to the dialog on the handler's thread. A non-negative code sets the number
 * bar, and codes -2, -1 and 100 each show a toast and dismiss the dialog.
 */
package com.cyroza.engine.ui.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyroza.engine.security.util.ResUtil;

class UpdateHandler extends Handler
{
    final UpdateDialog dialog;

    UpdateHandler(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // non-negative values are progress; -2 and -1 mean failure, 100 means done
        if (msg.what >= 0)
        {
            this.dialog.progressBar.setProgress(msg.what);
        }

        switch (msg.what)
        {
            case -2:
                // Codes -2 and -1 show the same failure message.
                Toast.makeText(this.dialog.context, ResUtil.getStringId(this.dialog.context, "avl_update_def"), Toast.LENGTH_LONG).show();
                this.dialog.dismiss();
                break;
            case -1:
                Toast.makeText(this.dialog.context, ResUtil.getStringId(this.dialog.context, "avl_update_def"), Toast.LENGTH_LONG).show();
                this.dialog.dismiss();
                break;
            // A progress report of exactly 100 sets the bar and then also takes this branch, so
            // that report alone closes the dialog with the completion toast.
            case 100:
                Toast.makeText(this.dialog.context, ResUtil.getStringId(this.dialog.context, "avl_update_over"), Toast.LENGTH_LONG).show();
                this.dialog.dismiss();
                break;
        }

        super.handleMessage(msg);
    }

}

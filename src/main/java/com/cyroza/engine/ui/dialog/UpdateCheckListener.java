/*
 * Turns the result of an update check into dialog state. Each status code picks either the offered
 * version string or a localized "not updated" string, which the dialog later recognizes by
 * equality. A null result goes straight to the failure prompt. Otherwise the version rows are
 * filled and the update button is shown; then 0 and 0 swaps in a close button, and any -1 switches
 * to the failure prompt.
 */
package com.cyroza.engine.ui.dialog;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.security.util.ResUtil;

class UpdateCheckListener implements AVLUpdateCheckCallBack
{
    final UpdateDialog dialog;

    UpdateCheckListener(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void UpdateCheckStart()
    {}

    @Override
    public void UpdateCheckEnd(AVLCheckUpdate checkupdate)
    {
        if (checkupdate != null)
        {
            int virusResult = checkupdate.virusLib_update;
            int engineResult = checkupdate.engine_update;
            String virusNotUpdateStr = this.dialog.context.getString(ResUtil.getStringId(this.dialog.context, "avl_not_update"));
            String engineNotUpdateStr = this.dialog.context.getString(ResUtil.getStringId(this.dialog.context, "avl_engine_not_update"));
            String virusContent = virusNotUpdateStr;
            String engineContent = engineNotUpdateStr;

            if (virusResult == 1)
            {
                virusContent = checkupdate.virusLib_version;
            }

            if (engineResult == 1)
            {
                engineContent = checkupdate.engine_version;
            }

            this.dialog.showEngineVersion(engineContent);
            this.dialog.showVirusLibVersion(virusContent);
            this.dialog.showVersionInfo();

            // Example: virus 1 and engine 0 leaves the update button visible beside the new
            // library version; the close button replaces it only when neither part is newer.
            if (virusResult == 0 && engineResult == 0)
            {
                this.dialog.showCloseButton();
            }

            if (virusResult == -1 || engineResult == -1)
            {
                this.dialog.showCheckFailed();
            }
        }
        else
        {
            this.dialog.showCheckFailed();
        }
    }
}

/*
 * Handles the width/height dialog. Confirm parses both entered sizes, builds a new design of that
 * size on the activity, refreshes the preview and then closes the dialog. Cancel only closes it.
 */
package prilaren.com.pack.activity.edit;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.helper.LogoTemplateExporter;

class EditDialogCallback implements EditDialog.OnEditResultListener {

    final EditDialog dialog;
    final DesignActivity activity;

    EditDialogCallback(DesignActivity activity, EditDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm(String etWidth, @Nullable String etHeight) {
        // Both fields must be non-empty. Otherwise nothing happens and the dialog stays open.
        if (!TextUtils.isEmpty(etWidth) && etHeight != null && etHeight.length() != 0) {
            // Integer.parseInt throws NumberFormatException on text such as "12a".
            int width = Integer.parseInt(etWidth);
            int height = Integer.parseInt(etHeight);

            // The design is replaced before initPreviewTexture runs.
            activity.design = LogoTemplateExporter.createDesign(width, height);
            activity.initPreviewTexture();
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(String etWidth, @Nullable String etHeight) {
        dialog.dismiss();
    }
}

/*
 * A dialog built from R.layout.debug_dialog with three buttons. Two of them close the dialog and
 * start the event-selection or crash-browsing activity from the dialog's context, and the third
 * only closes it. The buttons are bound in onCreate right after setContentView, because
 * findViewById can only find them once the layout is set. The constructors always use
 * R.style.debugDialogStyle.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;

public class DebugDialog extends Dialog {

    public DebugDialog(@NonNull Context context) {
        this(context, 0);
    }

    // The theme argument is ignored; the dialog always uses its own style.
    public DebugDialog(@NonNull Context context, int theme) {
        super(context, R.style.debugDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_dialog);

        bindViewsAndData();
    }

    private void bindViewsAndData() {
        findViewById(R.id.eventSelectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this handler checks for a missing context; it then returns without
                // dismissing.
                if (getContext() == null) {
                    return;
                }
                // The dialog is dismissed before the activity starts; getContext() keeps returning
                // the same context afterwards.
                dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.crashBrowseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // DebugMenu only creates this dialog with a ContextThemeWrapper context, and
                // startActivity is called on that context.
                Intent intent = new Intent(getContext(), com.prilaren.crash.acitivity.CrashBrowseActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

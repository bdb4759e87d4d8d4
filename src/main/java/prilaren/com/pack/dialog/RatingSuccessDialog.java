/*
 * Confirmation dialog that RatingDialog shows after its reward step. Its single OK button is wired
 * in onCreate after the layout is set and closes the dialog through BaseDialog's guarded dismiss.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

public class RatingSuccessDialog extends BaseDialog {

    public RatingSuccessDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    public void onOkClicked(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating_success);

        TextView btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this::onOkClicked);
    }
}

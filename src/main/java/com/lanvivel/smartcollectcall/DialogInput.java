package com.lanvivel.smartcollectcall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-field input dialog. OK hands the text to onClickInputDialog; Cancel does nothing.
 */
public abstract class DialogInput {
    private Context mContext;

    public DialogInput(Context context) {
        mContext = context;
    }

    public abstract void onClickInputDialog(String text);

    /**
     * @param tip       a line under the field, or null for none
     * @param inputType the type that ControlEditText sets up the field for
     */
    public void start(String title, String text, String tip, int inputType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialogInputEditText);
        new ControlEditText(mContext).set(editText, inputType);
        editText.setText(text);

        TextView textViewTip = (TextView) view.findViewById(R.id.dialogInputTextViewTip);
        if (tip == null)
            textViewTip.setVisibility(View.GONE);
        else
            textViewTip.setText(tip);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickInputDialog(editText.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}

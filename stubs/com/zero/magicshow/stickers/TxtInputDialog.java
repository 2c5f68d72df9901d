// Stands in for the sticker library's TxtInputDialog: a text field with a confirm button.
package com.zero.magicshow.stickers;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.sydavex.iaaixzai.nagnpui.R;

public class TxtInputDialog extends Dialog {

    public interface ClickListener {
        void onSureClick(TxtInputDialog dialog);
    }

    private final EditText etContent;
    private ClickListener listener;

    public TxtInputDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_txt_input);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_sure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSureClick(this);
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public String getContent() {
        return etContent.getText().toString();
    }
}

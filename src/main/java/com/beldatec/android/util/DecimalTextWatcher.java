/*
 * Rewrites an amount field as the user types it. It cuts the text to two decimals, turns a lone
 * "." into "0." and keeps a leading "0" only when a "." follows it. Every rewrite goes through
 * setText, which calls this watcher again with the new text, so each rule runs again on its own
 * result.
 */
package com.beldatec.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入监听，只能输入两位小数，第一位不能为“.”，第一位为“0”第二位只能为“.”
 */
public class DecimalTextWatcher implements TextWatcher {

    /**
     * The field this watcher is attached to. Every correction is written back into it.
     */
    private EditText editText;

    public DecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(".")) {
            // The count of characters after the point. For "1.234" that is 5 - 1 - 1 = 3, which is
            // over 2, so the text becomes "1.23" and the cursor moves to its end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
        }
        // The text s here may already be the cut text from the check above, so all three rules see
        // the latest value.
        if (s.toString().trim().equals(".")) {
            // A lone "." becomes "0.", and the cursor goes after the point, at index 2.
            s = "0" + s;
            editText.setText(s);
            editText.setSelection(2);
        }

        // Trimmed length over 1 means a second character follows the "0". A plain "0" is left
        // alone.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            // Any character after a leading "0" other than "." is dropped, with the rest of the
            // text: "012" becomes "0".
            if (!s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

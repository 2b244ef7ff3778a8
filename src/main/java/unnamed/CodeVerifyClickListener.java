/*
 * Checks the code typed into a verification dialog and passes it on. The dialog is always
 * cancelled first. An empty code, or one shorter than four characters, only shows a toast.
 * Otherwise the phone number and code go to the owning helper's handleLoginStep.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 校验输入的验证码并提交给BookshelfPurchaseHelper
 */
class CodeVerifyClickListener implements android.view.View.OnClickListener {
    final AlertDialog dialog;
    final EditText input;
    final Context context;
    final String phone;
    final BookshelfPurchaseHelper owner;

    CodeVerifyClickListener(final BookshelfPurchaseHelper bookshelfPurchaseHelper,
                            final AlertDialog alertDialog,
                            final EditText editText,
                            final Context context,
                            final String phone) {
        owner = bookshelfPurchaseHelper;
        dialog = alertDialog;
        input = editText;
        this.context = context;
        this.phone = phone;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the check, so a rejected code leaves no dialog open.
        dialog.cancel();
        String captcha = input.getText().toString();
        if (TextUtils.isEmpty(captcha)) {
            // isOrdering is set true on each rejected input and false only on the path that
            // submits the code.
            owner.isOrdering = true;
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (captcha.length() < 4) {
            owner.isOrdering = true;
            Toast.makeText(context, "请输入4位数的验证码", Toast.LENGTH_SHORT).show();
        } else {
            owner.isOrdering = false;
            // The phone number goes as the user id, with step 2 (password reset) and the fixed
            // arguments 24, 1.
            owner.handleLoginStep(2, 24, 1, phone, captcha);
        }
    }
}

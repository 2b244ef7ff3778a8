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
    final String code;
    final BookshelfPurchaseHelper owner;

    CodeVerifyClickListener(final BookshelfPurchaseHelper bookshelfPurchaseHelper,
                            final AlertDialog alertDialog,
                            final EditText editText,
                            final Context context,
                            final String chapterId) {
        owner = bookshelfPurchaseHelper;
        dialog = alertDialog;
        input = editText;
        this.context = context;
        code = chapterId;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed before the input is checked, so a rejected code means the dialog
        // has to be opened again.
        dialog.cancel();
        String codeTemp = input.getText().toString();
        if (TextUtils.isEmpty(codeTemp)) {
            // isOrdering stays true whenever input is rejected and becomes false only when a code
            // is submitted.
            owner.isOrdering = true;
            Toast.makeText(context, "验证码不能为空", 0).show();
        } else if (codeTemp.length() < 4) {
            owner.isOrdering = true;
            Toast.makeText(context, "请输入4位数的验证码", 0).show();
        } else {
            owner.isOrdering = false;
            // code holds the chapter id given to the constructor and is sent with the fixed
            // arguments 2, 24, 1.
            owner.handleLoginStep(2, 24, 1, code, codeTemp);
        }
    }
}

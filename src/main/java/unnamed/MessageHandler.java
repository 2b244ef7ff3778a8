/*
 * Reacts to login result messages for BookshelfPurchaseHelper. It first resolves a toast text,
 * then acts on message.what, and finally shows the text if there is one. Messages 1 and 4 both
 * submit the login and may start an update check. Message 1 can also feed a result back to the
 * helper, while message 4 requests categories. Message 2 opens the captcha dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evtevex.BookshelfActivity;

/**
 * BookshelfPurchaseHelper的消息处理器
 */
class MessageHandler extends Handler {
    final BookshelfPurchaseHelper owner;

    MessageHandler(final BookshelfPurchaseHelper bookshelfPurchaseHelper) {
        this.owner = bookshelfPurchaseHelper;
    }

    @Override
    public void handleMessage(Message message) {
        String text;
        Resources resources = owner.context.getResources();

        try {
            // arg1 is treated as a string resource id. If no such resource exists (e.g. arg1 is
            // 0), the text falls back to message.obj as a String.
            text = resources.getString(message.arg1);
        } catch (Resources.NotFoundException e) {
            text = (String) message.obj;
        }

        switch (message.what) {
            case 1:
                owner.submitLogin("true");
                // With a positive page number, the activity's own intent is started for result 1.
                // That intent then gets productType, tokenid and customType extras and is passed
                // straight to the helper's onActivityResult with RESULT_OK. Request code 103 also
                // clears resultPending, reloads the chapter list and sends message 37 to the UI
                // handler.
                if (owner.pageNum > 0) {
                    Intent intent = owner.context.getIntent();
                    owner.context.startActivityForResult(intent, 1);
                    intent = owner.context.getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("productType", owner.pageNum);
                    bundle.putString("tokenid", owner.categoryId);
                    bundle.putInt("customType", owner.requestState);
                    intent.putExtras(bundle);
                    owner.onActivityResult(owner.requestCode, Activity.RESULT_OK, intent);
                    if (owner.requestCode == 103) {
                        BookshelfActivity.resultPending = false;
                        owner.loadChapterList();
                        owner.uiHandler.sendEmptyMessage(13 + 24);
                    }
                }
                //登录以后进行更新检查
                if (BookshelfPurchaseHelper.isBusy) {
                    UpdateManager updateManager = new UpdateManager(owner.context, false, null);
                    updateManager.startUpdateCheck();
                }

                owner.inputDialog.cancel();
                break;

            case 2:
                owner.showCaptchaDialog(owner.context, owner.userId);
                break;

            case 3:
            // Message 3 and unknown codes take no action here, but their text is still shown as a
            // toast below.
            default:
                break;

            case 4:
                owner.submitLogin("true");
                //登录以后进行更新检查
                if (BookshelfPurchaseHelper.isBusy) {
                    UpdateManager updateManager = new UpdateManager(owner.context, false, null);
                    updateManager.startUpdateCheck();
                }
                owner.requestCategory(owner.context, 100);
                break;
        }
        if (text != null)
            Toast.makeText(owner.context, text, Toast.LENGTH_SHORT).show();
        super.handleMessage(message);
    }
}

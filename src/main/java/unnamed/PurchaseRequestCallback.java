/*
 * Turns the outcome of the helper's login and order requests into Messages posted to
 * controller.loginHandler, whose what field tells the handler which outcome arrived: 1 and 4 for a
 * login success, 2 and 5 for an accepted request, 3 for a failure with text, and 0 for types with
 * no case. Each instance serves one request, and its requestType picks both the object that
 * onError expects and the branch taken. Besides the helper's fields, it writes the shared static
 * AppConfig.whitelistState, clearing it on most outcomes, and BookshelfActivity.autoOrder after a
 * type 3 login.
 */
package unnamed;

import android.os.Message;

import com.evtevex.BookshelfActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Handles results of login and order requests; requestType decides how an error response is
     * read. Every callback except onData clears requestBusy.
     */
    class PurchaseRequestCallback implements RequestResultListener {

        /**
         * Fixed per instance; 0 and 3 expect an AuthenticateUserResponse in onError, and any other
         * value expects the raw HttpRequest.
         */
        private final int requestType;

        /**
         * Owns requestBusy, the confirm dialog, the input views, the login store and loginHandler,
         * all of which these callbacks read or write.
         */
        private final BookshelfPurchaseHelper controller;

        PurchaseRequestCallback(BookshelfPurchaseHelper controller, int requestType) {
            this.controller = controller;
            this.requestType = requestType;
        }

        /**
         * Drops the whitelist state, then reports the code as a network error.
         */
        @Override
        public void onDataCode(Object obj, int code) {
            controller.requestBusy = false;
            AppConfig.whitelistState = null;
            controller.showNetworkError(code);
        }

        /**
         * Only an HttpRequest has headers to read; its userID header is stored, and any other
         * object is ignored.
         */
        @Override
        public void onData(Object obj) {
            if (obj instanceof HttpRequest) {
                HttpRequest requestObj = (HttpRequest) obj;
                String userid = ClientUtils.getHeaderValue(requestObj, "userID", controller.context);
                ClientUtils.saveUserId(userid);
            }
        }

        /**
         * obj carries the failed response. Busy is cleared and a showing confirm dialog is closed
         * before anything is posted.
         */
        @Override
        public void onError(Object obj) {
            // Cleared first, so it is reset on every path below, including a null obj and a parse
            // failure.
            controller.requestBusy = false;

            // The dialog is dismissed only when it exists and is still showing.
            if (controller.confirmDialog != null && controller.confirmDialog.isShowing()) {
                controller.confirmDialog.dismiss();
            }

            if (null != obj) {
                // Example: requestType 3 with resultCode "500006" clears the whitelist state,
                // posts what 3 with the not-registered text, and then requests the category list
                // again.
                switch (requestType) {
                    // Types 0 and 3 expect an AuthenticateUserResponse. "000000" posts a success
                    // message. "500012" and "500006" post what 3, with a string resource id in
                    // arg1 and the text in obj. Any other code, a null code or another object type
                    // ends in onLoginFailed.
                    case 0:
                        if (obj instanceof AuthenticateUserResponse) {
                            AuthenticateUserResponse response = (AuthenticateUserResponse) obj;

                            if (response.resultCode != null) {
                                if ("000000".equals(response.resultCode)) {
                                    Message dataHandler = new Message();
                                    dataHandler.what = 1;
                                    dataHandler.arg1 = 2131165281;
                                    dataHandler.obj = "登录成功";
                                    controller.loginHandler.sendMessage(dataHandler);
                                } else if ("500012".equals(response.resultCode)) {
                                    // The whitelist state is cleared on each failure code but kept
                                    // on success.
                                    AppConfig.whitelistState = null;
                                    Message dataHandler = new Message();
                                    dataHandler.what = 3;
                                    dataHandler.arg1 = 2131165287;
                                    dataHandler.obj = "密码错误";
                                    controller.loginHandler.sendMessage(dataHandler);

                                } else if ("500006".equals(response.resultCode)) {
                                    AppConfig.whitelistState = null;
                                    Message dataHandler = new Message();
                                    dataHandler.what = 3;
                                    dataHandler.arg1 = 2131165288;
                                    dataHandler.obj = "该用户不存在，请注册";
                                    controller.loginHandler.sendMessage(dataHandler);

                                } else {
                                    // Codes not named above post no message here; onLoginFailed
                                    // handles the report instead.
                                    controller.onLoginFailed();
                                }
                            } else {
                                controller.onLoginFailed();
                            }
                        } else {
                            controller.onLoginFailed();
                        }

                        break;

                    case 3:

                        if (obj instanceof AuthenticateUserResponse) {
                            AuthenticateUserResponse response = (AuthenticateUserResponse) obj;

                            if (response.resultCode != null) {
                                // Type 3 differs from type 0: success posts what 4 and sets
                                // autoOrder, and "500006" also requests the category list again.
                                if ("000000".equals(response.resultCode)) {
                                    Message dataHandler = new Message();
                                    dataHandler.what = 4;
                                    dataHandler.arg1 = 2131165281;
                                    dataHandler.obj = "登录成功";
                                    controller.loginHandler.sendMessage(dataHandler);
                                    // Set only on a type 3 success; a type 0 success leaves
                                    // autoOrder as it was.
                                    BookshelfActivity.autoOrder = true;
                                } else if ("500012".equals(response.resultCode)) {
                                    AppConfig.whitelistState = null;
                                    Message dataHandler = new Message();
                                    dataHandler.what = 3;
                                    dataHandler.arg1 = 2131165287;
                                    dataHandler.obj = "密码错误";
                                    controller.loginHandler.sendMessage(dataHandler);
                                } else if ("500006".equals(response.resultCode)) {
                                    AppConfig.whitelistState = null;
                                    Message dataHandler = new Message();
                                    dataHandler.what = 3;
                                    dataHandler.arg1 = 2131165288;
                                    dataHandler.obj = "该用户不存在，请注册";
                                    controller.loginHandler.sendMessage(dataHandler);
                                    // The category list is requested with the helper's context and
                                    // 100, after the failure message is queued.
                                    controller.requestCategory(controller.context, 100);
                                } else {
                                    controller.onLoginFailed();
                                }
                            } else {
                                controller.onLoginFailed();
                            }
                        } else {
                            controller.onLoginFailed();
                        }

                        break;

                    default:

                        // Other types need the raw HTTP response; anything else is ignored. The
                        // body is decoded as UTF-8 and parsed as JSON, which fills
                        // controller.resultCode and resultMessage, read below.
                        if (obj instanceof HttpRequest) {
                            HttpRequest request = (HttpRequest) obj;
                            // These are the body bytes that the UTF-8 decode and the JSON parse
                            // below read.
                            byte[] res = request.getResponseData();
                            try {
                                String responseContent = new String(res, "UTF-8");
                                JSONObject jsonObject = new JSONObject(responseContent);
                                controller.parseResultJson(jsonObject);

                                // For types other than 1 and 2, this message is sent with what 0
                                // and no obj.
                                Message dataHandler = new Message();

                                // Example: type 1 with resultCode "500006" posts what 3 with the
                                // fixed text for that code. Any code other than "000000" and
                                // "500006" posts resultMessage, or the retry text when
                                // resultMessage is null.
                                switch (requestType) {
                                    case 1:
                                        // Every branch of type 1, success included, clears the
                                        // whitelist state.
                                        if ("000000".equals(controller.resultCode)) {
                                            AppConfig.whitelistState = null;
                                            dataHandler.what = 2;
                                            dataHandler.obj = "请求成功，请您注意查收短信";
                                        } else if ("500006".equals(controller.resultCode)) {
                                            AppConfig.whitelistState = null;
                                            dataHandler.what = 3;
                                            dataHandler.obj = "对不起，您使用的不是中国移动手机号，无法浏览内容";
                                        } else {
                                            // A null resultMessage falls back to a fixed retry
                                            // text.
                                            if (controller.resultMessage == null) {
                                                AppConfig.whitelistState = null;
                                                dataHandler.what = 3;
                                                dataHandler.obj = "请求失败，请重试";
                                            } else {
                                                AppConfig.whitelistState = null;
                                                dataHandler.what = 3;
                                                dataHandler.obj = controller.resultMessage;
                                            }
                                        }
                                        break;

                                    case 2:

                                        // Type 2 saves the phone number and the checkbox state
                                        // ("true" or "false") before checking the result, so both
                                        // persist even when the request failed.
                                        boolean value = controller.agreeCheckBox.isChecked();
                                        String phone = controller.phoneInput.getText().toString();
                                        // The second argument is always empty and the last two are
                                        // always "false"; only the phone and the checkbox value
                                        // change.
                                        controller.loginStore.updateUserInfo(phone, "", value + "", "false", "false");

                                        // Type 2 has only success and failure; no code besides
                                        // "000000" is singled out.
                                        if ("000000".equals(controller.resultCode)) {
                                            AppConfig.whitelistState = null;

                                            dataHandler.what = 5;

                                            dataHandler.obj = "请求成功，请您注意查收短信";
                                        } else {
                                            AppConfig.whitelistState = null;
                                            dataHandler.what = 3;
                                            // Unlike type 1 there is no fallback text, so obj is
                                            // null when the response carried no message.
                                            dataHandler.obj = controller.resultMessage;
                                        }
                                        break;

                                    default:
                                        break;
                                }
                                // Sent for every requestType that reaches this branch and parses,
                                // including those left at what 0.
                                controller.loginHandler.sendMessage(dataHandler);
                            } catch (JSONException | UnsupportedEncodingException e) {
                                // A body that fails to decode or is not valid JSON posts no
                                // message and goes to onDataLoadFailed instead; requestBusy is
                                // already cleared.
                                controller.onDataLoadFailed();
                            }
                        }
                        break;

                }
            } else {
                // A null obj means no response. For type 0 that is a failed login; any other type
                // reports a network error with code 0.
                switch (requestType) {

                    case 0:
                        // Type 3 is not grouped with 0 here, so a missing type 3 response shows a
                        // network error rather than a login failure.
                        controller.onLoginFailed();
                        break;

                    default:
                        controller.showNetworkError(0);
                        break;
                }

            }
        }

    }

/*
 * Runs the phone-and-password login screen. onCreate builds the views, fills them with the phone
 * number and password LoginManager has stored, attaches listeners and loads the shake animation
 * used by error tips. Focus-loss listeners validate each field and flag errors through showErrTip
 * and setEditErr, while text watchers hide stale tips as the user types. The login buttons hand
 * the work to LoginTask, which closes this screen on success. The register and get-back-password
 * screens are started for a result, and onActivityResult either adopts the phone number they
 * return or closes this screen.
 */
package com.melvenia.loginlib.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenia.loginlib.R;
import com.melvenia.loginsdk.sdk.LoginManager;

public class LoginActivity extends BaseActivity {

    private String TAG = "LoginActivity";
    private Button btnLogin;
    EditText edtPhone = null;
    EditText edtPwd = null;
    private TextView txtGetPsd = null;
    private TextView tvErr;// 显示错误的textview
    private Animation shake;
    /**
     * Request codes passed when starting the register and get-back-password screens;
     * onActivityResult branches on the result code, not on these.
     */
    private static final int REQUEST_REGISTER = 10;
    private static final int REQUEST_GETBACK_PASS = 11;
    private TextView titleTextView;
    private View titleBackBtn;
    /**
     * Intent extra key used both ways: sent to the register and get-back-password screens with a
     * valid phone, and read back from result data under RESULT_PHONE_UPDATE.
     */
    public static final String EXTRA_PHONE = "phone";

    /**
     * 注册页面返回登录页面
     */
    public static final int RESULT_REGISTER_LOGIN = 21;
    /**
     * 注册页面跳转登录更新手机号
     */
    public static final int RESULT_PHONE_UPDATE= 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        setListeners();
        // Loaded after the listeners are attached, which still works because focus and click
        // events only arrive after onCreate returns; showErrTip needs this to be set.
        shake = AnimationUtils.loadAnimation(this, R.anim.shake_x);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code alone, so any child screen returning 20 or 21 takes these
        // paths whatever request code started it.
        switch (resultCode) {
            case RESULT_PHONE_UPDATE:
                if (data != null) {
                    String newPhoneNumber = data.getStringExtra(EXTRA_PHONE);
                    if (!TextUtils.isEmpty(newPhoneNumber)) { // 手机号不为空
                        // Example: stored number A, a child screen returns B, so the password
                        // prefilled for A is cleared and the flag drops, meaning a later return
                        // never clears again; returning A keeps the password.
                        if (mHaveOldPhoneNumber && !newPhoneNumber.equals(mSavedPhoneNumber) ) {
                            // 如果有上次存储的手机号，并且更新的手机号不等于上次存储的手机号，则清空密码栏
                            mHaveOldPhoneNumber = false;
                            edtPwd.setText("");
                        }
                        // Runs even when no number was stored, filling an empty phone field.
                        updatePhoneNumberView(newPhoneNumber);
                    }
                }
                break;
            case RESULT_REGISTER_LOGIN:
                // Result 21 closes this screen without any login happening on this side.
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    String mSavedPhoneNumber;
    boolean mHaveOldPhoneNumber;

    /**
     * 显示登录元素视图
     */
    private void setViews() {
        setContentView(R.layout.activity_login);
        titleTextView = (TextView) findViewById(R.id.title_txt);
        titleTextView.setTextSize(20);
        titleTextView.setText("登录");
        titleBackBtn = findViewById(R.id.title_back_btn);
        titleBackBtn.setVisibility(View.VISIBLE);
        titleBackBtn.setBackgroundResource(R.drawable.leyuewang_btn_selector);
        btnLogin = (Button) findViewById(R.id.btn_login);
        edtPhone = (EditText) findViewById(R.id.edt_phone_num);
        edtPwd = (EditText) findViewById(R.id.edt_password);
        txtGetPsd = (TextView) findViewById(R.id.txt_get_psd);// 文本，获取密码（获取验证码）
        // These become the starting field contents; LoginTask writes them after a successful
        // account login.
        String phoneNumber = LoginManager.getPhoneNumber(this); // 获取保存账号
        String savedPassword = LoginManager.getPassword(this); // 获取保存密码
        edtPhone.setText(phoneNumber);
        edtPwd.setText(savedPassword);
        mSavedPhoneNumber = phoneNumber;
        // Records whether a number was prefilled, so onActivityResult can tell whether a different
        // returned number invalidates the prefilled password.
        mHaveOldPhoneNumber = !TextUtils.isEmpty(phoneNumber);
        tvErr = (TextView) findViewById(R.id.tv_login_err);//错误提式栏
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String phone = edtPhone.getText().toString();
                // Validation runs only when the field loses focus; both fields share one tip view,
                // so the last field to lose focus decides which message shows.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(phone)) {
                        showErrTip(R.string.err_no_phone);
                        // Type 0 selects the phone field in setEditErr.
                        setEditErr(0, true);
                    } else if (!LoginManager.checkPhoneNumber(phone)) {
                        showErrTip(R.string.err_wrong_phone);
                        setEditErr(0, true);
                        // Only the format error recolours the text, since an empty field has
                        // nothing to colour.
                        edtPhone.setTextColor(getResources().getColor(R.color.edit_err));
                    } else {
                        cleanErrTip();
                        setEditErr(0, false);
                        edtPhone.setTextColor(getResources().getColor(R.color.login_edit));
                    }
                }
            }
        });
        edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = edtPwd.getText().toString();
                if (!hasFocus) {
                    if (TextUtils.isEmpty(password)) {
                        showErrTip(R.string.err_pwd_empty);
                        setEditErr(1, true);
                    } else if (password.length() < 6) {
                        showErrTip(R.string.err_pwd_error);
                        setEditErr(1, true);
                        edtPwd.setTextColor(getResources().getColor(R.color.edit_err));
                    } else {
                        cleanErrTip();
                        setEditErr(1, false);
                        edtPwd.setTextColor(getResources().getColor(R.color.login_edit));
                    }
                }
            }
        });
        /**
         * 添加输入监听
         */
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the text still fails the phone check, this hides the tip and resets the
                // colour, so error styling from focus loss fades during editing; the error icon
                // stays until the next focus check.
                if (start < 13 && !LoginManager.checkPhoneNumber(s.toString())) {
                    cleanErrTip();
                    edtPhone.setTextColor(Color.BLACK);
                }
            }
        });
        edtPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any password shorter than six characters hides the tip while typing; only an
                // emptied field also resets the colour and removes the error icon.
                if (s.length() < 6)
                    cleanErrTip();
                if (s.toString().length() < 1) {
                    edtPwd.setTextColor(Color.BLACK);
                    setEditErr(1, false);
                }
            }
        });

        /**
         * 标题栏返回按钮监听事件
         */
        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /**
         * 登录按钮监听事件
         */
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithAccount();
            }
        });

        /**
         * 获取密码
         */
        txtGetPsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码
                Intent intent = new Intent(LoginActivity.this, GetbackPasswordActivity.class);
                String phone = edtPhone.getText().toString();

                // The number is attached only when it passes LoginManager's check, so the next
                // screen never receives a malformed prefill.
                if (LoginManager.checkPhoneNumber(phone)) {
                    intent.putExtra(EXTRA_PHONE, phone);
                }
                startActivityForResult(intent, REQUEST_GETBACK_PASS);
            }
        });

        /**
         * 注册监听事件
         */
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 注册
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                String phone = edtPhone.getText().toString();
                if (LoginManager.checkPhoneNumber(phone)) {
                    intent.putExtra(EXTRA_PHONE, phone);
                }
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });
        /**
         * 快速登录监听
         */
        findViewById(R.id.btn_login_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 快速登录
                loginBySms();
            }
        });
    }

    private void updatePhoneNumberView(String newPhoneNumber) {
        if (edtPhone != null) {
            edtPhone.setText(newPhoneNumber);
            // Places the cursor after the last character of the new number.
            edtPhone.setSelection(newPhoneNumber.length()); // 游标定位到最后
        }
    }

    /**
     * 账号登录
     */
    final void loginWithAccount() {
        // Both values are trimmed, so whitespace-only input counts as empty, and the trimmed
        // password is what gets sent and later saved.
        String phoneNo = edtPhone.getText().toString().trim();
        String password = edtPwd.getText().toString().trim();
        // 手机号码或密码为空
        if (TextUtils.isEmpty(phoneNo) || TextUtils.isEmpty(password)) {
            showErrTip(R.string.err_phone_or_pwd_empty);
            if (TextUtils.isEmpty(phoneNo)) {
                setEditErr(0, true);
            }
            if (TextUtils.isEmpty(password)) {
                setEditErr(1, true);
            }
        } else if (!LoginManager.checkPhoneNumber(phoneNo)) {
            showErrTip(R.string.err_wrong_phone);
            setEditErr(0, true);
        } else if (password.length() < 6) {
            showErrTip(R.string.err_pwd_error);
            setEditErr(1, true);
        } else {
            // The phone goes in as params[0] and the password as params[1], the order
            // LoginTask.doInBackground reads them.
            new LoginTask(this).execute(phoneNo, password);
        }
    }

    /**
     * 快速登录
     */
    final void loginBySms() {
        LoginTask task = new LoginTask(this);
        // Must be set before execute, because doInBackground reads it to skip the parameters this
        // call does not pass; no field is validated on this path.
        task.isFastLogin = true;
        task.execute();
    }

    /**
     * 错误提示
     */
    final void showErrTip(int strId) {
        tvErr.setText(strId);
        tvErr.setVisibility(View.VISIBLE);
        // The shake restarts on every call, so a repeated message still draws attention.
        tvErr.startAnimation(shake); // 抖动动画
    }

    final void cleanErrTip() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the views around it
        // do not shift.
        tvErr.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置密码手机框内容和提示图标
     *
     * @param type 0 为手机号，1 为密码
     * @param flag 是否显示错误图标
     */
    final void setEditErr(int type, boolean flag) {
        // A null right drawable removes the error icon, while the left field icon is redrawn
        // either way.
        Drawable errDrawable = null;
        if (flag) {
            errDrawable = getResources().getDrawable(
                    R.drawable.icon_input_wrong);
        }
        // Any type other than 0 or 1 does nothing.
        switch (type) {
            case 0:// 手机号
                edtPhone
                        .setCompoundDrawablesWithIntrinsicBounds(
                                getResources()
                                        .getDrawable(
                                                R.drawable.icon_phone),
                                null, errDrawable, null);
                break;
            case 1:// 密码
                edtPwd.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.icon_pwd), null, errDrawable,
                        null);
                break;
        }
    }


}

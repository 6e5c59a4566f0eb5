/*
 * Demo screen that wires three tappable text views to SDK calls. One opens a web page in the SDK's
 * web view activity, one starts a face-liveness check, and one submits real-name data, each
 * reporting only to the log. onCreate initialises the SDK and the app credentials before any
 * listener can fire. A permission result with request code 0 shows a toast when the first
 * permission is refused.
 */
package com.zennevio.jssdk;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.hanweb.android.jssdklib.HanwebJSSDK;
import com.hanweb.android.jssdklib.intent.WebviewCountActivity;
import com.hanweb.android.utils.CloudWalk;
import com.hanweb.android.utils.Constant;
import com.hanweb.android.utils.JsRealFaceListener;
import com.hanweb.android.utils.RealCallBack;
import com.hanweb.android.utils.RealNameUtils;

public class TestJsSdkActivity extends AppCompatActivity {

    private final String TAG = TestJsSdkActivity.class.getSimpleName();
    private TextView tv, tvAuth, tvName;

    //测试用户信息
    private String myIdCard = "";    //身份证
    /**
     * These fields and myIdCard above start empty and are passed unchanged to both the face check
     * and the real-name call; nothing in this class assigns them again.
     */
    private String myName = "";      //姓名
    private String myMobile = "";    //手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_jssdk);

        // The SDK is set up with the application context before the views are wired, so every
        // click handler below runs after initialisation.
        HanwebJSSDK.initJSSDK(getApplicationContext(), "https://www.jszwfw.gov.cn/jmopen/");

        tv = findViewById(R.id.tv);
        tvAuth = findViewById(R.id.tv_auth);
        tvName = findViewById(R.id.tv_name);

        // The credentials are set once here, before any click can start the face check or the
        // real-name call.
        Constant.init("YOUR_APP_ID", "YOUR_APP_SECRET");

        // The page address is followed by five empty strings, which go to the web view launcher as
        // they are.
        tv.setOnClickListener(view -> WebviewCountActivity.intentActivity(TestJsSdkActivity.this,
                "http://ydzt.jszwfw.gov.cn/jmopen_files/webapp/html5/JsEWallet/index.html",
                "", "", "", "", ""));

        tvAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The liveness check receives the test name, ID number and mobile number; its
                // result text, success flag and code are only written to the log.
                CloudWalk.getInstance().startLiveNew(
                        TestJsSdkActivity.this,
                        "khdxcxyy",
                        myName,        // 姓名
                        myIdCard,           // 身份证号
                        myMobile,            // 手机号码
                        "1",
                        new JsRealFaceListener() { //人脸识别回调
                            @Override
                            public void realFaceResult(String faceResult,
                                                       boolean isSuccess,
                                                       String token,
                                                       String picData,
                                                       String code) {
                                Log.d(TAG, "startLiveNew realFaceResult isSuccess:" + isSuccess + " faceResult:" + faceResult + " code:" + code);
                            }
                        }
                );
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the test ID number and name; on success the returned ID number and name
                // are logged, and on failure only the message is logged.
                RealNameUtils.getInstance()
                        .setRealNameCard(myIdCard, myName, new RealCallBack() {
                            @Override
                            public void onSuccess(String idCard, String name) {
                                Log.d(TAG,"setRealNameCard onSuccess s:"+idCard+" s1:"+name);
                            }

                            @Override
                            public void onFail(String message) {
                                Log.d(TAG,"setRealNameCard onFail s:"+message);
                            }
                        });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled, and only the first grant result is checked: with results
        // {DENIED, GRANTED} the toast shows, but with {GRANTED, DENIED} it does not.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限检测失败，请检查应用权限设置", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

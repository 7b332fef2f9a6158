/*
 * Debug-style launcher screen whose buttons open other screens, mostly through StartActivityUtil,
 * and start a one-to-one video call. The call button turns the typed host id into a UserBean,
 * serializes it to JSON, and passes it to VideoActivity with type TYPE_CALL. These are the same
 * "type" and "user" bundle keys that MyApplication.onDialing uses for incoming calls.
 * onActivityResult only logs a country sent back from SelectCountryActivity. The
 * CallManager.CallListener methods have empty bodies.
 */
package com.mimelor.lolly;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.constant.AccountTest;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.userpage.activity.SelectCountryActivity;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.DateUtil;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.StartActivityUtil;
import com.mimelor.lolly.video.VideoActivity;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rtcsdk.CallManager;
import com.mimelor.rtcsdk.bean.AccountChangeItem;
import com.mimelor.sdk.net.Convert;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallManager.CallListener with no-op callbacks, so call events reaching this activity
 * change nothing on screen.
 */
public class MainActivity extends AppCompatActivity implements CallManager.CallListener<UserBean> {

    private static final String TAG = "MainActivity";
    private TextView tv_golive;
    private TextView tv_gorechange;
    /**
     * Read only by the 1v1 button; its text is parsed on every click, not cached.
     */
    private EditText etHostId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_golive = (TextView) findViewById(R.id.tv_golive);
        tv_gorechange = (TextView) findViewById(R.id.tv_gorechange);
        etHostId = findViewById(R.id.id_et_host_id);
        // Opens VideoActivity with no extras, unlike the 1v1 button, which supplies "type" and
        // "user".
        tv_golive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                startActivity(intent);
            }
        });
        tv_gorechange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StartActivityUtil.startRechangeChannelActivity(MainActivity.this);
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A logged-out user goes to login; a logged-in user goes straight to completing
                // their profile, the same target as the complete-info button.
                if (!AccountSdk.getInstance().isLogin()) {
                    StartActivityUtil.startLoginActivity(MainActivity.this);
                } else {
                    StartActivityUtil.startCompleteUserInfoActivity(MainActivity.this);
                }
            }
        });
        findViewById(R.id.tv_complete_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StartActivityUtil.startCompleteUserInfoActivity(MainActivity.this);
            }
        });
        findViewById(R.id.tv_init).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AccountTest.init();
                LollyHttpManager.initAppHttpParams();
                // The toast reads AccountTest.uid only after both init calls have run.
                Toast.makeText(MainActivity.this, "uid:" + AccountTest.uid, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.tv_1v1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String sHostId = etHostId.getText().toString();
                // Any input that formats to 0 is treated as missing, so host id 0 can never be
                // dialled and the click only shows a prompt toast.
                int hostId = IntegerUtil.format(sHostId,0);
                if(hostId == 0) {
                    Toast.makeText(MainActivity.this,"请输入host id" ,Toast.LENGTH_SHORT).show();
                }else {
                    UserBean host = new UserBean();
                    // The id is stored as a string, so 42 becomes "42" and the nickname becomes
                    // "lolly42".
                    host.setUserId(hostId+"");
                    host.setNickName("lolly"+host.getUserId());
                    host.setSex(0);
                    // The birthday is parsed with the yyyy/MM/dd pattern and stored as a long.
                    host.setBirthday(DateUtil.date2Long(DateUtil.string2Date("1982/7/11","yyyy/MM/dd")));
                    host.setUserDesc("I'm lonely");
                    Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                    Bundle bundle = new Bundle();
                    // VideoActivity reads the call mode from "type" and the callee from the JSON
                    // in "user".
                    bundle.putInt("type", VideoActivity.TYPE_CALL);
                    bundle.putString("user", Convert.toJson(host));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the RongCloud session is logged out; AccountSdk login state is not touched
                // here.
                RongCloudService.getRongCloudService().logout();
            }
        });
        findViewById(R.id.tv_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StartActivityUtil.startHomeActivity(MainActivity.this);
            }
        });
        findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Photo po = new Photo();
                // Opens the preview with a single photo that has only a URL set.
                po.setUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511793920&di=b72278598f6e070dc42b976636065fd1&imgtype=jpg&er=1&src=http%3A%2F%2Fimg1.cache.netease.com%2Fcatchpic%2FF%2FF6%2FF6E97DA6A11DC7DFDDB38D48DCED79DF.jpg");
                StartActivityUtil.startPreviewAndEditActivityPre(MainActivity.this, po);
            }
        });
        findViewById(R.id.tv_photos).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Photo po = new Photo();
                po.setId(9);
                po.setPayState(0);
                po.setPrice(15);
                po.setThumbnail("gdfasf");
                po.setUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511793691&di=1f10fab76e39c931fe89beb0b84dd839&imgtype=jpg&er=1&src=http%3A%2F%2Fimage2.sina.com.cn%2Fqc%2Ful%2F2005%2F0905%2FU259P33DT20050905132401.jpg");
                ArrayList<Integer> m = new ArrayList<>();
                // Fills m with five ids: i runs from 0 to 4, giving 7, 8, 9, 10 and 11.
                for(int i = 0; i < 5; i ++) {
                    m.add(i+7);
                }
                StartActivityUtil.startPreviewAndEditActivity(MainActivity.this, po,m,false,0);
            }
        });
        findViewById(R.id.tv_select_country).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Despite the button's name, this opens the user-info edit screen with a one-photo
                // list.
                List<Photo> mPhotoList = new ArrayList<>();
                Photo po = new Photo();
                po.setId(9);
                po.setPayState(0);
                po.setPrice(15);
                po.setThumbnail("gdfasf");
                po.setUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1511793691&di=1f10fab76e39c931fe89beb0b84dd839&imgtype=jpg&er=1&src=http%3A%2F%2Fimage2.sina.com.cn%2Fqc%2Ful%2F2005%2F0905%2FU259P33DT20050905132401.jpg");
                mPhotoList.add(po);
                // The cast succeeds because mPhotoList was created as an ArrayList.
                StartActivityUtil.startUserInfoEditActivity(MainActivity.this, (ArrayList<Photo>) mPhotoList);
            }
        });
        findViewById(R.id.tv_income).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StartActivityUtil.startIncomeActivity(MainActivity.this);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; any other result, or null data, is
        // ignored.
        if (requestCode == SelectCountryActivity.REQUEST_CODE && resultCode == SelectCountryActivity.RESULE_CODE) {
            if (data != null) {
                // The extra key is spelled "key_county" and must match the key the sender uses.
                String country = data.getStringExtra("key_county");
                LogUtils.e(TAG, "接收到的国家时 - " + country);
            }
        }
    }

    /**
     * The CallListener methods below are intentionally empty here; MyApplication handles incoming
     * calls instead.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int type, int code) {

    }

    @Override
    public void onTimeoutRemind() {

    }

    @Override
    public void onDialing(UserBean user, int commId, String sdkType) {
    }

    @Override
    public void onIncome(AccountChangeItem item) {

    }

    @Override
    public void onExpenses(AccountChangeItem item) {

    }

    @Override
    public void onCallingTime(int time) {

    }
}

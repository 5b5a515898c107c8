/*
 * Screen that edits four server addresses kept in the "data" preferences: cloud platform, cloud
 * storage, message send and message receive. initViews loads the saved values, or defaults, into
 * the fields. The OK button runs checkSetting, which checks each address in turn with
 * checkOutIPAddress and stops at the first failure with a toast. Platform and storage addresses
 * may leave out the port and get 80 or 8084 appended, while the two message addresses must include
 * one. Only when all four pass are the values saved, the first two handed to
 * DPSApplication.updateSetting, and the screen closed.
 */
package com.galvovex.dps.base.setting;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.AbstractActivity;
import com.galvovex.dps.founderclass.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingCloudPlatformActivity extends AbstractActivity {

    private EditText mCloudPlatformIPAddress;
    private EditText mCloudStorageIPAddress;
    private ImageView mSettingOK;
    private SharedPreferences sp;
    /**
     * Result codes returned by checkOutIPAddress and switched on in checkSetting.
     */
    private static final int ERROR = -1;
    private static final int NOPORT = 0;
    private static final int HASPORT = 1;
    private EditText mMessageSendIpAddress;
    private EditText mMessageReceiveIpAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ip_address);
        initViews();
    }

    private void initViews() {
        mCloudPlatformIPAddress = (EditText) findViewById(R.id.clode_platform_ip_address);
        mCloudStorageIPAddress = (EditText) findViewById(R.id.clode_storage_ip_address);
        mMessageSendIpAddress = (EditText) findViewById(R.id.edt_message_send_address);
        mMessageReceiveIpAddress = (EditText) findViewById(R.id.edt_message_receive_address);
        mSettingOK = (ImageView) findViewById(R.id.setting_ip_address_ok);

        mSettingOK.setOnClickListener(onClickListener);

        sp = getSharedPreferences("data", MODE_PRIVATE);

        // Each getString default is shown only when its key has never been saved.
        mCloudPlatformIPAddress.setText(sp.getString(
                "cloud_platform_ip_address",
                "203.0.113.1:8000"));
        mCloudStorageIPAddress.setText(sp.getString("cloud_storage_ip_address",
                "203.0.113.2:8084"));
        mMessageSendIpAddress.setText(sp.getString(
                "message_server_send_ip_address",
                "203.0.113.2:5555"));
        mMessageReceiveIpAddress.setText(sp.getString(
                "message_server_receive_ip_address",
                "203.0.113.2:5556"));
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.setting_ip_address_ok:
                    checkSetting();
                    break;
            }
        }
    };

    private int checkOutIPAddress(String ips) {
        String reg = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        // Trimming affects only this check; checkSetting saves the field text as typed, plus any
        // port it appends.
        String s = ips.trim();
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(s);

        String regOr = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\:\\d{2,5}";
        Pattern patternOr = Pattern.compile(regOr);
        Matcher matcherOr = patternOr.matcher(s);
        if (matcher.matches() || (matcherOr.matches())) {
            if (matcher.matches()) {
                return NOPORT;
            } else if (matcherOr.matches()) {
                return HASPORT;
            }
        }
        return ERROR;
    }

    private void checkSetting() {
        String cloudPlatformIPAddress = mCloudPlatformIPAddress.getText().toString();
        // NOPORT appends ":80" and falls through into HASPORT.
        switch (checkOutIPAddress(cloudPlatformIPAddress)) {
            case NOPORT:
                cloudPlatformIPAddress += ":" + "80";
            case HASPORT:
                break;
            default:
                Toast.makeText(this, "云平台ip地址的格式不对！", Toast.LENGTH_SHORT)
                        .show();
                return;
        }

        String cloudStorageIPAddress = mCloudStorageIPAddress.getText().toString();
        switch (checkOutIPAddress(cloudStorageIPAddress)) {
            // Storage falls back to port 8084, the same port as its default address in initViews.
            case NOPORT:
                cloudStorageIPAddress += ":" + "8084";
            case HASPORT:
                break;
            default:
                Toast.makeText(this, "云存储ip地址的格式不对！", Toast.LENGTH_SHORT)
                        .show();
                return;
        }

        String messageSendIPAddress = mMessageSendIpAddress.getText().toString();
        switch (checkOutIPAddress(mMessageSendIpAddress.getText().toString())) {
            // The message addresses get no default port, so a bare address is rejected here.
            case NOPORT:
                Toast.makeText(this, "发送消息服务器ip地址需要端口号！", Toast.LENGTH_LONG).show();
                return;
            case HASPORT:
                break;
            default:
                Toast.makeText(this, "消息服务器ip地址的输入格式不正确！",
                        Toast.LENGTH_LONG).show();
                return;
        }

        String messageReceiveIPAddress = mMessageReceiveIpAddress
                .getText().toString();
        switch (checkOutIPAddress(messageReceiveIPAddress)) {
            case NOPORT:
                Toast.makeText(this, "接收消息服务器ip地址需要端口号！", Toast.LENGTH_LONG)
                        .show();
                return;
            case HASPORT:
                break;
            default:
                Toast.makeText(this, "接收消息服务器ip地址的输入格式不正确！",
                        Toast.LENGTH_LONG).show();
                return;
        }

        // Reached only when all four addresses have passed their checks.
        Editor editor = sp.edit();
        editor.putString("cloud_platform_ip_address", cloudPlatformIPAddress);
        editor.putString("cloud_storage_ip_address", cloudStorageIPAddress);
        editor.putString("message_server_send_ip_address", messageSendIPAddress);
        editor.putString("message_server_receive_ip_address", messageReceiveIPAddress);
        // updateSetting receives the values with any appended port, and it is called before the
        // commit below.
        DPSApplication.updateSetting(cloudPlatformIPAddress, cloudStorageIPAddress);
        editor.commit();
        Toast.makeText(this, "云平台配置成功", Toast.LENGTH_SHORT).show();
        SettingCloudPlatformActivity.this.finish();

    }

    /**
     * Back closes the screen without saving, so edits that have not passed through OK are
     * discarded.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}

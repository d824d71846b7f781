/*
 * Reads a text payload from an NFC tag and returns it to the caller as an activity result; it can
 * also write a text record to the last tag seen. Foreground dispatch uses NfcUtils' static
 * adapter, pending intent, filters and tech list, and routes tag intents to onNewIntent while the
 * activity is resumed. onNewIntent keeps the intent for writing and passes it through
 * resolveIntent to setNFCMsgView. That method decodes the first record, shows it, sets RESULT_OK
 * with "nfc_payload" and finishes.
 */
package com.zalmevel.app.web;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.utils.NfcUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NFCActivity extends BaseUIActivity implements View.OnClickListener {
    private TextView tvNFCMessage;
    private Button btn_upload;
    /**
     * Text of the last tag read; null until setNFCMsgView runs, and the upload button returns it
     * as it stands.
     */
    String NFC_INFO;
    NfcUtils nfcUtils;
    /**
     * Last tag intent received; onWriteNfcClick takes the Tag to write from its EXTRA_TAG.
     */
    Intent nfcIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);
        hideActivityTopBar();
        nfcUtils = new NfcUtils(this);
        btn_upload = findViewById(R.id.btn_upload);
        tvNFCMessage = findViewById(R.id.tv_show_nfc);
        btn_upload.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开启前台调度系统
        if(nfcUtils!=null&&NfcUtils.mNfcAdapter!=null){
            // The platform allows foreground dispatch only while the activity is in front, hence
            // enabling here and disabling in onPause; with no NFC adapter nothing is enabled.
            NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭前台调度系统
        if (NfcUtils.mNfcAdapter != null) {
            NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Stored even when the intent has no NDEF message, so a tag that carries no message
            // can still be written.
            nfcIntent = intent;
            resolveIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resolveIntent(Intent intent) {
        try {
            NdefMessage[] msgs = NfcUtils.getNdefMsg(intent);
            // With no message only a toast is shown and the activity stays open.
            if (msgs == null) {
                Toast.makeText(this, "非NFC启动", Toast.LENGTH_SHORT).show();
            } else {
                setNFCMsgView(msgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读到数据，进行显示
    private void setNFCMsgView(NdefMessage[] msg) {
        // An NdefMessage cannot hold zero records, so once a non-empty array passes here the first
        // record always exists.
        if (msg == null || msg.length == 0) return;
        // Only the first record of the first message is used.
        NFC_INFO = payloadText(msg[0].getRecords()[0]);
        // 数据显示
        tvNFCMessage.setText("已读取NFC Payload:\n" + NFC_INFO);
        Intent intent = new Intent();
        intent.putExtra("nfc_payload", NFC_INFO);
        // The result is set before finish() so the caller receives the payload.
        setResult(RESULT_OK, intent);
        Toast.makeText(this, "标签信息已上传", Toast.LENGTH_SHORT).show();
        finish();
    }


    NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs = null;
        String action = intent.getAction();
        // Only these two discovery actions are read; any other action finishes the activity and
        // returns null.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }
            } else {
                // A tag found without an NDEF extra yields one message with one empty TNF_UNKNOWN
                // record, so callers always have a record to index.
                byte[] empty = new byte[0];
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                msgs = new NdefMessage[]{new NdefMessage(new NdefRecord[]{record})};
            }
        } else {
            AppLog.d("nfc", "Unknown intent.");
            finish();
        }
        return msgs;
    }

    private void promptForContent(NdefMessage msg){
        String body = payloadText(msg.getRecords()[0]);
        tvNFCMessage.setText(body);
    }

    /**
     * The text of a well-known text record (as writeNFCToTag writes it) without its status byte
     * and language code; any other payload decoded with the platform default charset.
     */
    private static String payloadText(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
            // The low six bits of the status byte give the language code length and bit 7 selects
            // UTF-16. Example: payload 0x02 'e' 'n' 'H' 'i' gives textStart 3, UTF-8, and the
            // result "Hi".
            int textStart = 1 + (payload[0] & 0x3F);
            Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
            return new String(payload, textStart, payload.length - textStart, charset);
        }
        return new String(payload);
    }

    @Override
    public boolean hasTopBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload) {
            Intent intent = new Intent();
            intent.putExtra("nfc_payload", NFC_INFO);
            setResult(RESULT_OK, intent);
            Toast.makeText(this, "标签信息已上传", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    public void writeNFCToTag( String labelText,Intent intent) throws IOException, FormatException {
        try {
            // If no tag intent has arrived, nfcIntent is null; the exception this throws is caught
            // by the outer catch, so nothing is written.
            Tag detectedTag =
                    intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            //把要写入的东西封装成NdefMessage
            NdefMessage message = null;
            try {
                // A null language makes createTextRecord use the default locale's language code,
                // giving the layout payloadText strips back to plain text.
                message = new NdefMessage(
                        new NdefRecord[] {
                                NdefRecord.createTextRecord(null, labelText),
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            //获得要写入的标签
            if (detectedTag == null) {
                AppLog.e("nfc", "tag为空");
                // A missing EXTRA_TAG ends the call with only a log line.
                return;
            } else {
                AppLog.e("nfc", "tag" + detectedTag);
                writeTag(message, detectedTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 执行写入标签的操作
     */
    public void onWriteNfcClick(View view) {
        try {
            //标签文本内容
            String text = "I love you very much!";
            writeNFCToTag(text,nfcIntent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
    }
    /*
       * 向标签写入数据
       */
    public boolean writeTag(NdefMessage message, Tag tag) {
        try {
            //获取标签的技术支持（是否支持NDEF）
            Ndef ndef = Ndef.get(tag);
            //判断返回来的数据是否为null值
            if (ndef == null) {
                // 获取NdefFormatable实例，格式化并写入
                NdefFormatable format = NdefFormatable.get(tag);
                // A tag without NDEF support is formatted and given the message in one step; if it
                // supports neither technology, format is null and the call ends returning false.
                try {
                    format.connect();
                    format.format(message);
                } finally {
                    // Closed only when connected, since connect() itself may have thrown.
                    if (format.isConnected()) {
                        //关闭连接
                        format.close();
                    }
                }
            } else {
                try {
                    //连接设备
                    ndef.connect();
                    // 写数据
                    ndef.writeNdefMessage(message);
                } finally {
                    if (ndef.isConnected()) {
                        //关闭连接
                        ndef.close();
                    }
                }
            }
            // Reached only when the format or write call returned without an exception.
            Toast.makeText(this, "写入成功！", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            AppLog.d("WriteTextActivity", e.toString());
            // Any failure, including losing the tag mid-write, is logged and reported as false
            // instead of thrown.
            return false;
        }
    }
}

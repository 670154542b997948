/*
 * Lets the user type a certificate code and request it, then shows the reply. A click posts a
 * CertificateQueryEvent on the default EventBus, carrying the stored token and the trimmed code.
 * The reply comes back as one of two nested event types. On success its fields are written as four
 * labelled lines into the result view; on failure its message becomes a toast. Request and reply
 * meet only through the bus, so nothing appears on screen unless one of those replies is posted.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.CertificateQueryEvent;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

public class CertificateQueryActivity extends ZBaseActivity {
    private static final String TAG = "CertificateQueryActivity";

    private TitleLayout titleLayout;
    private EditText numberEditText;
    private TextView queryView, resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_query);
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleLayout.setMiddleText("证书查询");
        // Any title item closes the screen; the clicked id is not checked.
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int id) {
                finish();
            }
        });

        numberEditText = (EditText) findViewById(R.id.numEt);
        queryView = (TextView) findViewById(R.id.queryTv);
        resultView = (TextView) findViewById(R.id.resultTv);
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces counts as empty, and the click then does
                // nothing, without any message.
                String code = numberEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    CertificateQueryEvent event = new CertificateQueryEvent();
                    event.token = AppHelper.getToken(CertificateQueryActivity.this);
                    // The code travels in the event's name field.
                    event.name = code;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Follows greenrobot EventBus's naming for main-thread delivery, so it can write to views
     * directly. Each success replaces the previous result text.
     */
    public void onEventMainThread(CertificateQueryEvent.QuerySuc event) {
        StringBuffer result = new StringBuffer();
        // A field that is a null reference is written as the text null.
        result.append("创建时间: ").append(event.createTime).append("\n")
                .append("名    称: ").append(event.name).append("\n")
                .append("编号: ").append(event.number).append("\n")
                .append("idcardNo: ").append(event.idcardNo).append("\n");
        resultView.setText(result.toString());
    }

    public void onEventMainThread(CertificateQueryEvent.QueryFailEvent event) {
        CommonUtils.showToast(this, event.res_msg);
    }

}

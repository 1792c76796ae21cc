/*
 * Shown as a credit reminder after a disconnect. On create it asks PointStore whether to remind;
 * if not, it forwards to MainActivity with action 0 and closes. Otherwise it wires three clickable
 * views and fills two texts from the current credit. Any of those clicks returns to MainActivity
 * with action 1, which MainActivity's handleIntent turns into a sticky picker request.
 */
package com.calbenia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydeto.base.NoToolBarActivity;
import com.sydeto.util.PointStore;
import com.calbenia.vpn.data.UserQuota;

public class DisconnectRemindActivity extends NoToolBarActivity implements
        View.OnClickListener {
    private TextView creditInfoText;
    private TextView decInfoText;

    private void updateInfo() {
        int credit = UserQuota.getCredit();
        creditInfoText.setText(String.format("%s", String.valueOf(credit)));
        // Shows how far the credit is below 1000; for example, a credit of 350 fills in 650.
        decInfoText.setText(getString(R.string.credit_disconnect_mind_info,
                String.valueOf(1000 - credit)));
    }

    private void bindViews() {
        findViewById(R.id.ui_get_more).setOnClickListener(this);
        findViewById(R.id.tv_credit_btn).setOnClickListener(this);
        findViewById(R.id.img_disconnect_remind).setOnClickListener(this);
        creditInfoText = findViewById(R.id.tv_credit_info);
        decInfoText = findViewById(R.id.tv_dec_info);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, finishing anything
        // above it, and hands it this intent through onNewIntent instead of creating a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_extra_action", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.disconnected_remind_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews and updateInfo run only on the remind branch, so the text fields stay null
        // when the screen just forwards and finishes.
        if (!PointStore.shouldShowRemind()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("key_extra_action", 0);
            startActivity(intent);
            finish();
        } else {
            bindViews();
            updateInfo();
        }
    }
}

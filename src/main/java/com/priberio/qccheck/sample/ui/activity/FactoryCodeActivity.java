/*
 * Screen that asks for a factory code and hands it back as an activity result. The caller's
 * "title" extra becomes the header. Submitting non-empty text finishes with result 200 and the
 * text in "factory_code". Submitting empty text outlines the field in red and shows a hint
 * instead. Back finishes with result 404 and an empty "factory_code".
 */
package com.priberio.qccheck.sample.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;

public class FactoryCodeActivity extends MaterialDesignBaseActivity implements View.OnClickListener {
    private TextView titleView;
    private String title;
    private EditText factoryCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_factory_code);
        // 获取标题
        loadTitle();
        // Runs after loadTitle because initViews copies the title field into the header view.
        initViews();
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.title_tv);
        titleView.setText(title);
        Button backBtn = (Button) this.findViewById(R.id.left_btn);
        backBtn.setOnClickListener(this);
        Button btnSubmit = (Button) this.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        factoryCodeInput = (EditText) this.findViewById(R.id.et_factory_code);
    }

    private void loadTitle() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.left_btn:
                intent.putExtra("factory_code", "");
                // 404 is this screen's own code for "cancelled". HistoryActivity acts only on 200,
                // so a back press sends it nothing.
                setResult(404, intent);
                finish();
                break;
            case R.id.btn_submit:
                String factoryCode = factoryCodeInput.getText().toString();
                // The text is not trimmed, so input made only of spaces is accepted as a code.
                if (factoryCode.isEmpty()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.et_order_red);
                    factoryCodeInput.setBackground(drawable);
                    SpannableString ss = new SpannableString(getString(R.string.factory_code_hide_gong_chang_dai_ma));
                    // 14 with dip set to true gives a 14dp hint size, which is applied to the
                    // whole hint string.
                    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
                    ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    factoryCodeInput.setHint(new SpannedString(ss));
                    return;
                }
                intent.putExtra("factory_code", factoryCode);
                // Result 200 together with request code 1000 is what
                // HistoryActivity.onActivityResult waits for before starting the submit.
                setResult(200, intent);
                finish();
                break;
        }
    }
}

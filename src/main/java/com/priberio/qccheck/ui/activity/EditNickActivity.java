/*
 * Edits the user's nickname and hands the accepted text back to the caller as the result under
 * "nick_name". onCreate sets up the title bar and layout, finds the views and prefills the field
 * from the "nick_name" extra or, when that is empty, from the NICK field of the global VCard. The
 * confirm button validates the text and finishes with RESULT_OK only when both checks pass;
 * otherwise an inline hint shows the error.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.ui.activity.base.BaseTitleActivityConfig;
import com.priberio.qccheck.ui.activity.base.TitleBarActivity;
import com.priberio.qccheck.util.RegularUtils;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class EditNickActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText nickEdit;
    private TextView nickHintText;
    private Button confirmButton;
    /**
     * Read once when the activity is constructed and used only as a fallback source for the
     * nickname.
     */
    private VCard userCard = AppGlobals.myVCard;
    /**
     * Stays false while loadNick fills the field, so the programmatic setText does not reveal the
     * right button.
     */
    private boolean nickLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        addContentView(R.layout.edit_nick);
        applyConfig();
        loadNick();
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    /**
     * Configures the title bar with a return button; the right button starts hidden and is shown
     * only by later edits.
     */
    private void initViews(){
        BaseTitleActivityConfig tConfig = new BaseTitleActivityConfig();
        tConfig.setTitleLable(getString(R.string.string_nick_change));
        tConfig.setLeftButtonBackground(R.drawable.btn_return);
        tConfig.setRightButtonBackground(R.drawable.top_menu_tran);
        tConfig.setLeftButtonIsShow(true);
        tConfig.setRightButtonIsShow(false);
        this.setConfig(tConfig);
    }

    private void initReceiverAndAnimations() {

        // First rule: the text must pass RegularUtils.checkAZDZH, otherwise the hint shows error1
        // in the error colour and the activity stays open.
        if(!RegularUtils.checkAZDZH(nickEdit.getText().toString())) {
            nickHintText.setText(R.string.string_nick_edit_error1);
            nickHintText.setTextColor(Color.rgb(234, 82, 70));
            return;
        } else if(nickEdit.length() > 13) {
            nickHintText.setText(R.string.string_nick_edit_error2);
            nickHintText.setTextColor(Color.rgb(234, 82, 70));
            return;
        }

        // The intent serves only as result data for the caller; it carries the trimmed-free raw
        // text of the field under "nick_name".
        Intent intent = new Intent(EditNickActivity.this, UserInfoActivity.class);
        intent.putExtra("nick_name", nickEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.left_btn:
                this.finish();
                break;

            case R.id.btn_confirm:
                initReceiverAndAnimations();
                break;

            default:
                break;
        }
    }

    private void applyConfig() {
        nickEdit = (EditText) findViewById(R.id.edit_nick);
        nickHintText = (TextView)findViewById(R.id.eidt_nick_hit);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made after loading reveal the right button, which is a field
                // inherited from TitleBarActivity.
                if (nickLoaded) {
                    rightButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void loadNick() {
        Intent intent = getIntent();
        String nick = intent.getStringExtra("nick_name");
        if(nick != null && nick.length() > 0) {
            nickEdit.setText(nick);
            nickEdit.setSelection(nick.length());
        } else {
            // An empty or missing extra falls back to the VCard NICK field.
            nickEdit.setText(userCard.getField(PribeRio_User.Item.NICK.name()));
        }
        // Set only after the field is filled, so from here on every text change counts as a user
        // edit.
        nickLoaded = true;

    }

}

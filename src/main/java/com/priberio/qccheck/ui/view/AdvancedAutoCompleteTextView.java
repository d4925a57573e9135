/*
 * Builds a username input row in code once the layout is inflated: a 22dp user icon on the left,
 * an AutoCompleteTextView filling the row, and an image toggle for the suggestion list. The
 * toggle's selected state tracks whether the list is open, and clicking it flips the state and
 * runs the adapter's filter with an empty constraint before showing or dismissing the list.
 * Handler message 83 resets the toggle and closes the list. It is sent when the list is dismissed
 * and when an adapter is set, which keeps the toggle and the list in step.
 */
package com.priberio.qccheck.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.adapter.AutoCompleteAdapter;
import com.priberio.qccheck.util.PxUtils;

@SuppressLint("ResourceAsColor")
public class AdvancedAutoCompleteTextView extends RelativeLayout {
    /**
     * Kept so initViews can build the child views and convert dp sizes after inflation.
     */
    private Context context;
    /**
     * 下拉框
     */
    private ImageView dropDownButton;
    /**
     * 登录输入框
     */
    private AutoCompleteTextView autoCompleteText;
    /**
     * 用户Icon
     */
    private ImageView userIcon;
    private boolean pendingDismiss = false;
	private boolean inputEnabled = false;
	private final int sentinelValue = 9990;
	
    /**
     * Neither constructor builds children. They come from onFinishInflate, which runs only when
     * the view is inflated from XML, so an instance made directly here keeps null child fields.
     */
    public AdvancedAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
    }

    public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    private void initViews() {
        dropDownButton = new ImageView(context);
        LayoutParams dropDownBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dropDownBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dropDownBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dropDownBtnParams.rightMargin =PxUtils.dpToPx(8,context);
        dropDownBtnParams.leftMargin = PxUtils.dpToPx(15,context);
        dropDownButton.setLayoutParams(dropDownBtnParams);
        dropDownButton.setBackgroundResource(R.drawable.login_input_dropdown);
        dropDownButton.setClickable(true);
        dropDownButton.setSelected(false);
        final ImageView dropDownView = dropDownButton;
        dropDownButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 // Selected means the list is open: this branch closes it, and the else branch
				 // opens it.
				 if (dropDownView.isSelected())
                 {
                     dropDownView.setSelected(false);
                     if (autoCompleteText != null && autoCompleteText.getAdapter() != null)
                     {
                         // The cast requires the adapter to be an AutoCompleteAdapter, the only
                         // type setAdapter accepts.
                         Filter filter = ((AutoCompleteAdapter)autoCompleteText.getAdapter()).getFilter();
                         if (filter != null)
                         {
                             filter.filter("");
                             autoCompleteText.dismissDropDown();
                         }
                     }
                 }
                 else
                 {
                     dropDownView.setSelected(true);
                     if (autoCompleteText != null && autoCompleteText.getAdapter() != null)
                     {
                         Filter filter = ((AutoCompleteAdapter)autoCompleteText.getAdapter()).getFilter();
                         if (filter != null)
                         {
                             // Filtering with an empty constraint before showDropDown has the
                             // adapter rebuild its results for no typed text, whatever the field
                             // currently holds.
                             filter.filter("");
                             autoCompleteText.showDropDown();
                         }
                     }
                   //初始化 InputMethodManager 对象
                     InputMethodManager imm = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                     //isActive()方法判断输入法是否是激活状态
                     if (imm.isActive()) {
                    	 //强制隐藏键盘
                    	 imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
					}
                 }
			}
		});
        userIcon = new ImageView(context);
        // The icon is a square of this size, and with its 23dp left margin it ends 45dp from the
        // left edge, inside the 65dp margin the text field gets below.
        int iconHeight = PxUtils.dpToPx(22,context);
        RelativeLayout.LayoutParams userIconParams = new RelativeLayout.LayoutParams(iconHeight,iconHeight);
        userIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        userIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        userIconParams.rightMargin = PxUtils.dpToPx(30, context);
        userIconParams.leftMargin = PxUtils.dpToPx(23, context);
        userIcon.setLayoutParams(userIconParams);
        userIcon.setBackgroundResource(R.drawable.login_user_bg);
        LayoutParams autoCopmpleteParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        autoCopmpleteParams.leftMargin = PxUtils.dpToPx(65,context);
        autoCopmpleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
        autoCompleteText = new AutoCompleteTextView(context);
        autoCompleteText.setLayoutParams(autoCopmpleteParams);
        autoCompleteText.setBackgroundResource(R.color.white);
        // The suggestion list is positioned against the view with this id, looked up from the root
        // view, instead of against the text field itself.
        autoCompleteText.setDropDownAnchor(R.id.login_user_username_linearlayout);
        autoCompleteText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false leaves each touch to the text field's normal handling.
				return false;
			}
		});
        autoCompleteText.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The reset reaches the handler 50 ms after the dismiss callback rather than
                // running inline.
                dismissHandler.sendEmptyMessageDelayed(83, 50);
            }
        });
        autoCompleteText.setSingleLine(true);
        autoCompleteText.setTextColor(getResources().getColor(R.color.corey_black_text));
        autoCompleteText.setHint(R.string.login_username_hint);
        autoCompleteText.setHintTextColor(getResources().getColor(R.color.corey_gray_text));
        autoCompleteText.setOnEditorActionListener(editorActionListener);
        // Clears any compound drawables so nothing is drawn inside the text field, because the
        // user icon is a separate sibling view.
        autoCompleteText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        autoCompleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        autoCompleteText.setDropDownBackgroundResource(R.drawable.settings_middle_normal);
        addView(autoCompleteText);
        addView(userIcon);

    }
    
    /**
     * Works only after onFinishInflate has run. Sending message 83 at once starts the new adapter
     * with the toggle unselected and the list closed after an empty-constraint filter.
     */
    public void setAdapter(AutoCompleteAdapter autoCompleteAdapter)
    {
        autoCompleteText.setAdapter(autoCompleteAdapter);
        dismissHandler.sendEmptyMessage(83);
    }
    
    public void setThreshold(int ACTV_THRESHOLD)
    {
        autoCompleteText.setThreshold(ACTV_THRESHOLD);
    }
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false lets the default editor-action handling run.
            return false;
        }
    };
    
    //消息83：重置下拉按钮并收起下拉列表
    private Handler dismissHandler = new Handler() {
        // Created in a field initializer, this Handler is bound to the looper of the thread that
        // constructs the view, normally the UI thread, and message 83 runs there. Any other what
        // value is ignored.
        public void handleMessage(Message v) {
            if (v.what == 83) {
                dropDownButton.setSelected(false);
                if (autoCompleteText != null && autoCompleteText.getAdapter() != null)
                {
                    Filter filter = ((AutoCompleteAdapter)autoCompleteText.getAdapter()).getFilter();
                    if (filter != null)
                    {
                        filter.filter("");
                        autoCompleteText.dismissDropDown();
                    }
                }
            }
        }
    };
    
    /**
     * Gives direct access to the inner field. It is null until onFinishInflate has run.
     */
    public AutoCompleteTextView getAutoCompleteTextView()
    {
        return autoCompleteText;
    }
}

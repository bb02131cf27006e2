/*
 * Builds a horizontal row in code: a password EditText that fills the width and an eye image that
 * toggles whether the text is shown. Text access and watchers go straight to the inner EditText.
 */
package com.dorritro.lms.sdk.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorritro.lms.sdk.R;

/**
 * 密码输入框: 输入框加一个显示/隐藏密码的按钮 (android:hint传给输入框)
 */
public class ExpandEditText extends LinearLayout {
    private final EditText mEditText;

    public ExpandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only android:hint is read from the inflating attributes, and the array is recycled once
        // it is read.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mEditText.setHint(array.getText(0));
        array.recycle();
        // Width 0 with weight 1 gives the input all the space the eye does not take.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView eye = new ImageView(context);
        eye.setImageResource(R.drawable.lms_ic_eye);
        eye.setOnClickListener(v -> {
            // The eye's selected state decides the variation: selected shows the password,
            // unselected hides it.
            v.setSelected(!v.isSelected());
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (v.isSelected()
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // Keeps the cursor at the end of the text after the input type changes.
            mEditText.setSelection(mEditText.length());
        });
        addView(eye, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }
}

/*
 * Shows a full-screen dialog that places a name editor at a given screen position, raises the soft
 * keyboard when shown, and reports taps, a confirmed name and the back key to an
 * OnDialogClickListener. An InputFilter caps the entered text at 14 GBK bytes. show, onClick and
 * onKey share immIsActive, which records that show asked for the keyboard. The confirm tap or the
 * first back press hides the keyboard, and only a back press with the keyboard already hidden
 * reaches the listener.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.xlzs03ivrclient.R;

import java.io.UnsupportedEncodingException;

import org.zalvilor.utils.CommFunc;

public class Dialog_edit_name extends Dialog implements View.OnClickListener, View.OnKeyListener {

    private AbsoluteLayout viewGroup;
    private ImageView img_edit;
    private Context context;
    private boolean immIsActive;
    public EditText et_name;
    private OnDialogClickListener listener;
    // Limits the name to 14 bytes in GBK encoding by trimming the inserted text
    private InputFilter inputFilter = new InputFilter() {

        // Builds the text as it would look after the edit and measures it in GBK. While it exceeds
        // 14 bytes, the last inserted character is dropped and the check repeats. For example,
        // with 12 ASCII characters in the field, inserting two Chinese characters (2 bytes each in
        // GBK) gives 16 bytes, so one is dropped and 14 bytes remain. Returning the trimmed source
        // puts it in place of the insertion.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Stays empty if GBK is unavailable, so the whole insertion is rejected.
            CharSequence newSource = "";
            byte[] destByte;
            boolean flag;
            try {
                do {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(dest);
                    spannableStringBuilder.replace(dstart, dend, source.subSequence(start, end));
                    destByte = spannableStringBuilder.toString().getBytes("GBK");
                    flag = destByte.length > 14;
                    if (flag) {
                        source = source.subSequence(start, --end);
                    }
                } while (flag);
                newSource = source;
            } catch (UnsupportedEncodingException e) {
            }
            return newSource;
        }
    };

    /**
     * Only applies the FullModelDialog theme; et_name, context and the click and key handling are
     * set up solely by the four-argument constructor.
     */
    public Dialog_edit_name(Context context) {
        super(context, R.style.FullModelDialog);
    }

    /**
     * left and top place the editor inside the full-screen AbsoluteLayout, with top moved up by 4
     * pixels; the content view takes CommFunc's width and height for the context.
     */
    public Dialog_edit_name(Context context, int theme, int left, int top) {
        super(context, theme);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewGroup = (AbsoluteLayout) inflater.inflate(R.layout.popup_guide,
                null);
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_my_edit, null, true);

        et_name = (EditText) relativeLayout.findViewById(R.id.et_edit);
        img_edit = (ImageView) relativeLayout.findViewById(R.id.img_edit);
        et_name.setFilters(new InputFilter[]{inputFilter});
        et_name.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        et_name.setOnKeyListener(this);

        android.widget.AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, left, top - 4);
        viewGroup.addView(relativeLayout, params);

        this.setContentView(viewGroup,
                new ViewGroup.LayoutParams(CommFunc.getInstance().getWidth(context),
                        CommFunc.getInstance().getHeight(context)));
    }

    @Override
    public void show() {
        super.show();

        // The keyboard request is posted 100 ms after the dialog is shown, through
        // HBaseApp.post2WorkDelayed. immIsActive is set here so that onClick and onKey know to
        // hide the keyboard again.
        HBaseApp.post2WorkDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                immIsActive = true;
                m.showSoftInput(et_name, 0);
            }
        }, 100L);
    }

    public interface OnDialogClickListener {
        public void onClick();

        public void onEdit(String text);

        public void onKey();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_edit:
                if (listener != null) {
                    listener.onClick();
                }
                break;
            case R.id.img_edit:
                // Blank or whitespace-only text does nothing: the keyboard stays up and onEdit is
                // not called.
                String text = et_name.getText().toString().trim();
                if (text != null && !text.equals("")) {
                    InputMethodManager m = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (immIsActive) {
                        m.hideSoftInputFromWindow(et_name.getWindowToken(),
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                        immIsActive = false;
                    }
                    if (listener != null) {
                        listener.onEdit(text);
                    }
                }
                break;
        }
    }

    public void setText(String text) {
        et_name.setText(text);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Back is always consumed by returning true, so the EditText does not handle it further;
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager m = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (immIsActive) {
                m.hideSoftInputFromWindow(et_name.getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                immIsActive = false;
            } else if (listener != null) {
                listener.onKey();
            }
            isDown = true;
        }

        return isDown;
    }

}

/*
 * Builds a bottom-anchored payment dialog where the user picks a song, an album or a monthly plan,
 * or sees a limit notice instead. The constructor does all the work: it inflates pop_fee and fills
 * prices from the BaseInfo and the system config. It then chooses which rows are visible,
 * highlighted and checked from the type code and isLimit. Every row and both buttons report to the
 * caller's popClickListener, and isSameDialog tells a caller whether an open dialog already shows
 * the same item.
 */
package com.brinofen.ivrclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.StringUtils;

public class Dialog_fee extends Dialog {
    // Text colour of the highlighted (selected) option
    private static final int COLOR_SELECTED = 0xFFE40077;

    private BaseInfo info;
    /**
     * Purchase type code. 4, 5 and 8 select the album layout, 11 the monthly one, and 12 adds the
     * listen row; any other value takes the default branch.
     */
    private int type;
    private ViewGroup viewGroup;
    private RelativeLayout rl_song;
    private Context context;
    private RadioButton rb_monthly_album;
    private RadioButton rb_song;
    private RadioButton rb_album;


    /**
     * Counts as the same dialog only when both infos carry a non-null "id", the ids are equal
     * strings and the type codes match; a null info on either side gives false.
     */
    public boolean isSameDialog(BaseInfo info, int type) {
        if (info != null && this.info != null && info.getInfo("id") != null && this.info.getInfo("id") != null) {
            if (type == this.type) {
                return ((String) info.getInfo("id")).equals((String) this.info.getInfo("id"));
            }
        }

        return false;
    }

    /**
     * Like the two-argument check but ignores the type, so the same item offered for a different
     * purchase type still matches.
     */
    public boolean isSameDialog(BaseInfo info) {
        if (info != null && this.info != null && info.getInfo("id") != null && this.info.getInfo("id") != null) {
                return ((String) info.getInfo("id")).equals((String) this.info.getInfo("id"));
        }

        return false;
    }

    public Dialog_fee(Context context, int theme, BaseInfo info, int type, boolean isLogin, View.OnClickListener popClickListener, boolean isLimit) {
        super(context, theme);

        this.info = info;
        this.type = type;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewGroup = (ViewGroup) inflater.inflate(R.layout.pop_fee, null);
        this.setContentView(viewGroup,
                new ViewGroup.LayoutParams(MyApplication.getInstance().getScreenUtil().getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btn_submit = (Button) viewGroup.findViewById(R.id.pop_fee_submit);
        Button btn_cancel = (Button) viewGroup.findViewById(R.id.pop_fee_cancel);

        TextView tv_song_price = null;
        TextView tv_album_price;
        TextView tv_mark = null;
        RelativeLayout rl;
        ImageView line1 = null;
        TextView tv_song_price_tip = null;
        TextView tv_album_price_tip;

        TextView tv_monthly_album_tip;
        TextView monthly_album_price;
        RelativeLayout rl_monthly_album;
        ImageView line2;

        rb_song = (RadioButton) viewGroup.findViewById(R.id.pop_fee_song_radio);
        rb_album = (RadioButton) viewGroup.findViewById(R.id.pop_fee_album_radio);
        rb_monthly_album = (RadioButton) viewGroup.findViewById(R.id.pop_monthly_album_radio);

        rl_song = (RelativeLayout) viewGroup.findViewById(R.id.pop_fee_select_song_bg);
        tv_album_price = (TextView) viewGroup.findViewById(R.id.pop_fee_album_price);
        tv_song_price = (TextView) viewGroup.findViewById(R.id.pop_fee_song_price);
        tv_album_price_tip = (TextView) viewGroup.findViewById(R.id.pop_fee_album_price_tip);
        tv_song_price_tip = (TextView) viewGroup.findViewById(R.id.pop_fee_song_price_tip);
        tv_mark = (TextView) viewGroup.findViewById(R.id.textView5);
        rl = (RelativeLayout) viewGroup.findViewById(R.id.pop_fee_select_album_bg);
        line1 = (ImageView) viewGroup.findViewById(R.id.pop_fee_line);

        tv_monthly_album_tip = (TextView) viewGroup.findViewById(R.id.pop_monthly_album_price_tip);
        monthly_album_price = (TextView) viewGroup.findViewById(R.id.pop_monthly_album_price);
        rl_monthly_album = (RelativeLayout) viewGroup.findViewById(R.id.pop_monthly_select_album_bg);
        line2 = (ImageView) viewGroup.findViewById(R.id.pop_monthly_line);

        // All five clickable views report to the same popClickListener.
        rl.setOnClickListener(popClickListener);
        rl_song.setOnClickListener(popClickListener);
        rl_monthly_album.setOnClickListener(popClickListener);

        btn_submit.setOnClickListener(popClickListener);
        btn_cancel.setOnClickListener(popClickListener);

        if (info != null) {
            // The item (only when present) and the type travel as tags on the submit button, so
            // the shared click listener can read them from the clicked view.
            btn_submit.setTag(R.string.tag_key_obj, info);
        }
        btn_submit.setTag(R.string.tag_key_int, type);
        TextView tvUser = null;
        LinearLayout linearLayout_user = null;
        ImageView imageView_fee_phone_info = null;
        LinearLayout ll_listen = null;
        ImageView iv_listen = null;

        // These lookups go through the dialog rather than viewGroup, which works only because
        // setContentView has already run.
        linearLayout_user = (LinearLayout) findViewById(R.id.linearLayout7);
        ll_listen = (LinearLayout) findViewById(R.id.ll_listen);
        imageView_fee_phone_info = (ImageView) findViewById(R.id.imageView7);
        iv_listen = (ImageView) findViewById(R.id.iv_listen);

        LinearLayout linearLayout_limit = (LinearLayout) viewGroup.findViewById(R.id.linearLayout_limit);
        LinearLayout linearLayout_no_limit = (LinearLayout) viewGroup.findViewById(R.id.linearLayout8);

        TextView pop_limit_fee_song_price = (TextView) viewGroup.findViewById(R.id.pop_limit_fee_song_price);
        pop_limit_fee_song_price.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //中划线
        pop_limit_fee_song_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Anti-aliasing is set after setFlags because setFlags replaces the paint's whole flag
        // set; the reverse order would clear the anti-alias bit.
        pop_limit_fee_song_price.getPaint().setAntiAlias(true);// 设置画笔的锯齿效果



        // Logged-in users see their phone number from the system config; otherwise that row and
        // its icon are hidden.
        if (isLogin) {
            linearLayout_user.setVisibility(View.VISIBLE);
            imageView_fee_phone_info.setVisibility(View.VISIBLE);
            tvUser = (TextView) viewGroup.findViewById(R.id.pop_fee_user);
            tvUser.setText(MyApplication.getInstance().getSysCfg().getPhone());
        } else {
            linearLayout_user.setVisibility(View.GONE);
            imageView_fee_phone_info.setVisibility(View.GONE);
        }

        if (info != null) {
            tv_album_price.setText((String) info.getInfo("albumprice") + context.getString(R.string.price_unit));
            tv_song_price.setText((String) info.getInfo("price") + context.getString(R.string.price_unit));
            pop_limit_fee_song_price.setText((String) info.getInfo("price") + context.getString(R.string.price_unit));
            // With a non-empty total, every "num" in the album tip is replaced by it, so total
            // "12" turns "num" into "12". An empty or missing total uses the song tip.
            String num = (String) info.getInfo("total");
            if (StringUtils.isEmpty(num)) {
                tv_mark.setText(context.getString(R.string.pop_fee_song_tip));
            } else {
                tv_mark.setText(context.getString(R.string.pop_fee_album_tip).replace("num", num));
            }
        } else {
            // Without an item, the song and album rows, their divider and the listen icon start
            // hidden; the type branches below may show some of them again.
            rl_song.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            iv_listen.setVisibility(View.GONE);
        }

        String priceMonthly = MyApplication.getInstance().getSysCfg().getMonthlyPrice();

        // The monthly row appears only for a non-empty price other than "0"; the type branches
        // below may still hide it.
        if (priceMonthly != null && !priceMonthly.equals("") && !priceMonthly.equals("0")) {
            rl_monthly_album.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            rb_monthly_album.setVisibility(View.VISIBLE);

            monthly_album_price.setText(priceMonthly + context.getString(R.string.price_unit));
        } else {
            rl_monthly_album.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            rb_monthly_album.setVisibility(View.GONE);

            monthly_album_price.setText("");

        }
        // Album purchase types offer only the album row, highlighted in COLOR_SELECTED and
        // pre-checked, even when info is null.
        if (type == 4 || type == 5 || type == 8) {

            rb_song.setVisibility(View.GONE);
            rl_song.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            rl.setVisibility(View.VISIBLE);
            rb_album.setVisibility(View.VISIBLE);

            tv_song_price.setTextColor(Color.BLACK);
            tv_song_price_tip.setTextColor(Color.BLACK);

            tv_album_price.setTextColor(COLOR_SELECTED);
            tv_album_price_tip.setTextColor(COLOR_SELECTED);

            tv_monthly_album_tip.setTextColor(Color.BLACK);
            monthly_album_price.setTextColor(Color.BLACK);

            rb_album.setChecked(true);

        } else if (type == 12) {

            // Type 12 always shows the listen row and icon, even when info is null.
            ll_listen.setVisibility(View.VISIBLE);
            iv_listen.setVisibility(View.VISIBLE);

            // With isLimit set, this hides the song radio, the album row, the monthly row and
            // their dividers, and swaps linearLayout8 for linearLayout_limit.
            if (isLimit) {
                rb_song.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);

                rb_song.setVisibility(View.GONE);
                rb_album.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);

                rl_monthly_album.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                rb_monthly_album.setVisibility(View.GONE);

                linearLayout_limit.setVisibility(View.VISIBLE);
                linearLayout_no_limit.setVisibility(View.GONE);

            } else {
                // Without a limit, song and album are both offered, with song highlighted and
                // pre-checked; the monthly row keeps the visibility chosen from the price above.
                rb_song.setVisibility(View.VISIBLE);
                rl_song.setVisibility(View.VISIBLE);
                rl.setVisibility(View.VISIBLE);
                rb_album.setVisibility(View.VISIBLE);

                line1.setVisibility(View.VISIBLE);

                tv_song_price.setTextColor(COLOR_SELECTED);
                tv_song_price_tip.setTextColor(COLOR_SELECTED);

                tv_album_price.setTextColor(Color.BLACK);
                tv_album_price_tip.setTextColor(Color.BLACK);

                tv_monthly_album_tip.setTextColor(Color.BLACK);
                monthly_album_price.setTextColor(Color.BLACK);

                rb_song.setChecked(true);
            }


        } else if (type == 11) {
            // Type 11 offers the monthly plan alone. Song, album and listen rows are hidden and
            // the monthly radio is pre-checked, while the monthly row's visibility still follows
            // the price check above.
            rb_song.setVisibility(View.GONE);
            rl_song.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            iv_listen.setVisibility(View.GONE);

            ll_listen.setVisibility(View.GONE);
            iv_listen.setVisibility(View.GONE);

            rb_song.setVisibility(View.GONE);
            rl_song.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            rb_album.setVisibility(View.GONE);

            line1.setVisibility(View.GONE);

            tv_song_price.setTextColor(COLOR_SELECTED);
            tv_song_price_tip.setTextColor(COLOR_SELECTED);

            tv_album_price.setTextColor(Color.BLACK);
            tv_album_price_tip.setTextColor(Color.BLACK);

            tv_monthly_album_tip.setTextColor(COLOR_SELECTED);
            monthly_album_price.setTextColor(COLOR_SELECTED);

            rb_monthly_album.setChecked(true);

        }
        else {
            // Default types use the same limit layout as type 12 when isLimit is set.
            if (isLimit) {
                rb_song.setVisibility(View.GONE);
                rl.setVisibility(View.GONE);

                rb_song.setVisibility(View.GONE);
                rb_album.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);

                rl_monthly_album.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                rb_monthly_album.setVisibility(View.GONE);

                linearLayout_limit.setVisibility(View.VISIBLE);
                linearLayout_no_limit.setVisibility(View.GONE);


            } else if (info != null) {

                // Without a limit and with an item, song and album are both offered and song is
                // pre-checked. With no item nothing here runs, so the rows hidden earlier stay
                // hidden and no option is checked.
                rb_song.setVisibility(View.VISIBLE);
                rl_song.setVisibility(View.VISIBLE);
                rl.setVisibility(View.VISIBLE);
                rb_album.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);

                tv_song_price.setTextColor(COLOR_SELECTED);
                tv_song_price_tip.setTextColor(COLOR_SELECTED);

                tv_album_price.setTextColor(Color.BLACK);
                tv_album_price_tip.setTextColor(Color.BLACK);

                tv_monthly_album_tip.setTextColor(Color.BLACK);
                monthly_album_price.setTextColor(Color.BLACK);

                rb_song.setChecked(true);

            }


        }
        // Anchors the dialog to the bottom of the screen and gives it the popup_animation enter
        // and exit animations.
        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popup_animation);
    }

    @Override
    public void dismiss() {
        // Clears and drops the inflated tree after closing. info and type are kept, so
        // isSameDialog still works afterwards, and the null check lets dismiss run more than once.
        super.dismiss();

        if (viewGroup != null) {
            viewGroup.removeAllViews();
            viewGroup = null;
        }

    }

}

/*
 * Binds mixed search results to list rows: single songs (type 4) get a song layout with collect,
 * share, download and a slide-in "more" panel, and every other type gets a business card layout
 * with icon, counts and an action button. Rows read their fields from BaseInfo maps by string key,
 * and the keyword is highlighted in each row's name. Toggling the collect box updates the item at
 * once, then submits the change on a pool thread through GetDateThread. The result comes back to
 * the handler, which rolls the flag back on failure. choosePosition is shared between the click
 * listeners, the handler and getView, and records which single song row has its panel open.
 */
package com.brinofen.ivrclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.PictureUtils;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.ThreadPoolManager;

public class SearchListAdapter extends BaseGCAdapter {
    String lOGTAG = "BaseListAdapter";

    protected List<BaseInfo> list = new ArrayList<BaseInfo>();
    protected Context context;
    /**
     * Fetched from the app-wide object registry by class name; it must have been registered there
     * before this adapter is built, or image loading in getView has no loader.
     */
    protected FinalBitmap fb = (FinalBitmap) HBaseApp.getGlobalObjs(FinalBitmap.class.getName());

    /**
     * Text to highlight in each row name; null or "" turns highlighting off.
     */
    protected String keyword;

    /**
     * One builder is reused for every highlighted name instead of allocating one per row.
     */
    protected SpannableStringBuilder builder;
    /**
     * Slides the "more" panel in from one own-width to the right to its final place.
     */
    protected TranslateAnimation mShowAction;
    /**
     * Display config passed to every icon load; its displayer also records a successful load on
     * the view.
     */
    protected BitmapDisplayConfig mBDC;

    /**
     * Placeholder shown while a business icon is still loading.
     */
    private Bitmap defaultbitmap = null;

    public SearchListAdapter(List<BaseInfo> list, Context context, String keyword) {
        if (list != null) {
            this.list = list;
        }
        this.context = context;
        this.keyword = keyword;

        // The X offset goes from +1.0 to 0.0 relative to the view itself and Y stays at 0, so the
        // panel moves only horizontally.
        mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, +1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        // Duration is in milliseconds, so the slide takes 0.3 s.
        mShowAction.setDuration(300);

        mBDC = new BitmapDisplayConfig();
        mBDC.setAnimation(null);
        mBDC.setAnimationType(1);
        // After the loader shows a bitmap, the view is tagged true so getView can tell a finished
        // image from a pending one and skip reloading it.
        mBDC.displayer = new SimpleDisplayer() {
            @Override
            public void showSuccess(View layout, Bitmap bitmap, BitmapDisplayConfig config) {
                layout.setTag(R.string.tag_key_boolean, true);
                super.showSuccess(layout, bitmap, config);
            }
        };

        defaultbitmap = BitmapFactory.decodeResource(context.getResources(),
            R.drawable.icon_default);

    }

    /**
     * Drops the display config and frees the placeholder bitmap; getView still uses both, so no
     * rows should be bound after this is called.
     */
    public void recyle() {
        mBDC = null;
        if (defaultbitmap != null) {
            defaultbitmap.recycle();
        }
    }

    public List<BaseInfo> getList() {
        return list;
    }

    /**
     * 重置集合数据源
     */
    public void clear() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 设置当前集合数据源及高亮显示的关键字
     * 
     * @param list
     * @param keyword
     */
    public void setList(List<BaseInfo> list, String keyword) {
        if (list != null) {
            this.list = list;
        }
        this.keyword = keyword;
    }

    /**
     * With needTransList true the given items are appended to the current list, e.g. current [a,b]
     * plus [c] gives [a,b,c]. Otherwise the current list object is kept, cleared and refilled with
     * a copy of the given items. A null list leaves everything unchanged, and neither path
     * notifies.
     */
    public void setList(List<BaseInfo> list, boolean needTransList) {
        if ((list != null) && needTransList) {
            for (BaseInfo baseInfo : list) {
                this.list.add(baseInfo);
            }
        } else if (list != null) {
            this.list.clear();
            this.list.addAll(list);
        }

    }

    /**
     * 获取集合长度
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 获取集合中指定位置的对象数据
     */
    @Override
    public BaseInfo getItem(int position) {
        return list == null ? null : list.get(position);
    }

    /**
     * 获取集合中指定位置的对象ID
     */
    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Returns a new list holding only the type 4 (single song) items, in their original order, or
     * null if there is no list. Items with no "type" count as -1 and are skipped; a non-numeric
     * type string makes Integer.valueOf throw NumberFormatException.
     */
    public List<BaseInfo> getDQList() {
        List<BaseInfo> bList = null;
        if (list == null) {
            bList = null;
        } else {
            bList = new ArrayList<BaseInfo>();
            for (BaseInfo info : list) {
                int type = info.getInfo("type") == null ? -1 : Integer.valueOf((String) info
                    .getInfo("type"));
                if (type == 4) {
                    bList.add(info);
                }
            }
        }
        return bList;
    }

    /**
     * 获取列表项，类型 4 为单曲
     */
    @Override
    public View getView(final int position, View layout, ViewGroup parent) {
        // Each row's layout is inflated anew from its type and a fresh holder is filled, so the
        // recycled view passed in is never reused.
        final BaseInfo info = list.get(position);
        // The "type" value is a numeric string; a missing value becomes -1 and so falls into the
        // business layout below.
        int type = info.getInfo("type") == null ? -1 : Integer.valueOf((String) info
            .getInfo("type"));
        ViewHolder holder = new ViewHolder();
        switch (type) {
            case 4:
                layout = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.search_single_list_item, null);

                holder.img_more = (ImageView) layout.findViewById(R.id.img_more);
                holder.tv_singer = (TextView) layout.findViewById(R.id.tv_record_singer);
                holder.tv_price = (TextView) layout.findViewById(R.id.tv_record_price);
                holder.ll_danqu = (LinearLayout) layout.findViewById(R.id.ll_danqu);

                holder.ll_main = layout.findViewById(R.id.ll_main);
                holder.cb_collect = (CheckBox) layout.findViewById(R.id.cb_collect);
                holder.img_share = (ImageView) layout.findViewById(R.id.img_share);
                holder.download = layout.findViewById(R.id.img_download);
                holder.more = layout.findViewById(R.id.rl_more);

                if (!SysConfig.bCollection) {
                    holder.cb_collect.setVisibility(View.GONE);
                }

                holder.name = (TextView) layout.findViewById(R.id.tv_record_name);
                break;
            default:
                // The layout depends on the global new-version switch; both layouts must contain
                // the ids looked up just below.
                if (SysConfig.bNewVersion) {
                    layout = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.home_item_yyzz, null);
                } else {
                    layout = ((Activity) context).getLayoutInflater().inflate(R.layout.home_item,
                        null);
                }
                holder.business_call = (ImageView) layout.findViewById(R.id.business_call);
                holder.business_collect_num = (TextView) layout
                    .findViewById(R.id.business_collect_num);
                holder.business_collect_icon = (ImageView) layout
                    .findViewById(R.id.iv_business_collect_num);
                holder.business_play_num = (TextView) layout.findViewById(R.id.business_play_num);
                holder.business_desc = (TextView) layout.findViewById(R.id.business_desc);
                holder.business_icon = (ImageView) layout.findViewById(R.id.business_icon);
                holder.name = (TextView) layout.findViewById(R.id.business_name);
                break;
        }

        // Position and item are stored on the row itself so listeners can recover them from the
        // clicked view.
        layout.setTag(R.string.tag_collect_position, position);
        layout.setTag(R.string.tag_key_obj, info);

        String name = (String) info.getInfo("name");
        if (name == null) {
            name = "";
        }

        // Only the first occurrence is coloured. For name "Hello World" and keyword "World",
        // indexOf gives 6, so the span covers characters 6 to 11.
        if ((keyword != null) && (!keyword.equals(""))) {
            if ((name != null) && (name.indexOf(keyword) >= 0)) {
                if (builder == null) {
                    builder = new SpannableStringBuilder();
                } else {
                    builder.clear();
                }
                builder.append(name);
                // 0xffff6600 is an opaque orange in ARGB; EXCLUSIVE_EXCLUSIVE keeps the span from
                // growing if text is inserted at its edges.
                builder.setSpan(new ForegroundColorSpan(0xffff6600), name.indexOf(keyword),
                    name.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.name.setText(builder);
            } else {
                holder.name.setText(name);
            }
        } else {
            holder.name.setText(name);
        }

        // Types other than 4 fill the business card; types outside 1, 2, 5 and 6 leave every field
        // null, so the description is empty and both counts show "0".
        if (type != 4) {

            String collectNum = null;
            String icon = null;
            String playNum = null;
            String desc = null;
            // The action button carries the item so its click handler can tell which entry was
            // chosen.
            holder.business_call.setTag(R.string.tag_key_obj, info);

            switch (type) {
                case 1:
                    icon = (String) info.getInfo("icon");
                    playNum = (String) info.getInfo("playNum");
                    // In the new version a type 1 row shows "downNum" in the collect slot and
                    // "testNum" as the play count, overriding the read just above. In the old
                    // version it shows "collectNum" and "playNum".
                    if (SysConfig.bNewVersion) {
                        collectNum = (String) info.getInfo("downNum");
                        playNum = (String) info.getInfo("testNum");
                    } else {
                        collectNum = (String) info.getInfo("collectNum");
                        playNum = (String) info.getInfo("playNum");
                    }

                    holder.business_call.setBackgroundResource(R.drawable.btn_call);

                    String p = (String) info.getInfo("price");
                    if (p == null) {
                        p = "";
                    }
                    // For type 1 the description line shows the price, with a missing price shown
                    // as empty text.
                    desc = p;

                    break;

                case 2:
                    icon = (String) info.getInfo("icon");
                    desc = (String) info.getInfo("desc");
                    playNum = (String) info.getInfo("playNum");
                    collectNum = (String) info.getInfo("collectNum");
                    // Type 2 in the new version shows downloads instead of collections and uses an
                    // enter icon rather than a play button.
                    if (SysConfig.bNewVersion) {
                        collectNum = (String) info.getInfo("downNum");
                        holder.business_call.setBackgroundResource(R.drawable.song_list_icon_enter);
                    } else {
                        collectNum = (String) info.getInfo("collectNum");
                        holder.business_call.setBackgroundResource(R.drawable.btn_item_play);
                    }
                    break;
                case 5:
                    icon = (String) info.getInfo("icon");
                    desc = (String) info.getInfo("desc");
                    playNum = (String) info.getInfo("playNum");
                    collectNum = (String) info.getInfo("collectNum");
                    holder.business_call.setBackgroundResource(R.drawable.home_to_more_icon);
                    break;
                case 6:
                    icon = (String) info.getInfo("icon");
                    desc = (String) info.getInfo("desc");
                    playNum = (String) info.getInfo("playNum");
                    collectNum = (String) info.getInfo("collectNum");
                    holder.business_call.setBackgroundResource(R.drawable.home_to_more_icon);
                    break;
            }

            holder.business_desc.setText(desc);
            // A missing or empty count is displayed as "0".
            holder.business_collect_num
                .setText((collectNum == null || collectNum.equals("")) ? "0" : collectNum);
            holder.business_play_num.setText((playNum == null || playNum.equals("")) ? "0"
                : playNum);

            // In the new version type 1 hides the collect count and type 2 shows it; types 5 and 6
            // keep whatever the layout defines. In the old version the count is hidden only when
            // collection is switched off.
            if (SysConfig.bNewVersion) {
                if (type == 1) {
                    holder.business_collect_icon.setVisibility(View.GONE);
                    holder.business_collect_num.setVisibility(View.GONE);
                } else if (type == 2) {
                    holder.business_collect_icon.setVisibility(View.VISIBLE);
                    holder.business_collect_num.setVisibility(View.VISIBLE);
                }

            } else {
                if (!SysConfig.bCollection) {
                    holder.business_collect_icon.setVisibility(View.GONE);
                    holder.business_collect_num.setVisibility(View.GONE);
                }

            }

            // The icon's last requested URL and its loaded flag are read back from view tags to
            // decide whether a new load is needed.
            String url = (String) holder.business_icon.getTag(R.string.key_url);
            Boolean isShowed = (Boolean) holder.business_icon
                .getTag(R.string.tag_key_boolean);
            if ((icon != null) && !icon.equals("")) {
                // A load starts only when the URL changed or the earlier load has not finished.
                // The placeholder goes in first, and the flag is reset to false so the displayer's
                // success callback can set it.
                if ((url == null) || !url.equals(icon) || (isShowed == null)
                    || !isShowed) {
                    holder.business_icon.setImageBitmap(defaultbitmap);
                    holder.business_icon.setTag(R.string.key_url, icon);
                    holder.business_icon.setTag(R.string.tag_key_boolean, false);
                    fb.display(holder.business_icon, icon, mBDC);
                }
            } else {
                // With no icon URL the tags are cleared to that value and the default drawable is
                // shown directly, without the loader.
                holder.business_icon.setTag(R.string.key_url, icon);
                holder.business_icon.setTag(R.string.tag_key_boolean, false);
                holder.business_icon.setImageBitmap(PictureUtils.getResBitmap(
                    context, R.drawable.icon_default));
            }
        } else {
            // 单曲
            if (position > 0) {
                BaseInfo temp = list.get(position - 1);
                int ty = temp.getInfo("type") == null ? -1 : Integer.valueOf((String) temp
                    .getInfo("type"));
                if (ty != 4) {
                    holder.ll_danqu.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_danqu.setVisibility(View.GONE);
                }
            } else {
                holder.ll_danqu.setVisibility(View.VISIBLE);
            }
            holder.tv_singer.setText((String) info.getInfo("singer"));
            holder.tv_price.setText((String) info.getInfo("price"));
            String voiceUrl = (String) info.getInfo("voiceurl");
            holder.tv_price.setVisibility(View.VISIBLE);

            holder.img_more.setTag(R.string.tag_key_int, position);
            holder.download.setTag(R.string.tag_key_obj, info);
            holder.download.setTag(R.string.tag_key_int, position);

            // Opening the "more" panel stores the row index in choosePosition and redraws, so only
            // that row shows its panel.
            holder.img_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag(R.string.tag_key_int);
                    changePosition(index);
                    notifyDataSetChanged();
                }
            });

            String collect = (String) info.getInfo("iscollected");

            // The listener is removed before setting the box from the data, so this binding does
            // not fire a collection request.
            holder.cb_collect.setOnCheckedChangeListener(null);
            if ((collect != null) && collect.equals("1")) {
                holder.cb_collect.setChecked(true);
            } else {
                holder.cb_collect.setChecked(false);
            }

            holder.ll_main.setTag(R.string.tag_key_int, position);
            holder.ll_main.setTag(R.string.tag_key_obj, info);

            holder.img_share.setTag(R.string.tag_key_int, position);
            holder.img_share.setTag(R.string.tag_key_obj, info);

            holder.cb_collect.setTag(R.string.tag_key_int, position);
            holder.cb_collect.setTag(R.string.tag_key_obj, info);

            // Each check change closes any open panel, then updates the item at once: flag "1" and
            // iscollected "1" to add, or flag "2" and "0" to remove. The submit then runs on a
            // pool thread and answers through the handler, which needs the flag to undo a failure.
            // Without a network the box is flipped back and nothing is sent.
            holder.cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    changePosition(-1);
                    int index = (Integer) buttonView.getTag(R.string.tag_key_int);
                    BaseInfo item = (BaseInfo) buttonView.getTag(R.string.tag_key_obj);

                    if (!NetWorkTool.isNetworkAvailable(context)) {
                        ToastUtil.showMessage(
                            context,
                            context.getString(R.string.no_net_error));
                        buttonView.setChecked(!isChecked);
                    } else {

                        if (isChecked) {
                            item.saveInfo("flag", "1");
                            list.get(index).saveInfo("iscollected", "1");
                        } else {
                            item.saveInfo("flag", "2");
                            list.get(index).saveInfo("iscollected", "0");
                        }
                        GetDateThread dataThread = new GetDateThread(handler, GetDateThread.CMD_SUBMIT_COLLECTION, item, index);
                        ThreadPoolManager.getInstance().addTask(dataThread);
                    }
                }
            });

            // Only the chosen row hides its "more" button and slides its panel in; every other row
            // clears any running animation and hides the panel.
            if (choosePosition == position) {
                holder.img_more.setVisibility(View.INVISIBLE);
                holder.more.startAnimation(mShowAction);
                holder.more.setVisibility(View.VISIBLE);
            } else {
                holder.img_more.setVisibility(View.VISIBLE);
                holder.more.clearAnimation();
                holder.more.setVisibility(View.GONE);
            }

        }

        return layout;
    }

    /**
     * Created on the thread that builds the adapter and receives the collection submit results.
     * Message 21 carries an HttpResult in obj, and arg1 tells an add (1) from a remove (2).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 21:
                    HttpResult result = (HttpResult) msg.obj;
                    BaseInfo info = null;
                    if ((result != null)
                        && (result.getResultObject2() != null)) {
                        info = (BaseInfo) result
                            .getResultObject2();
                    }
                    // Status 0 means success; only an add shows a confirmation toast.
                    if ((result != null)
                        && (result.getStatus() == 0)) {
                        // 返回成功
                        if (msg.arg1 == 1) {
                            ToastUtil.showMessage(context, "已添加到\"我的收藏\" ");
                        }
                        changePosition(-1);
                    } else {

                        // On failure the optimistic change is undone on the matching list entry: a
                        // failed add sets iscollected back to "0" and a failed remove sets it back
                        // to "1". In both cases flag is dropped. The entry is matched with
                        // contains and indexOf, so BaseInfo equality decides which entry is found.
                        if (msg.arg1 == 1) {
                            // 收藏失败
                            if ((info != null) && (list != null)) {
                                info.removeInfo("flag");
                                if (list.contains(info)) {
                                    int index = list.indexOf(info);
                                    list.get(index).saveInfo("iscollected", "0");
                                }
                            }
                        } else if (msg.arg1 == 2) {
                            // 取消收藏失败
                            if ((info != null) && (list != null)) {
                                info.removeInfo("flag");
                                if (list.contains(info)) {
                                    int index = list.indexOf(info);
                                    list.get(index).saveInfo("iscollected", "1");
                                }
                            }
                        }
                    }

                    // Status 999 also shows a maintenance message, in addition to the failure
                    // handling above.
                    if ((result != null)
                        && (result.getStatus() == 999)) {
                        ToastUtil.showMessage(context,
                            context.getString(R.string.http_system_maintain));
                    }

                    // The open panel is closed in every case, but the list is not redrawn here, so
                    // the undone check state only appears on the next refresh.
                    changePosition(-1);
                    break;
            }
        }
    };

    /**
     * Holds the views of one inflated row; only the fields for that row's layout are set, and the
     * others stay null.
     */
    private class ViewHolder {
        ImageView business_icon;
        ImageView business_call;
        TextView business_collect_num;
        ImageView business_collect_icon;
        TextView business_play_num;
        TextView business_desc;
        TextView name;

        ImageView img_more;
        TextView tv_singer;
        TextView tv_price;

        LinearLayout ll_danqu;

        View ll_main;
        public View download;
        public ImageView img_share;
        public CheckBox cb_collect;
        public View more;

    }

    /**
     * Index of the row whose "more" panel is open; -1 means none.
     */
    private int choosePosition = -1;

    /**
     * Stores the index without redrawing; callers decide when to call notifyDataSetChanged.
     */
    public void changePosition(int position) {
        choosePosition = position;
    }

    /**
     * Returns true if no panel is open. Otherwise it closes the panel, redraws and returns false,
     * so a caller can spend one action closing the panel before acting normally.
     */
    public boolean checkChagePosition() {

        if (choosePosition == -1) {
            return true;
        } else {
            choosePosition = -1;
            notifyDataSetChanged();
            return false;
        }
    }
}

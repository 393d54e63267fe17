/*
 * Builds the rows of a search result list, where the "type" value of each BaseInfo chooses the
 * layout: type 4 gets a song row with a keyword-highlighted title and play and download buttons,
 * and every other type gets the home-module row. getView dispatches to the two builders and tags
 * each row with its position and item. Clicks on play or download pass through the FeeManager's
 * fee and login check before the FeeManager plays or downloads. The adapter also observes that
 * FeeManager: on a purchase-status event it writes "flag" back into the list entry and redraws, so
 * setSongStatus can show the flag-3 icon.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.config.SysConfig;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.LogUtil;
import org.zalvilor.utils.PictureUtils;
import com.brinofen.ivrclient.data.ConstantTools;
import org.zalvilor.utils.StringUtils;

/**
 * 搜索界面 单曲（关键字高亮）/节目（普通界面）
 */
public class DZSearchListAdapter extends SearchListAdapter implements
		View.OnClickListener, Observer {
	String lOGTAG = "DZSearchListAdapter";
	protected LayoutInflater mInflater;
	private FeeManager feeManager;
	/**
	 * When true, onClick runs feeManager.checkFeeAndLogin first and stops if it returns false.
	 */
	private boolean bShowSatus = true;
	private boolean bLimitFree = false;

	/**
	 * Decoded once in the constructor and shown as a placeholder while a network icon loads; gc
	 * recycles it, so no rows should be built after gc.
	 */
	private Bitmap defaultbitmap = null;

	public DZSearchListAdapter(List<BaseInfo> list, Context context, String key) {
		super(list, context, key);
		mInflater = LayoutInflater.from(context);
		feeManager = new FeeManager(context);
		// Registering here lets update receive the purchase events raised by this same FeeManager
		// instance.
		feeManager.addObserver(this);
		defaultbitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.icon_default);
	}

	/**
	 * Colours only the first, case-sensitive match of keyword in orange; for example, text "love
	 * song" with keyword "song" gives indexOf 5, so the span covers 5 to 9.
	 */
	private void showHighColorTitle(TextView name, String strText, String keyword) {
		// A null title becomes empty so that indexOf below cannot throw.
		if (strText == null) {
			strText = "";
		}
		if (keyword == null || keyword.equals("")) {
			name.setText(strText);
		} else {
			// 高亮显示
			if (strText != null && strText.indexOf(keyword) >= 0) {
				// The builder field is shared by every call; clearing it drops the previous row's
				// text and span before the new title is appended.
				if(builder==null){
					builder = new SpannableStringBuilder(); 
				}else{
					builder.clear();
				}
				builder.append(strText);
				builder.setSpan(new ForegroundColorSpan(0xFFFF6600),
						strText.indexOf(keyword), strText.indexOf(keyword)
						+ keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(builder);
			} else {
				name.setText(strText);
			}
		}
	}

	/**
	 * A missing "type" becomes -1 and gets the normal row; a non-numeric value throws here,
	 * because this parse has no try block, unlike the tagType parse.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int type;
		BaseInfo info = list.get(position);
		if (info.getInfo("type") == null) {
			type = -1;
		} else {
			type = Integer.valueOf((String) info.getInfo("type"));
		}
		View view = null;
		// 类型 4 为单曲
		if (type != 4) {
			view = getNormalView(position, convertView, parent);
		} else {
			view = getDQView(position, convertView, parent);
		}
		// Set after the builder returns, so these tags are on every row whichever layout was used.
		view.setTag(R.string.tag_collect_position, position);
		view.setTag(R.string.tag_key_obj, info);
		return view;
	}

	/**
	 * 其他的跟首页模块类型一样 直接使用首页模块的
	 */

	public View getNormalView(int position, View convertView, ViewGroup parent) {
		int type;
		HomeViewHolder holder = new HomeViewHolder();
		View view = mInflater.inflate(R.layout.home_item_yyzz, null);
		holder.business_call = (ImageView) view.findViewById(R.id.business_call);
		holder.business_collect_num = (TextView) view.findViewById(R.id.business_collect_num);
		holder.business_collect_icon = (ImageView) view.findViewById(R.id.iv_business_collect_num);
		holder.business_play_num = (TextView) view.findViewById(R.id.business_play_num);
		holder.business_desc = (TextView) view.findViewById(R.id.business_desc);
		holder.business_icon = (ImageView) view.findViewById(R.id.business_icon);
		holder.business_name = (TextView) view.findViewById(R.id.business_name);
		holder.ll_num = (LinearLayout) view.findViewById(R.id.LinearLayout_num);
		holder.img_tag = (ImageView) view.findViewById(R.id.img_tag);
		holder.ll_category = (RelativeLayout) view.findViewById(R.id.relativeLayout_category);
		holder.business_category = (TextView) view.findViewById(R.id.business_category);
		
		view.setTag(holder);
		BaseInfo info = list.get(position);
		view.setTag(R.string.tag_key_obj, info);
		view.setTag(R.string.tag_collect_position, position);
		if (info.getInfo("type") == null) {
			type = -1;
		} else {
			type = Integer.valueOf((String) info.getInfo("type"));
		}
		//标签
				int  tagType=-1;	
				// A non-numeric tagType is swallowed and stays -1, which hides the badge in the
				// default case.
				try {
					if (info.getInfo("tagType") == null) {
						tagType = -1;
					} else {
						tagType = Integer.valueOf((String) info.getInfo("tagType"));
					}
				} catch (Exception e) {				}
				switch (tagType) {
				case 1:// 惊喜
					holder.img_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setBackgroundResource(R.drawable.home_tag_award);
					break;
				case 2:// 最新
					holder.img_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setBackgroundResource(R.drawable.home_tag_new);
					break;
				case 3:// 最热
					holder.img_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setBackgroundResource(R.drawable.home_tag_hot);
					break;
				case 4:// 限免
					holder.img_tag.setVisibility(View.VISIBLE);
					holder.img_tag.setBackgroundResource(R.drawable.home_tag_free);
					break;
				default:
					holder.img_tag.setVisibility(View.GONE);
				}
		
		String userIcon = null;
		String desc = null, playNum = null, name = null, collectNum = null, category=null;
		holder.business_call.setTag(R.string.tag_key_obj, info);
		holder.business_call.setTag(R.string.tag_collect_position, position);
		// Type 1 shows its price as the description, type 2 its desc, type 3 price plus desc, and
		// types 5 and 6 only desc; other types leave every field null.
		switch (type) {
		case 1:
			holder.ll_num.setVisibility(View.VISIBLE);
			userIcon = (String) info.getInfo("icon");
			name = (String) info.getInfo("name");
			category=(String) info.getInfo("category");
			// bNewVersion switches the count keys to "downNum" and "testNum" instead of
			// "collectNum" and "playNum".
			if (SysConfig.bNewVersion) {
				collectNum = (String) info.getInfo("downNum");
				playNum = (String) info.getInfo("testNum");
			} else {
				collectNum = (String) info.getInfo("collectNum");
				playNum = (String) info.getInfo("playNum");
			}
			String price = (String) info.getInfo("price");
			if (price == null) {
				desc = "";
			} else {
				desc = price;
			}
			holder.business_call.setBackgroundResource(R.drawable.btn_call);
			break;
		case 2:
			holder.ll_num.setVisibility(View.VISIBLE);
			userIcon = (String) info.getInfo("icon");
			name = (String) info.getInfo("name");
			desc = (String) info.getInfo("desc");
			playNum = (String) info.getInfo("playNum");
			category=(String) info.getInfo("category");
			if (SysConfig.bNewVersion) {
				collectNum = (String) info.getInfo("downNum");
				holder.business_call
						.setBackgroundResource(R.drawable.song_list_icon_enter);
			} else {
				collectNum = (String) info.getInfo("collectNum");
				holder.business_call.setBackgroundResource(R.drawable.btn_item_play);
			}
			break;
		case 3:
			holder.ll_num.setVisibility(View.GONE);
			userIcon = (String) info.getInfo("icon");
			name = (String) info.getInfo("name");
			// For example, price "2" and desc "hello" give price_desc + "2" + price_yuan +
			// "hello"; with no price only the desc is shown.
			String itemPrice = (String) info.getInfo("price");
			// 有价格时在描述前加上价格
			desc = (itemPrice != null && !itemPrice.equals("")
					? context.getString(R.string.price_desc) + itemPrice
							+ context.getString(R.string.price_yuan)
					: "") + (info.getInfo("desc") == null ? "" : (String) info.getInfo("desc"));
			holder.business_call.setBackgroundResource(R.drawable.home_to_more_icon);
			break;
		// Case 6 has no break, so it falls through to fill its fields as case 5 does; when a
		// tagType key exists, it replaces the tagType badge set above with the topic badge.
		case 6:// 专题
			if(info.getInfoMap().containsKey("tagType")){
				holder.img_tag.setVisibility(View.VISIBLE);
				holder.img_tag.setBackgroundResource(R.drawable.home_tag_zt);
			}
		case 5:
			holder.ll_num.setVisibility(View.GONE);
			userIcon = (String) info.getInfo("icon");
			name = (String) info.getInfo("name");
			desc = (String) info.getInfo("desc");
			holder.business_call
					.setBackgroundResource(R.drawable.home_to_more_icon);
			break;
		}
		
		// Only types 1 and 2 read "category", so the category area is hidden for the rest.
		if(category != null && !category.equals("")){
			holder.business_category.setText(category);
			holder.ll_category.setVisibility(View.VISIBLE);
		}else{
			holder.ll_category.setVisibility(View.GONE);
		}
		
		showHighColorTitle(holder.business_name, name, keyword);
		holder.business_desc.setText(desc);
		LogUtil.print(5, lOGTAG, "info userIcon:"+ userIcon);
		// An empty or non-numeric count shows "0", and any value above 9999 shows "9999+"; for
		// example, "12345" becomes "9999+".
		if (collectNum == null || collectNum.equals("") || !ConstantTools.isNumeric(collectNum)) {
			collectNum = "0";
		} else {
			if (Integer.valueOf(collectNum) > 9999) {
				collectNum = "9999+";
			}
		}
		if (playNum == null || playNum.equals("") || !ConstantTools.isNumeric(playNum)) {
			playNum = "0";
		} else {
			if (Integer.valueOf(playNum) > 9999) {
				playNum = "9999+";
			}
		}
		holder.business_collect_num.setText(collectNum);
		// In the new version the collect count is hidden for type 1 and shown for type 2; in the
		// old version it is hidden only when bCollection is off.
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
		holder.business_play_num.setText(playNum);
		String url = (String) holder.business_icon.getTag(R.string.key_url);
		Boolean hasShow = (Boolean) holder.business_icon.getTag(R.string.tag_key_boolean);

		// A missing icon URL shows the default resource and records the empty URL, with the loaded
		// flag set to false.
		if (userIcon == null || userIcon.equals("")) {
			holder.business_icon.setTag(R.string.key_url, userIcon);
			holder.business_icon.setTag(R.string.tag_key_boolean, false);
			holder.business_icon.setImageBitmap(PictureUtils.getResBitmap(context,
							R.drawable.icon_default));
		} else {
			// The placeholder is shown first and fb.display then loads userIcon into the same
			// view; the tags record which URL was asked for.
			if (url == null || !url.equals(userIcon) || hasShow == null || !hasShow) {
				holder.business_icon.setImageBitmap(defaultbitmap);
				holder.business_icon.setTag(R.string.key_url, userIcon);
				holder.business_icon.setTag(R.string.tag_key_boolean, false);
				fb.display(holder.business_icon, userIcon, mBDC);
			}
		}
		return view;

	}

	/**
	 * 单曲
	 */
	public View getDQView(int position, View convertView, ViewGroup parent) {
		BaseInfo info = list.get(position);
		View view = mInflater.inflate(R.layout.search_single_list_item_dzb, null);
		ViewHolder holder = new ViewHolder();
		holder.ll_danqu = (LinearLayout) view.findViewById(R.id.ll_danqu);
		holder.name = (TextView) view.findViewById(R.id.tv_record_name);
		holder.singer = (TextView) view.findViewById(R.id.tv_record_singer);
		holder.img_down = (ImageView) view.findViewById(R.id.img_down);
		holder.img_song_status = (ImageView) view.findViewById(R.id.img_song_status);
		holder.ll_play = (LinearLayout) view.findViewById(R.id.ll_song_play);
		holder.img_tag = (ImageView) view.findViewById(R.id.img_tag);
		holder.tv_divider = (TextView) view.findViewById(R.id.tv_divider);
		view.setTag(holder);
		if (position > 0) {
			int type = -1;
			BaseInfo prevInfo = list.get(position - 1);
			if (prevInfo.getInfo("type") == null) {
				type = -1;
			} else {
				type = Integer.valueOf((String) prevInfo.getInfo("type"));
			}
			if (type != 4) {
				holder.ll_danqu.setVisibility(View.VISIBLE);
			} else {
				holder.ll_danqu.setVisibility(View.GONE);
			}
		} else {
			holder.ll_danqu.setVisibility(View.VISIBLE);
		}
		holder.tv_divider.setVisibility(View.VISIBLE);
		String str = (String) info.getInfo("name");
		if (str == null) {
			str = "";
		}
		showHighColorTitle(holder.name, str, keyword);
		holder.singer.setText((String) info.getInfo("singer"));
		// onClick reads the item and its position back from these tags.
		holder.img_down.setTag(R.string.tag_key_int, position);
		holder.img_down.setTag(R.string.tag_key_obj, info);
		holder.ll_play.setTag(R.string.tag_key_int, position);
		holder.ll_play.setTag(R.string.tag_key_obj, info);
		view.setTag(R.string.tag_key_obj, info);
		view.setTag(R.string.tag_key_int, position);

		// Run on each build, so a flag written by update is shown once notifyDataSetChanged
		// redraws the row.
		setSongStatus(holder, info);

		holder.img_down.setOnClickListener(this);
		holder.ll_play.setOnClickListener(this);
		int tagType = -1;
		try {
			if (info.getInfo("tagType") == null) {
				tagType = -1;
			} else {
				tagType = Integer.valueOf((String) info
						.getInfo("tagType"));
			}
		} catch (Exception e) {

		}
		switch (tagType) {
		case 1:// 惊喜
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_award);
			break;
		case 2:// 最新
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_new);
			break;
		case 3:// 最热
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_hot);
			break;
		case 4:// 限免
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_free);
			break;
		default:
			holder.img_tag.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * The icon starts as INVISIBLE, which keeps its space. Flag "2" shows the time-free icon and
	 * flag "3" the purchased icon, each only when the user is not monthly. A blank flag or any
	 * other value leaves it hidden.
	 */
	private void setSongStatus(final ViewHolder holder, BaseInfo info) {
		holder.img_song_status.setVisibility(View.INVISIBLE);
		if (info == null) {
			return;
		}
		final String strFlag = (String) info.getInfo("flag");
		if (StringUtils.isBlank(strFlag)) {
			return;
		}
		

			if (strFlag.equals("2")
					&& !MyApplication.getInstance().getSysCfg().isMonthly()) {
				holder.img_song_status
						.setImageResource(R.drawable.albuminfo_icon_timefree);
				holder.img_song_status.setVisibility(View.VISIBLE);
			} else if (strFlag.equals("3")
					&& !MyApplication.getInstance().getSysCfg().isMonthly()) {
				holder.img_song_status
						.setImageResource(R.drawable.albuminfo_icon_purchased);
				holder.img_song_status.setVisibility(View.VISIBLE);
			}
		
	}

	private class HomeViewHolder {
		TextView business_name;
		TextView business_desc;
		ImageView business_icon;
		ImageView business_call;
		TextView business_collect_num;
		ImageView business_collect_icon;
		TextView business_play_num;
		LinearLayout ll_main;
		LinearLayout ll_num;
		ImageView img_tag;
		RelativeLayout ll_category;
		TextView business_category;
	}

	private class ViewHolder {
		TextView name;
		TextView singer;
		ImageView img_down;
		ImageView img_song_status;
		LinearLayout ll_play;
		View ll_danqu;
		ImageView img_tag;
		TextView tv_divider;// 分割线
	}

	/**
	 * 用于释放资源
	 */
	public void gc() {
		super.gc();
		mBDC = null;
		if(defaultbitmap != null)defaultbitmap.recycle();
	}

	@Override
	public void onClick(View v) {
		BaseInfo infoPlay;
		int positionPlay;
		switch (v.getId()) {
		case R.id.ll_song_play:// 播放
			infoPlay = (BaseInfo) v.getTag(R.string.tag_key_obj);
			// The position tag is read through toString, so it works for any tag value whose text
			// is an integer.
			positionPlay=Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
			if (bShowSatus) {
				if (!feeManager.checkFeeAndLogin(infoPlay,
						7,
						"4",positionPlay)) {
					break;
				}
			}
			feeManager.play(infoPlay, -1);
			break;
		case R.id.img_down:// 下载
			BaseInfo info = (BaseInfo) v.getTag(R.string.tag_key_obj);
			int position = Integer.valueOf(v.getTag(R.string.tag_key_int).toString());
			if (bShowSatus) {
				if (!feeManager.checkFeeAndLogin(info,
						6,
						"4",position)) {
					break;
				}
			}
			feeManager.download(info);
			break;
		default:
			break;

		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data == null) {
			return;
		}
		EvtInfo event = (EvtInfo) data;
		if (event.mEvt == 10004) {// 购买状态变化
			BaseInfo info = (BaseInfo) event.mObject;
			if (info == null) {
				return;
			}

			String strFlag = (String) info.getInfo("status");
			String extra=event.mExtra;
			int position =event.mArg;
			if(position<0){
				return;
			}
			if(info==null)return;
			String type="flag";
			if(extra.equals("2")){//专辑
				type="albumflag";
			}
			strFlag=(String)info.getInfo(type);
			if(strFlag==null) return;
			if (strFlag.equals("3")) {
				// An event position past the end of the current list is ignored, which covers a
				// list that has shrunk since the event was raised.
				if(list==null||list.size()<=position)return;
				BaseInfo list_info = list.get(position);
				// Written under "flag" whichever key it came from, because setSongStatus reads
				// only "flag".
				list_info.saveInfo("flag", strFlag);
				list.set(position, list_info);
			
				notifyDataSetChanged();
			}

		}
	}

}

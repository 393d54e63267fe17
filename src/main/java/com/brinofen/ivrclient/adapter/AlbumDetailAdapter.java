/*
 * Shows an album's tracks from BaseInfo entries, each row with name, singer, a status icon and a
 * tag badge, and sends every row's play and download controls through a FeeManager that the
 * adapter creates and observes. getView tags the controls with position and entry so onClick can
 * find them. Before handing an entry to FeeManager, onClick writes the price, total and, for play,
 * album flag set through the setters into the entry's map. FeeManager answers through update: an
 * event 10004 carrying a BaseInfo and a position merges that map into the entry at the position
 * and redraws the list.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.ivrclient.HBaseApp;
import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.detail.AlbumDetailAcitvity;
import com.brinofen.ivrclient.control.FeeManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.zalvilor.bean.EvtInfo;
import org.zalvilor.utils.StringUtils;

public class AlbumDetailAdapter extends BaseListAdapter implements
		View.OnClickListener, Observer {
	public interface OnAlbumItemClickListener {
		void onAlbumItemClick(int position,int clickLocation);
	}

	String LOGTAG = AlbumDetailAdapter.class.getSimpleName();
	private boolean bShowSatus = true;
	private boolean bLimitFree = false;

	private int cmd = -1;
	private FeeManager feeManager;
	private int mUpdatePosition = -1;
	private OnAlbumItemClickListener onAlbumItemClickListener;
	private String albumprice;
	private String totalNum;
	private String albumFlag;

	public AlbumDetailAdapter(Context ctx) {
		super(ctx);
		feeManager = new FeeManager(ctx);
		feeManager.addObserver(this);
	}

	/**
	 * cmd 45 presets the album flag to "3" and, in setSongStatus, keeps every status icon hidden.
	 */
	public AlbumDetailAdapter(Context ctx, int iCmd) {
		super(ctx);
		cmd = iCmd;
		feeManager = new FeeManager(ctx);
		feeManager.addObserver(this);
		if (cmd == 45)
			setAlbumFlag("3");
	}

	/**
	 * These two constructors keep the caller's list; the first two start with the empty list
	 * BaseListAdapter creates.
	 */
	public AlbumDetailAdapter(Context ctx, List<BaseInfo> list) {
		super(ctx, list);

		feeManager = new FeeManager(ctx);
		feeManager.addObserver(this);
	}

	public AlbumDetailAdapter(Context context, List<BaseInfo> list,
			boolean bShowSatus, boolean bLimitFree) {
		super(context, list);
		this.bShowSatus = bShowSatus;
		this.bLimitFree = bLimitFree;

		feeManager = new FeeManager(context);
		feeManager.addObserver(this);

	}

	/**
	 * Merges bi into the first entry whose non-blank id equals bi's id; a blank id on bi does
	 * nothing, and the redraw is posted through HBaseApp.post2UIRunnable only when an entry
	 * matched.
	 */
	public void updateBaseInfo(BaseInfo bi) {

		String id = (String) bi.getInfo("id");
		if (StringUtils.isBlank(id))
			return;

		boolean bChange = false;
		for (BaseInfo info : list) {
			String myid = (String) info.getInfo("id");
			if (StringUtils.isBlank(myid))
				continue;

			if (myid.equals(id)) {
				info.addInfo(bi);
				bChange = true;
				break;
			}
		}
		if (bChange)
			HBaseApp.post2UIRunnable(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});

	}

	public void setOnAlbumItemClickListener(
			OnAlbumItemClickListener onAlbumItemClickListener) {
		this.onAlbumItemClickListener = onAlbumItemClickListener;
	}
	
	/**
	 * Registers the context as a second FeeManager observer; the adapter must have been built with
	 * an AlbumDetailAcitvity, or the cast throws.
	 */
	public void setOnUpdateFeeStatusListener() {
		feeManager.addObserver((AlbumDetailAcitvity)context);
	}

	public void setAlbumId(String albumId) {
		feeManager.setAlbumId(albumId);
	}
	
	public void setIsFeeCancel(boolean isCancelOperating) {
		feeManager.setIsCancelOperating(isCancelOperating);
	}

	public void setAlbumFlag(String albumFlag) {
		this.albumFlag = albumFlag;
	}
	

	public void deleteAll() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	public List<BaseInfo> getList() {
		return list;
	}

	public void setList(List<BaseInfo> l) {
		if (l != null) {
			list.clear();
			list.addAll(l);
		}
	}

	/**
	 * Non-null l with addlist appends; a null held list adopts l as it is; otherwise the contents
	 * are replaced. A null l changes nothing, and no branch notifies the view.
	 */
	public void setList(List<BaseInfo> l, boolean addlist) {
		if (l != null && addlist) {
			list.addAll(l);
		} else if (list == null && l != null) {
			list = l;
		} else if (l != null) {
			list.clear();
			list.addAll(l);
		}
	}

	/**
	 * Adopts the given list without copying and redraws; null is allowed because getCount and
	 * getItem check for it.
	 */
	public void refresh(List<BaseInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public BaseInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Throws for a position outside the list, as List.remove does.
	 */
	public BaseInfo removeItem(int position) {
		BaseInfo bi = list.remove(position);
		notifyDataSetChanged();
		return bi;
	}

	public void setbShowSatus(boolean bShowSatus) {
		this.bShowSatus = bShowSatus;
	}

	public void setbLimitFree(boolean bLimitFree) {
		this.bLimitFree = bLimitFree;
	}

	public void setAlbumprice(String albumprice) {
		this.albumprice = albumprice;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseInfo mi = list.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_album_detail,
					null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.tv_record_name);
			holder.singer = (TextView) convertView
					.findViewById(R.id.tv_record_singer);
			holder.img_down = (ImageView) convertView
					.findViewById(R.id.img_down);
			holder.img_song_status = (ImageView) convertView
					.findViewById(R.id.img_song_status);
			holder.ll_play = (LinearLayout) convertView
					.findViewById(R.id.ll_song_play);
			holder.img_tag = (ImageView) convertView.findViewById(R.id.img_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = (String) mi.getInfo("name");
		holder.name.setText((name != null ? name : ""));

		holder.singer.setText((String) mi.getInfo("singer"));
		// 下载
		holder.img_down.setTag(R.string.tag_key_int, position);
		holder.img_down.setTag(R.string.tag_key_obj, mi);

		// 播放
		holder.ll_play.setTag(R.string.tag_key_int, position);
		holder.ll_play.setTag(R.string.tag_key_obj, mi);

		convertView.setTag(R.string.tag_key_obj, mi);
		convertView.setTag(R.string.tag_key_int, position);

		setSongStatus(holder, mi);

		holder.img_down.setOnClickListener(this);
		holder.ll_play.setOnClickListener(this);

		// A missing tagType stays -1 and a non-numeric one is swallowed, so both hide the badge;
		// "3" for example picks home_tag_hot.
		int tagType = -1;
		try {
			tagType = mi.getInfo("tagType") == null ? -1 : Integer
					.valueOf((String) mi.getInfo("tagType"));
		} catch (Exception e) {
		}
		switch (tagType) {
		case 1:
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_award);
			break;
		case 2: // 最新
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_new);
			break;
		case 3: // 热门
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_hot);
			break;
		case 4:
			holder.img_tag.setVisibility(View.VISIBLE);
			holder.img_tag.setBackgroundResource(R.drawable.home_tag_free);
			break;
		default:
			holder.img_tag.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	private void setSongStatus(ViewHolder holder, BaseInfo mi) {
		// Reset to invisible first so a recycled row never keeps the icon of the entry it showed
		// before.
		holder.img_song_status.setVisibility(View.INVISIBLE);
		if (mi == null || !bShowSatus) {
			return;
		}

		String flag = (String) mi.getInfo("flag");
		if (cmd == 45) {
			holder.img_song_status.setVisibility(View.INVISIBLE);
		} else if (!StringUtils.isBlank(flag)) {
			// Flag "2" shows the time-free icon only when bLimitFree is off and the configuration
			// is not monthly; flag "3" shows the purchased icon when not monthly; any other flag
			// leaves the icon hidden.
			if (!bLimitFree && flag.equals("2")
					&& !MyApplication.getInstance().getSysCfg().isMonthly()) {
				holder.img_song_status
						.setImageResource(R.drawable.albuminfo_icon_timefree);
				holder.img_song_status.setVisibility(View.VISIBLE);
			} else if (flag.equals("3")
					&& !MyApplication.getInstance().getSysCfg().isMonthly()) {
				holder.img_song_status
						.setImageResource(R.drawable.albuminfo_icon_purchased);
				holder.img_song_status.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_song_play: {
			// The position is kept for getUpdatePosition before the entry goes to FeeManager.play.
			int position = Integer.valueOf(view.getTag(R.string.tag_key_int)
					.toString());
			mUpdatePosition = position;
			BaseInfo info = (BaseInfo) view.getTag(R.string.tag_key_obj);
			info.getInfoMap().put("albumprice", albumprice);
			info.getInfoMap().put("total", totalNum);
			info.getInfoMap().put("albumflag", albumFlag);
			feeManager.play(info, position);
			break;
		}
		case R.id.img_down: {
			// Unlike play, download writes no albumflag and leaves mUpdatePosition alone; it runs
			// only when checkFeeAndLogin returns true, otherwise a behavior record with the
			// entry's id is saved.
			BaseInfo info = (BaseInfo) view.getTag(R.string.tag_key_obj);
			info.getInfoMap().put("albumprice", albumprice);
			info.getInfoMap().put("total", totalNum);
			int position = Integer.valueOf(view.getTag(R.string.tag_key_int)
					.toString());
			// 登录或者付费
			if (feeManager.checkFeeAndLogin(info,
					6, "4",
					position)) {
				feeManager.download(info);
			} else {
				MyApplication.getInstance().getBehavMgr()
						.saveBehavior("" + info.getInfo("id"), "4",
								"41");
			}
			break;
		}

		default:
			break;
		}
	}
	
	/**
	 * Position of the last play click, or -1 before any.
	 */
	public int getUpdatePosition() {
		return mUpdatePosition;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			// data must be an EvtInfo; only event 10004 is handled, mArg indexes the list, and
			// putAll overwrites keys the entry already had with those from the event's BaseInfo.
			EvtInfo e = (EvtInfo) data;
			if (e.mEvt == 10004) {
				BaseInfo bi = (BaseInfo) e.mObject;
				if (bi != null) {
					int position = e.mArg;
					list.get(position).getInfoMap().putAll(bi.getInfoMap());
					notifyDataSetChanged();
				}
			}
		}

	}

	private class ViewHolder {
		public TextView name;
		public TextView singer;
		// 下载
		public ImageView img_down;
		// 歌曲状态，限免，购买
		public ImageView img_song_status;
		public LinearLayout ll_play;
		public ImageView img_tag;
	}

}

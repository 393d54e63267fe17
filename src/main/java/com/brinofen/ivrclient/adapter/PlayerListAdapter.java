/*
 * Binds track records (name, singer, price, collected flag) into rows that each have a collect
 * checkbox and a hidden action panel. The field choosePosition names the one row whose panel is
 * shown, or -1 for none. Clicking a row's state icon sets it. Toggling or touching a checkbox, or
 * a submission reply, sets it back to -1, and each change rebuilds all rows. A checkbox change
 * writes new "flag" and "iscollected" values, queues a GetDateThread submission, and handler
 * reverts "iscollected" if the reply reports failure.
 */
package com.brinofen.ivrclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.ivrclient.control.GetDateThread;
import com.brinofen.ivrclient.control.OnCollectTouchLisener;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.net.HttpResult;
import com.brinofen.xlzs03ivrclient.R;

import java.util.List;

import org.zalvilor.utils.NetWorkTool;
import org.zalvilor.utils.ToastUtil;
import org.zalvilor.utils.thread.ThreadPoolManager;

public class PlayerListAdapter extends BaseListAdapter implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		OnCollectTouchLisener.PlayerOnTouchListener {

	/**
	 * When set, getView hides the price column; setEdit rebuilds rows so the change shows.
	 */
	private boolean isEdit = false;
	private int choosePosition = -1;
	private boolean collectFlag = false;
	private Context mContext;

	/**
	 * @param isCollect
	 *            true表示作为我的最爱列表显示
	 */
	public PlayerListAdapter(Context context, List<BaseInfo> data,
			boolean isCollect) {
		super(context, data);
		// mShowAction is a field initializer, so it already exists when the constructor body runs;
		// the panel slides in over 300 ms.
		mShowAction.setDuration(300);
		// In favourites mode the handler ignores submission replies, and every checkbox change
		// drops its row from the list.
		collectFlag = isCollect;
		this.mContext = context;
	}


	public boolean isEdit() {
		return isEdit;
	}


	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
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

	public void setList(List<BaseInfo> list) {
		this.list = list;
	}

	/**
	 * Appends when bAdd is set and both lists exist; if no list is held yet the given reference is
	 * adopted as is; otherwise the contents are replaced. A null argument with an existing list
	 * changes nothing, and no branch refreshes the view.
	 */
	public void setList(List<BaseInfo> list, boolean bAdd) {
		if ((list != null) && (bAdd) && (this.list != null)) {
			this.list.addAll(list);
		} else if (this.list == null) {
			this.list = list;
		} else if (list != null) {
			this.list.clear();
			this.list.addAll(list);
		}
	}

	/**
	 * Unlike setList, this adopts the reference and rebuilds rows at once.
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
	 * List.remove throws IndexOutOfBoundsException for a position outside the list, before any
	 * refresh happens.
	 */
	public BaseInfo removeItem(int position) {
		BaseInfo bean = list.remove(position);
		this.notifyDataSetChanged();
		return bean;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		BaseInfo bean = list.get(position);

		// Child views are looked up once per inflated row and kept in a ViewHolder tag, so
		// recycled rows skip the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.player_list_item, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.tv_record_name);
			holder.singer = (TextView) convertView
					.findViewById(R.id.tv_record_singer);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_record_price);
			holder.state = convertView.findViewById(R.id.img_more);

			holder.download = convertView.findViewById(R.id.img_download);
			holder.more = convertView.findViewById(R.id.rl_more);
			holder.img_share = (ImageView) convertView
					.findViewById(R.id.img_share);
			holder.cb_collect = (CheckBox) convertView
					.findViewById(R.id.cb_collect);



			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String tmpName = (String) bean.getInfo("name");
		if (tmpName == null) {
			tmpName = "";
		}
		holder.name.setText(tmpName);// 设置名称
		holder.singer.setText((String) bean.getInfo("singer"));// 设置歌手
		String tmpPrice = (String) bean.getInfo("price");

		// 设置下载状态
		holder.price.setText(tmpPrice);
		if (isEdit) {
			// Each clickable child stores its record and position under fixed tag keys, so the
			// shared listeners on this adapter can tell which row fired.
			holder.download.setTag(R.string.tag_key_obj, bean);
			holder.download.setTag(R.string.tag_key_int, position);
			holder.price.setVisibility(View.GONE);
			holder.download.setEnabled(true);
		} else {
			holder.price.setVisibility(View.VISIBLE);
			holder.download.setEnabled(true);
			holder.download.setTag(R.string.tag_key_obj, bean);
			holder.download.setTag(R.string.tag_key_int, position);
		}

		// 设置收藏状态

		holder.state.setTag(R.string.tag_key_int, position);
		holder.state.setOnClickListener(this);

		String isCollect = (String) bean.getInfo("iscollected");
		// Detaching the listener first keeps the setChecked calls below, made while binding a
		// recycled row, from being taken as a user toggle and submitting a collect change.
		holder.cb_collect.setOnCheckedChangeListener(null);
		// Only the exact string "1" counts as collected; null or any other value leaves the box
		// unchecked.
		if (isCollect != null && isCollect.equals("1")) {
			holder.cb_collect.setChecked(true);
		} else {
			holder.cb_collect.setChecked(false);
		}


		holder.img_share.setTag(R.string.tag_key_int, position);
		holder.img_share.setTag(R.string.tag_key_obj, bean);

		holder.cb_collect.setTag(R.string.tag_key_int, position);
		holder.cb_collect.setTag(R.string.tag_key_obj, bean);
		holder.cb_collect.setOnTouchListener(new OnCollectTouchLisener(context,
				this));
		holder.cb_collect.setOnCheckedChangeListener(this);

		// Only the chosen row hides its state icon and slides its panel in. Every other row clears
		// any running animation and hides the panel, so reused views never keep a stale panel
		// open.
		if (choosePosition == position) {

			holder.state.setVisibility(View.INVISIBLE);
			holder.more.startAnimation(mShowAction);
			holder.more.setVisibility(View.VISIBLE);
		} else {
			holder.state.setVisibility(View.VISIBLE);
			holder.more.clearAnimation();
			holder.more.setVisibility(View.GONE);
		}

		convertView.setTag(R.string.tag_key_obj, bean);
		convertView.setTag(R.string.tag_key_int, position);
		return convertView;
	}

	public void changePosition(int position) {
		choosePosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 隐藏“收藏”、“下载”菜单操作
	 * @return <code>true</code> 菜单处于隐藏状态，不需要处理<br>
	 *         <code>false</code> 菜单处于显示状态，已将其隐藏
	 */
	public boolean checkChagePosition() {
		// Returns true when no panel was open; otherwise it closes the panel, rebuilds rows and
		// returns false.
		if (choosePosition == -1) {
			return true;
		}
		choosePosition = -1;
		notifyDataSetChanged();
		return false;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag(R.string.tag_key_int);
		changePosition(pos);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int pos = (Integer) buttonView.getTag(R.string.tag_key_int);
		BaseInfo bean = (BaseInfo) buttonView.getTag(R.string.tag_key_obj);

		changePosition(-1);
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.no_net_error));
			// Without network the box is flipped back, and nothing is stored or sent.
			buttonView.setChecked(!isChecked);
			return;
		}

		// Checking stores flag "1" and unchecking stores flag "2" on the tagged record. The list
		// entry at pos gets the matching "iscollected" value, which the next bind shows.
		if (isChecked) {
			bean.saveInfo("flag", "1");
			list.get(pos).saveInfo("iscollected", "1");
		} else {
			bean.saveInfo("flag", "2");
			list.get(pos).saveInfo("iscollected", "0");
		}
		ThreadPoolManager.getInstance().addTask(
				new GetDateThread(handler, GetDateThread.CMD_SUBMIT_COLLECTION, bean, pos));

		// The row is removed whether the box was checked or unchecked; the changePosition(-1) call
		// after the removal is what rebuilds the list.
		if (collectFlag) {
			// 更新收藏数量，需要在差收藏和取消收藏时更新
			list.remove(bean);
			changePosition(-1);
			Intent intent = new Intent("com.brinofen.ivrclient.notify.collect");
			intent.putExtra("type", "4");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Built with the no-argument constructor, the Handler delivers on the looper of the thread
	 * that creates the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:
				HttpResult hr = (HttpResult) msg.obj;

				if (collectFlag){

				}else {
					BaseInfo bean = null;
					if (hr != null && hr.getResultObject2() != null) {
						bean = (BaseInfo) hr.getResultObject2();
					}

					// A status of 0 keeps the local change; arg1 1, the add case, also shows a
					// toast.
					if (hr != null && hr.getStatus() == 0) {
						if (msg.arg1 == 1) {
							ToastUtil.showMessage(context, "已添加到\"我的收藏\" ");
						} else if (msg.arg1 == 2) {

						}
						changePosition(-1);

					} else {
						//修正是否收藏
						if (msg.arg1 == 1) {
							// On failure the record from the reply is found with indexOf and its
							// "iscollected" value is set back: arg1 1 reverts it to "0", and arg1
							// 2 below reverts it to "1".
							if (bean != null && list != null) {
								bean.removeInfo("flag");
								if (list.contains(bean)) {
									int p = list.indexOf(bean);
									list.get(p).saveInfo("iscollected", "0");

								}
							}
						} else if (msg.arg1 == 2) {
							if (bean != null && list != null) {
								bean.removeInfo("flag");
								if (list.contains(bean)) {
									int p = list.indexOf(bean);
									list.get(p).saveInfo("iscollected", "1");

								}
							}
						}
						// Status 999 also shows the http_system_maintain message.
						if (hr != null && hr.getStatus() == 999) {
							ToastUtil.showMessage(
									context,
									context.getString(R.string.http_system_maintain));
						}
						changePosition(-1);
					}
				}

				break;
			default:
				break;
			}
		}

	};

	private class ViewHolder {
		public TextView name, singer, price;
		public ImageView img_share;
		public View state, download, more;
		public CheckBox cb_collect;
	}

	@Override
	public void collectTouch() {
		changePosition(-1);
	}

	/**
	 * Moves the panel along X from one full width of itself to its resting place, so it slides in
	 * from the right.
	 */
	private TranslateAnimation mShowAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
}

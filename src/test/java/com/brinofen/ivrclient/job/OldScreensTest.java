package com.brinofen.ivrclient.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.ivrclient.MyApplication;
import com.brinofen.ivrclient.activity.FeedBackActivity;
import com.brinofen.ivrclient.activity.IVRClientActivity;
import com.brinofen.ivrclient.activity.My.MyCollectActivity;
import com.brinofen.ivrclient.activity.detail.SpecialDetailAcitvity;
import com.brinofen.ivrclient.control.HttpManager;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.ivrclient.host.Host;
import com.brinofen.ivrclient.host.HostRunner;
import com.brinofen.xlzs03ivrclient.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The old-UI screens the hidden menu entries and their callers open: the categories title, a
 * topic tile opening its topic, feedback reaching the server, and a collected topic opened from
 * the collections list (with no single track collected).
 */
@RunWith(HostRunner.class)
public class OldScreensTest {

	private static final String PHONE = "13800000001";

	@Test
	public void oldScreensDoTheirJob() throws Exception {
		MyApplication app = MyApplication.getInstance();
		IVRClientActivity main = Host.launch(new Intent(app, IVRClientActivity.class));
		HttpManager.getInstance().getLoginCode(app, PHONE);
		app.getLoginCtrl().login(PHONE, Host.server().smsCode(PHONE));
		Host.idle(1500);

		// the hidden menu entry 分类 shows its title
		Activity sort = tab(main, R.id.rb_sort);
		assertEquals("分类", ((TextView) sort.findViewById(R.id.tv_title)).getText().toString());

		// the hidden menu entry 专题: a topic's tile opens its page, whose collect box collects it
		View topics = tab(main, R.id.rb_zhuanti).getWindow().getDecorView();
		Views.until(() -> tile(topics, "40001") != null);
		tile(topics, "40001").performClick();
		Activity topic = Host.launch(opened(SpecialDetailAcitvity.class, "40001"));
		Host.idle(1500);
		Host.tap(topic.findViewById(R.id.cb_collect));
		Host.idle(1500);
		assertEquals(Arrays.asList("40001"), Host.server().collection(PHONE));

		// More's 意见反馈: the text, sent without a contact, is on the server
		tab(main, R.id.rb_more).findViewById(R.id.layout_more_feedBack).performClick();
		Activity feedback = Host.launch(opened(FeedBackActivity.class, null));
		((EditText) feedback.findViewById(R.id.phone_edit)).setText("播放时偶尔卡顿");
		feedback.findViewById(R.id.fl_right).performClick();
		Host.idle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		Views.until(() -> !Host.server().feedbacks().isEmpty());
		List<Map<String, Object>> sent = Host.server().feedbacks();
		assertEquals(1, sent.size());
		assertEquals("播放时偶尔卡顿", sent.get(0).get("content"));

		// My's collections list opens (no track collected) and its topic page opens the collected topic
		tab(main, R.id.rb_my).findViewById(R.id.layout_more_listening_records).performClick();
		MyCollectActivity collections = Host.launch(opened(MyCollectActivity.class, null));
		collections.findViewById(R.id.rb_special).performClick();
		ListView list = collections.getLocalActivityManager().getActivity("zhuanti").findViewById(R.id.listView1);
		Views.until(() -> Views.row(list, "40001") != null);
		Views.row(list, "40001").performClick();
		opened(SpecialDetailAcitvity.class, "40001");
	}

	/** Checks the menu's radio (hidden in this version) and gives the screen it shows. */
	private static Activity tab(IVRClientActivity main, int radio) throws InterruptedException {
		main.findViewById(radio).performClick();
		Host.idle(1000);
		shadowOf(MyApplication.getInstance()).clearNextStartedActivities();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen the app started next: its class, and the id of the item it was given. */
	private static Intent opened(Class<?> screen, String id) throws InterruptedException {
		Intent intent = Host.waitForStart(3000);
		assertEquals(screen.getName(), intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName());
		if (id != null) {
			BaseInfo item = (BaseInfo) intent.getSerializableExtra(MyApplication.getInstance().getString(R.string.tag_key_obj));
			assertEquals(id, item.getInfo("id"));
		}
		return intent;
	}

	/** The shown view that holds the item with this id, or null. */
	private static View tile(View root, String id) {
		Object item = root.getTag(R.string.tag_key_obj);
		if (item instanceof BaseInfo && id.equals(((BaseInfo) item).getInfo("id"))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = tile(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

/*
 * Shows the "desc" text of the BaseInfo passed in the intent under a title that has only a back
 * button. A blank or missing description is shown as an empty text. The back button closes the
 * screen.
 */
package com.brinofen.ivrclient.activity.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.brinofen.ivrclient.activity.BaseActivity;
import com.brinofen.ivrclient.db.BaseInfo;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.StringUtils;
import org.zalvilor.view.TitleViewSimple;

public class DescActivity extends BaseActivity {
	
	private BaseInfo info;
	private TextView tv_desc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desc);
		info = (BaseInfo)getIntent().getSerializableExtra(getString(R.string.tag_key_obj));
		tv_desc = (TextView)findViewById(R.id.tv_desc);
		
		title = (TitleViewSimple) findViewById(R.id.titleview);
		// -1 is passed for the right-button image; onClickRightButton does nothing.
		title.setTitle(R.drawable.btn_back, -1,	getText(R.string.title_specialintroduce).toString());
		title.setOnTitleActed(this);
		
		String desc = (String)info.getInfo("desc");
		// StringUtils.isBlank covers both null and whitespace-only text, so the view never
		// receives null.
		tv_desc.setText(StringUtils.isBlank(desc)?"":desc);

		
	}


	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {
		
	}


}

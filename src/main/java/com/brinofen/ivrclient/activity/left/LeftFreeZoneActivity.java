/*
 * Shows the free-zone page by running ZoneActivity, with the free-zone page sign as an extra,
 * inside this screen's layout through the local activity manager and adding its window's decor
 * view to a container. onCreate builds the container first and then calls initList. If inflation
 * fails anywhere in that sequence, a toast is shown and the activity finishes.
 */
package com.brinofen.ivrclient.activity.left;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.widget.LinearLayout;

import com.brinofen.ivrclient.activity.LeftMenuActivity;
import com.brinofen.ivrclient.activity.detail.ZoneActivity;
import com.brinofen.ivrclient.activity.player.PlayerMainActivity;
import com.brinofen.xlzs03ivrclient.R;

import org.zalvilor.utils.ToastUtil;

public class LeftFreeZoneActivity extends LeftMenuActivity {

    public static int selectSign = 1000;

    private LinearLayout llytView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // super.onCreate is inside the try as well, so inflation failures in the parent setup also
        // lead to the toast and finish.
        try {
            super.onCreate(savedInstanceState);
            dismissLoading();
            initShowViews();

            initList();
        } catch (InflateException e) {
            ToastUtil.showMessage(this, getText(R.string.tips_uiloading_failed).toString());
            finish();
        }
    }

    /**
     * Must run after initShowViews, because llytView is assigned there. The embedded activity is
     * registered under the fixed id "freezone".
     */
    protected void initList() {
        Intent intent = new Intent(this, ZoneActivity.class);
        intent.putExtra(getString(R.string.tag_select_sign), ZoneActivity.FREE_ZONE_PAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        View view = getLocalActivityManager().startActivity("freezone", intent).getDecorView();
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        // Clears the container first, so a repeated call holds only one embedded view.
        llytView.removeAllViews();
        llytView.addView(view);
        view.bringToFront();
    }

    @Override
    protected void onDestroy() {

        // A null check is needed because onCreate can fail before initShowViews sets llytView.
        if (llytView != null) {
            llytView.removeAllViews();
        }

        super.onDestroy();
    }

    public void initShowViews() {

        title.setTitle(getString(R.string.title_feerzone));

        View view = getLayoutInflater().inflate(R.layout.activity_left_freezone_list, null);

        llytView = (LinearLayout) view.findViewById(R.id.llyt_view);

        viewGroup.addView(view);

    }


    @Override
    public void onClickRightButton() {
        // Opens the player screen with the same 1000 flag value that HomeActivity passes.
        Intent intent = new Intent(this, PlayerMainActivity.class);
        intent.setFlags(1000);
        startActivity(intent);
    }

}

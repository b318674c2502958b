/*
 * Shows a scrolling list of groups and sends the user to an ad web page when one is tapped. The
 * activity and its GroupLMAdapter share one LinkedList: the adapter adds to it, and the activity
 * reads it to decide whether to seed a first group on resume. A tap on a group starts the ad page
 * for a result, and a RESULT_OK return adds one more random group at the top of the list.
 */
package com.evralix.lmsq.lmportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.base.BaseActivity;
import com.evralix.lmsq.iad.IADActivity;

import java.util.LinkedList;

/**
 * <p/>
 * Description: 群红包
 */

public class GroupLMActivity extends BaseActivity implements GroupLMAdapter.GroupLMListener {

    private static final String TAG = GroupLMActivity.class.getSimpleName();

    /**
     * Request code that ties the ad page's result back to onActivityResult.
     */
    private static final int REQUEST_FROM_GROUPLM = 240;

    @BindView(R.id.page_title)
    TextView mTitle;
    @BindView(R.id.rv_group_lm)
    RecyclerView rvGroupLm;

    private GroupLMAdapter mGroupLMAdapter;
    /**
     * The same list object is handed to the adapter, so both sides see every addLM.
     */
    private LinkedList<GroupLmOwner> mGroupLMList = new LinkedList<>();

    /**
     * A null context returns without starting anything.
     */
    public static void enter(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GroupLMActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.group_lm_act;
    }

    @Override
    protected void initBeforeLayout(Bundle bundle) {
        super.initBeforeLayout(bundle);

        // The adapter is built before the layout so initAfterLayout can attach it to the
        // RecyclerView.
        mGroupLMAdapter = new GroupLMAdapter(this, mGroupLMList, this);
    }

    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();

        rvGroupLm.setLayoutManager(new LinearLayoutManager(this));
        rvGroupLm.setAdapter(mGroupLMAdapter);

        mTitle.setText(R.string.group_lm);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume puts a mock group in the empty list; later groups come only from a
        // successful return from the ad page.
        if (mGroupLMList.isEmpty())
            mGroupLMAdapter.addLM(LmsqMockAPI.getRandomGroupLMOwner());
        mGroupLMAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one for another request code, adds nothing.
        if (requestCode == REQUEST_FROM_GROUPLM && resultCode == Activity.RESULT_OK) {
            mGroupLMAdapter.addLM(LmsqMockAPI.getRandomGroupLMOwner());
            // addLM inserts at the front, so the new group is shown by scrolling to the first index.
            rvGroupLm.scrollToPosition(0);
        }
    }

    @Override
    public void selectGroupLM(GroupLmOwner item) {
        // Every group opens the same ad page, and its result comes back under
        // REQUEST_FROM_GROUPLM.
        Intent intent = new Intent(this, IADActivity.class);
        intent.putExtra("EXTRA_URL", "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=2&business=money&appType=app");
        startActivityForResult(intent, REQUEST_FROM_GROUPLM);
    }

    @OnClick(R.id.page_back)
    public void pageBack() {
        onBackPressed();
    }
}

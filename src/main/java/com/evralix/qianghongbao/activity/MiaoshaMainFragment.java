/*
 * Shows one flash-sale item and lets the user enter its draw. onCreateView binds the item's bean
 * to the layout, then calls updateUIElements, which picks a state: ended with a winner, VIP level
 * too low, coin balance too low, or ready to join. The ready button sends an empty message to
 * mHandler, whose default branch calls submitSecKillAction. The server's result code drives the
 * rest: codes 0, 1 and 8 write status and winner into the bean, notify the host activity and
 * parent handler, and post MSG_SECKILL_OPEN to show the winner panel; code 6 shows a waiting
 * dialog and resubmits after a delay. onDestroy drops queued messages and pending requests under
 * the tag used when submitting.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MiaoShaGoodBean;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public class MiaoshaMainFragment extends Fragment
        implements View.OnClickListener {

    private final String TAG = "[MS-MineFrag]";
    /**
     * Used only to format the bean's start time (epoch millis wrapped in a Date) as a clock time
     * for the L calls.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * The item this fragment shows; it must be non-null by onCreateView, which dereferences it
     * without a check. Submit responses mutate it in place and pass it to the host activity's
     * list.
     */
    private MiaoShaGoodBean currentBean;
    private int currentIndex;
    private MiaoshaClickDialog clickDialog;
    private MiaoshaResultDialog resultDialog;

    /**
     * Static, so every instance shares the last handler given to setHandler; it may be null, which
     * the submit response checks but the low-balance dialog receives as is.
     */
    private static Handler parentHandler;
    private static final int MSG_SECKILL_OPEN = 1;
    /**
     * Routes messages by what: MSG_SECKILL_OPEN shows the winner panel, 0x8002 opens the bonus
     * wall, and any other value, including the empty Message with what 0 that the buttons and the
     * delayed retry send, submits an entry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SECKILL_OPEN) {
                displayWinnerInfo();
            } else if (msg.what == 0x8002) {// 牛币不足    去赚牛币
                Intent nbBonusWallIntent = new Intent(getContext(), NbBonusWallActivity.class);
                startActivity(nbBonusWallIntent);
            } else {
                // A delayed retry can arrive after the fragment is detached; without a context,
                // submitSecKillAction could not read the app version, so the message is dropped.
                if (getContext() == null)return;
                   //点击参与秒杀
                   submitSecKillAction();
            }
        }
    };
    private ViewGroup vgGoodsAvailable;
    private ViewGroup vgGoodsEnd;
    private TextView tvGoodEndOrigin;
    private TextView tvGoodEndCurrent;
    private NetworkImageView imgWinnerHead;
    private TextView tvWinnerName;
    private TextView tvWinnerAddr;
    private TextView tvTips;
    private TextView tvHowto;
    private Button btnAction;

    public MiaoshaMainFragment() {
    }


    public void setCurrentBean(MiaoShaGoodBean bean) {
        currentBean = bean;
    }

    /**
     * Carries no bean, so setCurrentBean must be called before the view is created; the arguments
     * Bundle is still needed because onCreateView reads getArguments() without a null check.
     */
    public static MiaoshaMainFragment newInstance() {
        MiaoshaMainFragment fragment = new MiaoshaMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static MiaoshaMainFragment newInstance(MiaoShaGoodBean bean) {
        MiaoshaMainFragment fragment = new MiaoshaMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("current_good", bean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the index; onCreateView reads just "current_good", so the bean must still come
     * from setCurrentBean.
     */
    public static MiaoshaMainFragment newInstance(int index) {
        MiaoshaMainFragment fragment = new MiaoshaMainFragment();
        Bundle args = new Bundle();
        args.putInt("current_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setHandler(Handler handler) {
        parentHandler = handler;
    }

    /**
     * Re-runs the state selection from the current bean; it writes to view fields, so it must only
     * be called after onCreateView has bound them.
     */
    public void updateAction() {
        if (currentBean != null) {
            updateUIElements();
        } else {
            L.e(TAG, "updateAction currentBean is null");
        }
    }

    /**
     * Runs on the handler after a submit response has stored the winner in the bean; it shows the
     * ended panel with the original price, shortened current price and winner details, and hides
     * the join panel.
     */
    private void displayWinnerInfo() {
        vgGoodsEnd.setVisibility(View.VISIBLE);
        tvGoodEndOrigin.setText(currentBean.getmPriceOrigin());
        tvGoodEndCurrent.setText(shortPriceNow());
        imgWinnerHead.setImageUrl(currentBean.getmWinnerHead(),
                QianghongbaoApp.getInstance().getVolleyImageLoader());
        tvWinnerName.setText(currentBean.getmWinnerName());
        tvWinnerAddr.setText(currentBean.getmWinnerAddr());
        vgGoodsAvailable.setVisibility(View.GONE);
        vgGoodsEnd.setVisibility(View.VISIBLE);
    }

    private void updateUIElements() {
        L.i(TAG, "Goods list update status:" + currentBean.getmStatus() +
                " Time:" + sdf.format(new Date(currentBean.getmStartTime())));
        // Status 3 and above counts as drawn; lower values fall to the join states below.
        if (currentBean.getmStatus() >= 3) {
            vgGoodsAvailable.setVisibility(View.GONE);
            // Tapping the winner's avatar opens that user's profile in browse mode, keyed by the
            // winner's WeChat id from the bean.
            imgWinnerHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent userIntent = new Intent(getContext(),
                            UserDetailActivity.class);
                    userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
                    userIntent.putExtra("USER_ID", currentBean.getmWinnerWechatId());
                    startActivity(userIntent);
                }
            });
            imgWinnerHead.setImageUrl(currentBean.getmWinnerHead(),
                    QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvWinnerName.setText(currentBean.getmWinnerName());
            tvWinnerAddr.setText(currentBean.getmWinnerAddr());
            vgGoodsEnd.setVisibility(View.VISIBLE);
        } else {// 物品未开奖
            // The VIP check comes before the balance check, so a user whose level is 1 viewing an
            // item that needs level 2 sees the upgrade prompt even if coins are also short.
            if (Config.getInstance().user_vip_type < currentBean.getmVipLevel()) {
            // 不同VIP等级判断
                tvTips.setText("");
                tvHowto.setText("升级VIP");
                tvHowto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent vipIntent = new Intent(getContext(), VIPHomeActivity.class);
                        startActivity(vipIntent);
                    }
                });
                btnAction.setText("VIP" + currentBean.getmVipLevel() + "级专享");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent vipIntent = new Intent(getContext(), VIPHomeActivity.class);
                        startActivity(vipIntent);
                    }
                });
                tvTips.setVisibility(View.VISIBLE);
                tvHowto.setVisibility(View.VISIBLE);
            } else if (Config.getInstance().user_balance_nb < currentBean.getmNb()) {
                tvTips.setText("牛币不足");
                tvHowto.setText("去获取");
                final MiaoshaNotifyDialog dialog = new MiaoshaNotifyDialog(getContext(),
                        parentHandler, currentBean.getmNb());
                // A VIP type of 0 selects the non-VIP dialog variant; any other value selects the
                // VIP variant.
                if (Config.getInstance().user_vip_type == 0) {
                    dialog.setType(MiaoshaNotifyDialog.TYPE_NOT_VIP);
                } else {
                    dialog.setType(MiaoshaNotifyDialog.TYPE_IS_VIP);
                }
                tvHowto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.show();
                    }
                });
                btnAction.setText("参加秒杀");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.show();
                    }
                });
                tvTips.setVisibility(View.VISIBLE);
                tvHowto.setVisibility(View.VISIBLE);
            } else {
                // Start time is compared in epoch millis against the device clock; e.g. a start of
                // 10:00:00 viewed at 10:00:01 shows the immediate-draw label. Both branches send
                // the same empty message, so only the label differs.
                if (System.currentTimeMillis() > currentBean.getmStartTime()) {
                    btnAction.setText("立即开奖");
                    tvTips.setVisibility(View.GONE);
                    tvHowto.setVisibility(View.GONE);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                              Message msg = new Message();
                              mHandler.sendMessage(msg);
                        }
                    });
                } else {
                    btnAction.setText("参加秒杀");
                    tvTips.setVisibility(View.GONE);
                    tvHowto.setVisibility(View.GONE);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Message msg = new Message();
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }
            // Every not-yet-drawn path ends here, showing the join panel and hiding the ended
            // panel.
            vgGoodsAvailable.setVisibility(View.VISIBLE);
            vgGoodsEnd.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A bean passed as the "current_good" argument replaces any bean set earlier through
        // setCurrentBean.
        if (getArguments().containsKey("current_good")) {
            currentBean = getArguments().getParcelable("current_good");
        }
        if (currentBean != null) {
            L.e(TAG, "onCreateView called for good:" + sdf.format(new Date(currentBean.getmStartTime())));
        } else {
            L.e(TAG, "onCreateView called currentBean == null");
        }
        View v = inflater.inflate(R.layout.layout_ms_goods, container, false);
        // Item general data filling
        NetworkImageView imgGoods = (NetworkImageView) v.findViewById(R.id.img_ms_goods);
        imgGoods.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
        // From here on currentBean is dereferenced directly, so a missing bean ends in a
        // NullPointerException during view creation.
        imgGoods.setImageUrl(currentBean.getmImg(),
                QianghongbaoApp.getInstance().getVolleyImageLoader());
        // Tapping the product image opens its detail page in the general web view with the
        // flash-sale detail title.
        imgGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wvIntent = new Intent(getContext(), GeneralWebviewActivity.class);
                wvIntent.putExtra("url_to_load", currentBean.getmDetail());
                wvIntent.putExtra("title",GeneralWebviewActivity.TITLE_MS_GOODS_DETAIL);
                startActivity(wvIntent);
            }
        });
        TextView tvGoodName = (TextView) v.findViewById(R.id.tv_ms_goods_name);
        tvGoodName.setText(currentBean.getmName());
        vgGoodsAvailable = (ViewGroup) v.findViewById(R.id.ll_goods_available);
        TextView tvGoodOrigin = (TextView) v.findViewById(R.id.tv_ms_goods_origin);
        tvGoodOrigin.setText("¥" + currentBean.getmPriceOrigin());
        // Marks the original price as struck through, the same as the ended-panel copy below.
        tvGoodOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView tvGoodCurrent = (TextView) v.findViewById(R.id.tv_ms_goods_new);
        tvGoodCurrent.setText(shortPriceNow());
        tvTips = (TextView) v.findViewById(R.id.tv_ms_action_info);

        tvHowto = (TextView) v.findViewById(R.id.tv_ms_action_howto);

        btnAction = (Button) v.findViewById(R.id.btn_ms_action);
        vgGoodsEnd = (ViewGroup) v.findViewById(R.id.ll_goods_end);
        tvGoodEndOrigin = (TextView) v.findViewById(R.id.tv_ms_goods_end_origin);
        tvGoodEndOrigin.setText("¥" + currentBean.getmPriceOrigin());
        tvGoodEndOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvGoodEndCurrent = (TextView) v.findViewById(R.id.tv_ms_goods_end_new);
        tvGoodEndCurrent.setText(shortPriceNow());
        imgWinnerHead = (NetworkImageView) v.findViewById(R.id.img_ms_winner);
        tvWinnerName = (TextView) v.findViewById(R.id.tv_ms_winner_name);
        tvWinnerAddr = (TextView) v.findViewById(R.id.tv_ms_winner_ip);
        Button btnParticipates = (Button) v.findViewById(R.id.btn_ms_participates);

        // Must run after every view field above is assigned, because it reads and writes them.
        updateUIElements();
        btnParticipates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent partiIntent = new Intent(getContext(), MiaoshaParticipatesActivity.class);
                // The participants list is keyed by the round id, not by the item.
                partiIntent.putExtra("seckill_round_id", currentBean.getmRoundId());
                getContext().startActivity(partiIntent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (vgGoodsEnd != null) {
            // On return to the screen, status 2 or above shows the ended panel and anything lower
            // hides it; the join panel is left as it was.
            if (currentBean.getmStatus() >= 2) {
                vgGoodsEnd.setVisibility(View.VISIBLE);
            } else {
                vgGoodsEnd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (currentBean != null) {
            L.e(TAG, "onDestroyView called for good:" + sdf.format(new Date(currentBean.getmStartTime())));
        } else {
            L.e(TAG, "onDestroyView called currentBean == null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending message, including a delayed retry queued by result code 6, so no
        // submit fires after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // The tag must match the one used in addToRequestQueue, or in-flight submits would still
        // deliver responses to a destroyed fragment.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_27_ms");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (currentBean != null) {
            L.e(TAG, "onAttach called for good:" + sdf.format(new Date(currentBean.getmStartTime())));
        } else {
            L.e(TAG, "onAttach called currentBean == null");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (currentBean != null) {
            L.e(TAG, "onDetach called for good:" + sdf.format(new Date(currentBean.getmStartTime())));
        } else {
            L.e(TAG, "onDetach called currentBean == null");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ms_action) {
            // Submits directly, without the empty-message hop through mHandler that the action
            // button's own listeners use.
            submitSecKillAction();
        }
    }

    private void showAnimation() {
        // Only creates and shows a dialog when none is held, so repeated wait responses keep a
        // single waiting dialog.
        if (clickDialog == null) {
            clickDialog = new MiaoshaClickDialog(getContext());
            clickDialog.show();
        }
    }

    /** The current price cut to its first four characters, or whole when shorter. */
    private String shortPriceNow() {
        String price = currentBean.getmPriceNow();
        // E.g. "12.345" becomes "12.3", while "9.9" comes back unchanged.
        return price.substring(0, Math.min(4, price.length()));
    }

    private void stopAnimation() {
        // Clearing the field after dismissing lets the next showAnimation create a fresh dialog.
        if (clickDialog != null) {
            clickDialog.dismiss();
            clickDialog = null;
        }
    }

    private void submitSecKillAction() {
        // Falls back to an empty id when no login has stored one.
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString
                ("lm_login_wx_open_id", "");
        // Parameters carry the user's open id, the round id and the app version code as a string.
        Map<String,String> reqParams = NiuniuRequestUtils.getMSSubmitParams1(strOpenId,
                currentBean.getmRoundId(), Integer.toString(AndroidUtil.getVersion(getContext())));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST
                , "https://seckill.example/seckill.jsp"
                , reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG, "onResponse" + jsonObject.toString() + " CurGood:" +
                        sdf.format(new Date(currentBean.getmStartTime())));
                // The result code selects the outcome; codes not listed in the switch, such as 4
                // or 7, are ignored with no UI change.
                int result = JSONUtil.getInt(jsonObject, "result");
                switch (result) {
                    case 0:
                    case 1:
                    // Codes 0, 1 and 8 all mean the round has been decided, so the round object is
                    // parsed and written back into the bean.
                    case 8: {
                        JSONObject curObj = JSONUtil.getJSON(jsonObject, "seckill_round");
                        String strWinnerName = JSONUtil.getString(curObj, "lucky_wx_nickname");
                        String strWinnerHead = JSONUtil.getString(curObj, "lucky_wx_headimg");
                        String strWinnerAddr = JSONUtil.getString(curObj, "lucky_ip");
                        int status = JSONUtil.getInt(curObj, "status");
                        String strOpenId = JSONUtil.getString(curObj, "wx_open_id");
                        int gender = JSONUtil.getInt(curObj, "gender");
                        String strProvince = JSONUtil.getString(curObj, "province");
                        String strCity = JSONUtil.getString(curObj, "city");
                        // Updating the bean before notifying the activity and posting
                        // MSG_SECKILL_OPEN ensures both see the new status and winner.
                        currentBean.setmStatus(status);
                        currentBean.setWinnerInfo(strOpenId, strWinnerName, gender, strWinnerHead,
                                strProvince, strCity, strWinnerAddr);
                        // Pushes the updated bean into the host activity's goods list, keyed by
                        // round id.
                        MiaoshaMainActivity.updateGoodsList(currentBean.getmRoundId(), currentBean);
                        if (parentHandler != null) {
                            L.i(TAG, "Notify parent to hide chronoscope.");
                            Message msgParent = parentHandler.obtainMessage(MiaoshaMainActivity.MSG_SELECT_GOODS);
                            msgParent.sendToTarget();
                        }
                        // Queued rather than called, so displayWinnerInfo runs on the handler
                        // after this callback returns.
                        Message msg = mHandler.obtainMessage(MSG_SECKILL_OPEN);
                        msg.sendToTarget();
                        stopAnimation();
                        int resultType = MiaoshaResultDialog.RESULT_TYPE_SUCCESS;
                        // Only code 1 counts as a win; codes 0 and 8 show the failure variant of
                        // the result dialog.
                        if (result == 1) {
                            resultType = MiaoshaResultDialog.RESULT_TYPE_SUCCESS;
                        } else {
                            resultType = MiaoshaResultDialog.RESULT_TYPE_FAILURE;
                        }
                        // The result dialog is created once per fragment and reused, with its
                        // arguments reset on each show.
                        if (resultDialog == null) {
                            resultDialog = new MiaoshaResultDialog(getContext(), null);
                        }
                        resultDialog.setArguments(resultType, currentBean.getmRoundId());
                        resultDialog.show();
                    }
                    break;
                    case 2: {
                        // Nb 不足
                        Toast.makeText(getContext(), "牛币不足", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 3: {
                        // VIP 等级不够
                        Toast.makeText(getContext(), "您的VIP等级不够", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 5: {
                        // 手机问题
                        Toast.makeText(getContext(), "您的表快了,请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 6: {
                        // 进入动画等待
                        int wait = JSONUtil.getInt(jsonObject, "wait");
                        showAnimation();
                        mHandler.sendMessageDelayed(new Message(), wait);
                    }
                    break;
                    case 9: {
                        // 已参加
                        Toast.makeText(getContext(), "您已参与本次秒杀,请等待开奖", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                    case 10: {
                        Toast.makeText(getContext(), "恭喜您参与成功,请等待开奖", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors end here with no UI change.
                L.w(TAG, "onErrorResponse" + volleyError.toString());
            }
        });
        // Queued under the tag that onDestroy cancels.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_27_ms");
    }
}

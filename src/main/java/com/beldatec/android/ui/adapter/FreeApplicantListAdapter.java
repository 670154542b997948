/*
 * Binds applicant rows and turns a tap on a row's select text into a confirmation dialog. When the
 * dialog is confirmed while online, it posts a SelectEvent on the default EventBus. refreshUsers
 * fills the users list that getView reads by position. Each view holder records the position it
 * was last bound to, so the click listener, attached once per inflated view, finds the applicant
 * shown at click time. The token and freeId are copied into selectToken and selectFreeId before
 * the single cached dialog shows, and its sure button reads those fields, so the latest tap always
 * wins.
 */
package com.beldatec.android.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.User;
import com.beldatec.android.event.FreeApplicantListEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists applicants with a select action; showing the select dialog requires the context to be an
 * Activity.
 */
public class FreeApplicantListAdapter extends BaseAdapter {
    /**
     * Used for inflation, Glide loads, colour lookups, network checks and the dialog, and the
     * dialog setup casts it to Activity.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each select click passes this value to showSelectDialog together with the tapped applicant's
     * token.
     */
    private String freeId;
    private List<User> users;
    private boolean showBottom;
    /**
     * Created by the first showSelectDialog call and then kept, so its listeners and window
     * settings are applied only once.
     */
    private Dialog selectDialog;
    // 选择对话框当前对应的申请人
    private String selectToken;
    /**
     * Written together with selectToken by showSelectDialog just before the dialog shows, and read
     * only by the sure button's listener.
     */
    private String selectFreeId;

    public FreeApplicantListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Starts empty, so getCount returns zero until refreshUsers adds users.
        users = new ArrayList<>();
    }

    /**
     * Read when a select button is clicked, not when rows are bound, so the value current at click
     * time is used.
     */
    public void setFreeId(String freeId) {
        this.freeId = freeId;
    }

    /**
     * Read on every bind; when false, the bottom layout of each bound row is hidden.
     */
    public void setBottomVisible(boolean showBottom) {
        this.showBottom = showBottom;
    }

    /**
     * When refresh is true the list is replaced, otherwise the new users are appended; a null list
     * makes addAll throw.
     */
    public void refreshUsers(boolean refresh, List<User> users) {
        if (refresh) {
            this.users.clear();
        }

        this.users.addAll(users);
        // Makes the list ask getCount again and rebind the visible rows against the changed list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same user gets a different id after a refresh or an
        // insert before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ApplicantViewHolder applicantViewHolder;
        // A fresh view has each child looked up once and stored in a new holder; a recycled view
        // gets its holder back from tag_first.
        if (convertView == null) {
            applicantViewHolder = new ApplicantViewHolder();
            // A final alias is needed so the anonymous listener below can read the holder's
            // position field later.
            final ApplicantViewHolder holder = applicantViewHolder;
            convertView = inflater.inflate(R.layout.item_applicant_list, null);
            applicantViewHolder.rootLayout =
                    (RelativeLayout) convertView.findViewById(R.id.rootRlyt);
            applicantViewHolder.avatarImage =
                    (CircleImageView) convertView.findViewById(R.id.avatarIv);
            applicantViewHolder.stateImage =
                    (ImageView) convertView.findViewById(R.id.stateIv);
            applicantViewHolder.gradeText =
                    (TextView) convertView.findViewById(R.id.gradeTv);
            applicantViewHolder.nameText =
                    (TextView) convertView.findViewById(R.id.nameTv);
            applicantViewHolder.integralText =
                    (TextView) convertView.findViewById(R.id.integralTv);
            applicantViewHolder.moneyText =
                    (TextView) convertView.findViewById(R.id.moneyTv);
            applicantViewHolder.personalValueText =
                    (TextView) convertView.findViewById(R.id.personalValueTv);
            applicantViewHolder.totalValueText =
                    (TextView) convertView.findViewById(R.id.totalValueTv);
            applicantViewHolder.bottomLayout =
                    (LinearLayout) convertView.findViewById(R.id.bottomLlyt);
            applicantViewHolder.mobileText =
                    (TextView) convertView.findViewById(R.id.mobileTv);
            applicantViewHolder.selectText =
                    (TextView) convertView.findViewById(R.id.selectTv);
            applicantViewHolder.selectImage =
                    (ImageView) convertView.findViewById(R.id.isSelectIv);

            // The applicant is looked up through holder.position at click time, because this view
            // is reused for other rows.
            applicantViewHolder.selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog(users.get(holder.position).token, freeId);
                }
            });

            // Stored under the tag_first key, and the else branch must read it back with the same
            // key.
            convertView.setTag(R.id.tag_first, applicantViewHolder);
        } else {
            applicantViewHolder = (ApplicantViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Updated on every bind so the select listener acts on the row now shown.
        applicantViewHolder.position = position;

        if (!showBottom) {
            applicantViewHolder.bottomLayout.setVisibility(View.GONE);
        }

        // Glide shows default_head in the avatar until lPhoto has loaded, which also covers a
        // recycled view that still holds an earlier row's image.
        com.bumptech.glide.Glide.with(context).load(users.get(position).lPhoto)
                .placeholder(R.mipmap.default_head).into(applicantViewHolder.avatarImage);
        // For example, a rank of 3 is shown as "V.3".
        applicantViewHolder.gradeText.setText("V." + users.get(position).rank);
        applicantViewHolder.nameText.setText(users.get(position).nickName);
        applicantViewHolder.integralText.setText(users.get(position).score + "积分");
        // amt is in hundredths, e.g. "1550" shows as "¥15.5"; a null or non-numeric amt throws
        // while binding.
        applicantViewHolder.moneyText.setText("¥" + Float.parseFloat(users.get(position).amt) / 100);
        applicantViewHolder.personalValueText.setText("个人价值：" + users.get(position).uvalue);
        applicantViewHolder.totalValueText.setText("总价值：" + users.get(position).reputation);
        applicantViewHolder.mobileText.setText(users.get(position).mobile);


        // userType "1" gets the is_select_person_bg color and makes the selected icon visible.
        if (TextUtils.equals(users.get(position).userType, "1")) {
            applicantViewHolder.rootLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.is_select_person_bg));
            applicantViewHolder.selectImage.setVisibility(View.VISIBLE);
        } else {
            applicantViewHolder.rootLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.white));
            applicantViewHolder.selectImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's child views plus the position last bound to it, and the select listener
     * reads that position at click time.
     */
    class ApplicantViewHolder {
        // 当前绑定的位置
        int position;
        RelativeLayout rootLayout;
        CircleImageView avatarImage;
        ImageView stateImage;
        TextView gradeText;
        TextView nameText;
        TextView integralText;
        TextView moneyText;
        TextView personalValueText;
        TextView totalValueText;
        LinearLayout bottomLayout;
        TextView mobileText;
        TextView selectText;
        ImageView selectImage;
    }

    /**
     * Stores the applicant first, then builds the dialog only on first use; later calls reuse it,
     * and its buttons read the stored fields at click time.
     */
    private void showSelectDialog(final String token, final String freeId) {
        // Set on every call, even when the dialog already exists, so a second tap on another row
        // changes what the sure button posts.
        selectToken = token;
        selectFreeId = freeId;
        if (selectDialog == null) {
            selectDialog = new Dialog(context, R.style.DialogCustom);
            View selectView =
                    LayoutInflater.from(context).inflate(R.layout.dialog_select_applicant, null);
            selectDialog.setContentView(selectView);

            // Listeners are attached only when the dialog is created, so they read the select
            // fields and not the parameters, which would keep the first call's values.
            TextView sureText = (TextView) selectView.findViewById(R.id.sureTv);
            TextView cancelText = (TextView) selectView.findViewById(R.id.cancelTv);

            sureText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, a toast is shown instead of the event; the dialog is dismissed in
                    // both cases.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        FreeApplicantListEvent.SelectEvent event = new FreeApplicantListEvent.SelectEvent();
                        event.token = selectToken;
                        // The event carries both values as they were when the dialog was last
                        // opened, not when it was created.
                        event.frId = selectFreeId;
                        EventBus.getDefault().post(event);
                    } else {
                        CommonUtils.showToast(context, "网络连接失败");
                    }

                    selectDialog.dismiss();
                }
            });

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                }
            });

            // A non-Activity context throws ClassCastException here. The dialog spans the full
            // display width and sits at the bottom, with a bottom-to-up animation.
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            Window dialogWindow = selectDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // The display width in pixels is written into the window attributes, so the dialog
            // window is as wide as the screen.
            p.width = d.getWidth();
            dialogWindow.setAttributes(p);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_to_up_style);
        }

        // Avoids calling show() again while the dialog is visible; the null check always passes at
        // this point.
        if (selectDialog != null && !selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

}

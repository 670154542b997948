/*
 * Binds a list of User records to rows of item_applicant_list, filling avatar, rank, name, score,
 * amount, personal and total value and mobile, and highlighting rows whose userType is "1". Each
 * row's select text opens one shared bottom dialog. Its confirm button posts a
 * TaskApplicantListEvent.SelectEvent on the default EventBus with that row's token and the
 * adapter's taId when the network is available, or shows a toast otherwise. Callers set taId and
 * showActions, and feed rows through updateUsers, which appends or replaces and then refreshes the
 * list.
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
import com.beldatec.android.event.TaskApplicantListEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplicantListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<User> users;

    /**
     * Built on the first select click and reused for every later one, so its confirm listener
     * cannot capture a row; it reads pendingToken and taId from the adapter when clicked.
     */
    private Dialog dialog;

    /**
     * When false, every bound row hides its bottom action bar; the field starts as false.
     */
    private boolean showActions;
    /**
     * Read by the confirm listener at click time, so a setTaId call made after the dialog is built
     * still reaches the next posted event.
     */
    private String taId;

    // token of the applicant the select dialog was last opened for
    private String pendingToken;

    /**
     * The context must be an Activity, because showSelectDialog casts it to reach the window
     * manager when the dialog is first built.
     */
    public ApplicantListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        users = new ArrayList<>();
    }

    public void setTaId(String taId) {
        this.taId = taId;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /**
     * With isClear false the new users are appended, so 10 shown plus 5 new gives 15 rows; with
     * isClear true only the new ones remain. newUsers must not be null, since addAll throws on it.
     */
    public void updateUsers(boolean isClear, List<User> newUsers) {
        if (isClear) {
            users.clear();
        }

        users.addAll(newUsers);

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
        // The id is just the position, so it does not stay with a user when the list is cleared or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ApplicantViewHolder holder;
        View view;

        // A fresh row looks up its child views once and stores the holder under tag_first; a
        // recycled row reuses that holder.
        if (convertView == null) {
            holder = new ApplicantViewHolder();
            view = inflater.inflate(R.layout.item_applicant_list, null);

            holder.avatarView = (CircleImageView) view.findViewById(R.id.avatarIv);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rootRlyt);
            holder.stateView = (ImageView) view.findViewById(R.id.stateIv);
            holder.gradeView = (TextView) view.findViewById(R.id.gradeTv);
            holder.nameView = (TextView) view.findViewById(R.id.nameTv);
            holder.integralView = (TextView) view.findViewById(R.id.integralTv);
            holder.moneyView = (TextView) view.findViewById(R.id.moneyTv);
            holder.personalValueView = (TextView) view.findViewById(R.id.personalValueTv);
            holder.totalValueView = (TextView) view.findViewById(R.id.totalValueTv);
            holder.mobileView = (TextView) view.findViewById(R.id.mobileTv);
            holder.selectView = (TextView) view.findViewById(R.id.selectTv);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLlyt);
            holder.isSelectView = (ImageView) view.findViewById(R.id.isSelectIv);

            view.setTag(R.id.tag_first, holder);

        } else {
            view = convertView;
            holder = (ApplicantViewHolder) view.getTag(R.id.tag_first);
        }

        // The listener is set on every bind so the captured position matches the row a recycled
        // view now shows.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog(users.get(position).token, taId);
            }
        });

        // This only hides the bar; when showActions is true the bar keeps whatever visibility the
        // layout or an earlier bind gave this view.
        if (!showActions) {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // load the avatar, showing the default head until it arrives
        com.bumptech.glide.Glide.with(context)
                .load(users.get(position).lPhoto)
                .placeholder(R.mipmap.default_head)
                .into(holder.avatarView);

        holder.gradeView.setText("V." + users.get(position).rank);
        holder.nameView.setText(users.get(position).nickName);
        holder.integralView.setText(users.get(position).score + "积分");

        // amt is a numeric string divided by 100 for display, so "1250" shows as ¥12.5 and "100"
        // as ¥1.0; an empty or null amt clears the text, and a non-numeric one makes parseFloat
        // throw.
        if (!TextUtils.isEmpty(users.get(position).amt)) {
            holder.moneyView.setText("¥" + Float.parseFloat(users.get(position).amt) / 100);
        } else {
            holder.moneyView.setText("");
        }

        holder.personalValueView.setText("个人价值：" + users.get(position).uvalue);
        holder.totalValueView.setText("总价值：" + users.get(position).reputation);

        holder.mobileView.setText(users.get(position).mobile);

        // Both branches set the background and the tick, because a recycled view may still carry
        // the other state.
        if (TextUtils.equals(users.get(position).userType, "1")) {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.is_select_person_bg));
            holder.isSelectView.setVisibility(View.VISIBLE);
        } else {
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.isSelectView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * pendingToken is written before the existing-dialog check, so opening the dialog again from
     * another row confirms that newer row's token.
     */
    private void showSelectDialog(final String token, final String taId) {
        pendingToken = token;
        if (dialog == null) {

            dialog = new Dialog(context, R.style.DialogCustom);

            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_applicant, null);
            dialog.setContentView(contentView);

            TextView sureView = (TextView) contentView.findViewById(R.id.sureTv);
            TextView cancelView = (TextView) contentView.findViewById(R.id.cancelTv);

            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        TaskApplicantListEvent.SelectEvent event = new TaskApplicantListEvent.SelectEvent();
                        event.token = pendingToken;
                        event.taId = ApplicantListAdapter.this.taId;
                        EventBus.getDefault().post(event);

                    } else {
                        CommonUtils.showToast(context, "网络连接失败");
                    }

                    // The dialog closes whether the event was posted or the toast shown.
                    dialog.dismiss();
                }
            });

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // full-width dialog sliding up from the bottom
            WindowManager m = ((Activity) context).getWindowManager();
            Display d = m.getDefaultDisplay();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams mParams = dialogWindow.getAttributes();
            // These window settings run only when the dialog is created; later opens reuse them.
            mParams.width = d.getWidth();
            dialogWindow.setAttributes(mParams);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_to_up_style);
        }

        // A click while the dialog is already showing only updates pendingToken.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Caches one row's child views so rebinding a recycled view needs no further findViewById
     * calls.
     */
    class ApplicantViewHolder {
        CircleImageView avatarView;
        RelativeLayout rootLayout;
        ImageView stateView;
        TextView gradeView;
        TextView nameView;
        TextView integralView;
        TextView moneyView;
        TextView personalValueView;
        TextView totalValueView;
        TextView mobileView;
        TextView selectView;
        LinearLayout bottomLayout;
        ImageView isSelectView;
    }
}

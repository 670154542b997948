/*
 * Shows the home screen's four tiles and opens SendTaskActivity, SendFreeActivity,
 * TaskListActivity or FreeListActivity for the tile tapped. This fragment is the click listener
 * for the tiles and also handles title bar clicks. The left title item asks LocationHelper for a
 * location, but only when location permission is held. A usable result is shown in a toast and
 * stored in AppHelper as the address label plus latitude and longitude.
 */
package com.beldatec.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.TaskListActivity;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, TitleLayout.OnTitleClickListener {
    /**
     * Not assigned anywhere in this class.
     */
    public TitleLayout titleLayout;

    private RelativeLayout sendTaskLayout;
    private RelativeLayout sendFreeLayout;
    private RelativeLayout receiveTaskLayout;
    private RelativeLayout findFreeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tiles are looked up only after the view exists. The layout must contain all four
        // ids, or the setOnClickListener calls below throw a NullPointerException.
        sendTaskLayout = (RelativeLayout) view.findViewById(R.id.sendTaskRlyt);
        sendFreeLayout = (RelativeLayout) view.findViewById(R.id.sendFreeRlyt);
        receiveTaskLayout = (RelativeLayout) view.findViewById(R.id.receiveTaskRlyt);
        findFreeLayout = (RelativeLayout) view.findViewById(R.id.findFreeRlyt);

        sendTaskLayout.setOnClickListener(this);
        sendFreeLayout.setOnClickListener(this);
        receiveTaskLayout.setOnClickListener(this);
        findFreeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Each tile builds an explicit intent from the package
        // name and class name and starts it from the host activity with no extras, so
        // TaskListActivity and FreeListActivity open unfiltered here. Any other id does nothing.
        switch (v.getId()) {
            case R.id.sendTaskRlyt:
                Intent sendTaskIntent = new Intent();
                sendTaskIntent.setClassName(getActivity().getPackageName(), SendTaskActivity.class.getName());
                getActivity().startActivity(sendTaskIntent);
                break;
            case R.id.sendFreeRlyt:
                Intent sendFreeIntent = new Intent();
                sendFreeIntent.setClassName(getActivity().getPackageName(), SendFreeActivity.class.getName());
                getActivity().startActivity(sendFreeIntent);
                break;
            case R.id.receiveTaskRlyt:
                Intent receiveTaskIntent = new Intent();
                receiveTaskIntent.setClassName(getActivity().getPackageName(), TaskListActivity.class.getName());
                getActivity().startActivity(receiveTaskIntent);
                break;
            case R.id.findFreeRlyt:
                Intent findFreeIntent = new Intent();
                findFreeIntent.setClassName(getActivity().getPackageName(), FreeListActivity.class.getName());
                getActivity().startActivity(findFreeIntent);
                break;
        }
    }

    @Override
    public void onTitleItemClick(int id) {
        // Only LEFT_FIRST is handled, and other title items are ignored. The permission check
        // comes first, so requestLocation is only reached with permission held; otherwise a toast
        // asks the user to enable it.
        switch (id) {
            case LEFT_FIRST:
                if (CommonUtils.hasLocationPermission(context)) requestLocation();
                else CommonUtils.showToast(context, "定位失败，请打开定位权限");
                break;
        }
    }

    /**
     * Registers a one-shot callback with the LocationHelper singleton, and the result is handled
     * later in onLocation.
     */
    private void requestLocation() {
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                try {
                    // A null location or an empty address counts as failure, so nothing is stored
                    // and only the failure toast appears. On success the address becomes
                    // AppHelper.appLabel, and latitude and longitude are saved as decimal strings;
                    // for example, 31.2 becomes "31.2".
                    if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
                        CommonUtils.showToast(context, "你的位置是" + location.getAddrStr());
                        AppHelper.appLabel = location.getAddrStr();
                        AppHelper.saveLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    } else CommonUtils.showToast(context, "定位失败");
                } catch (Exception ex) {
                    // Any exception raised inside the callback is printed and swallowed, so it
                    // does not escape into the location helper.
                    ex.printStackTrace();
                }
            }
        });
    }

}

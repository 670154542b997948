/*
 * Shows a list of role dictionary entries and returns the one the user taps to the caller. On
 * creation it reads the current name from the launching intent so the adapter can mark it, shows a
 * loading dialog and posts a request over EventBus; the answer arrives in one of the
 * onEventMainThread handlers on the main thread. If that request fails while the network is up, a
 * second dictionary request is posted and the dialog stays up until that request succeeds or
 * fails. The list kept in dictList is the same one handed to the adapter, so a tapped position
 * indexes the entry shown.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.beldatec.R;
import com.beldatec.android.event.RoleEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.adapter.RoleListAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 角色类型.
 */
public class RoleActivity extends BaseActivity {
   private TitleLayout titleLayout;
   private RecyclerView recyclerView;
   private RoleListAdapter dictAdapter;
   /**
    * Starts empty and is replaced wholesale by each successful response; item clicks index into
    * it, so it must stay the list the adapter was last given.
    */
   private List<Dictionaries> dictList = new ArrayList<>();
   private FragmentManager fragmentManager;
   private LoadingDialogFragment loadingDialog;
   private String dictName;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_role);
      initViews();
      loadData();
   }

   private void initViews() {
      fragmentManager = getSupportFragmentManager();
      loadingDialog = LoadingDialogFragment.newInstance();
      titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
      initRecyclerView();
      titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
         @Override
         public void onTitleItemClick(int i) {
            if (i == LEFT_FIRST) {
               RoleActivity.this.finish();
            }
         }
      });
   }

   private void initRecyclerView() {
      recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
      recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
      recyclerView.setHasFixedSize(true);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(linearLayoutManager);
      dictAdapter = new RoleListAdapter();
      dictAdapter.setOnRoleClickListener(new RoleListAdapter.OnRoleClickListener() {
         @Override
         public void onItemClick(int position) {
            Intent intent = new Intent();
            // The caller reads the pick back from the result intent as the extras dictName and
            // dictCode; the position is valid only because dictList and the adapter hold the same
            // list.
            intent.putExtra("dictName", dictList.get(position).dictName);
            intent.putExtra("dictCode", dictList.get(position).dictCode);
            setResult(RESULT_OK, intent);
            RoleActivity.this.finish();
         }

         @Override
         public boolean onItemLongClick(int position) {
            // Returning false reports the long press as not handled.
            return false;
         }
      });
      recyclerView.setAdapter(dictAdapter);
   }

   private void loadData() {
      dictName = getIntent().getStringExtra("dictName");

      // May be null when the launcher put no dictName extra; it is handed to the adapter as is.
      dictAdapter.setSelectedName(dictName);
      showLoading();
      RoleEvent.GetRoleEvent getRoleEvent = new RoleEvent.GetRoleEvent();
      EventBus.getDefault().post(getRoleEvent);
   }

   private void showLoading() {
      // Any dialog already under this tag is removed in the same transaction before the shared
      // instance is shown, so repeated calls do not leave two loading dialogs.
      Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
      FragmentTransaction ft = fragmentManager.beginTransaction();
      if (prev != null) {
         ft.remove(prev);
      }
      loadingDialog.show(ft, "loadFragment");
   }

   private void dismissLoading() {
      // Any exception from dismiss is caught and printed, so a handler that hides the dialog
      // always goes on to its next step.
      try {
         if (loadingDialog != null) {
            loadingDialog.dismiss();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public void onEventMainThread(RoleEvent.GetRoleSucEvent event) {
      dismissLoading();
      dictList = event.list;
      dictAdapter.setDictionaries(event.list);
   }

   public void onEventMainThread(RoleEvent.GetRoleFailEvent event) {
      // Fallback path: the dialog is left up because the follow-up request's success or failure
      // handler dismisses it; it is hidden here only when offline.
      if (NetworkUtils.isNetworkAvailable(this)) {
         RoleEvent.ReqDictEvent reqDictEvent = new RoleEvent.ReqDictEvent();
         reqDictEvent.pCodes = CommonUtils.getCodeList();
         EventBus.getDefault().post(reqDictEvent);
      } else {
         dismissLoading();
         CommonUtils.showToast(this, "网络连接失败");
      }
   }

   public void onEventMainThread(RoleEvent.ReqDictSucEvent event) {
      dismissLoading();
      dictList = event.list;
      dictAdapter.setDictionaries(event.list);
   }

   public void onEventMainThread(RoleEvent.ReqDictFailEvent event){
      dismissLoading();
      CommonUtils.showToast(this, event.res_msg);
   }
}

/*
 * Job picker that shows job categories as a three-level tree built with AndroidTreeView. Top-level
 * groups hold children, and each child holds leaf nodes that carry a dictionary entry. onCreate
 * shows a loading dialog and posts Job2Event.QueryLocalEvent; success adds the jobs and builds the
 * tree, while failure falls back to ReqDictionariesEvent when online. The public static
 * selectedLeaves list and placeholder views are reachable from other classes. The right title
 * button returns the dictionary of the list's last element under jobChildChild. onDestroy nulls
 * these statics, and tree expansion state is saved under tState.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;
import com.beldatec.R;
import com.beldatec.android.bean.Job;
import com.beldatec.android.event.Job2Event;
import com.beldatec.android.event.ReqDictionariesEvent;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.ui.view.tree.HeaderNodeViewHolder;
import com.beldatec.android.ui.view.tree.IconNodeViewHolder;
import com.beldatec.android.ui.view.tree.ProfileNodeViewHolder;
import com.beldatec.android.ui.view.tree.SocialNodeViewHolder;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 职业
 */
public class Job2Activity extends BaseActivity {

    private TitleLayout titleLayout;

    /**
     * Static and public, so they belong to the class rather than to one screen. onCreate creates a
     * fresh list and onDestroy clears and nulls it; outside that window it is null.
     */
    public static List<SocialNodeViewHolder.SocialNode> selectedLeaves;
    public static TextView placeholderTextView;
    public static ImageView placeholderImageView;
    private List<Job> jobs;
    private RelativeLayout container;
    private com.unnamed.b.atv.view.AndroidTreeView treeView;
    private LoadingDialogFragment loadingFragment;

    private FragmentManager fragmentManager;

    private TreeNode.TreeNodeClickListener treeListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treeview);
        // Both lists must exist before loadData, because its success handlers add to jobs and the
        // confirm button reads selectedLeaves.
        jobs = new ArrayList<>();
        selectedLeaves = new ArrayList<>();
        initViews();
        loadData();
        // Expansion state saved by onSaveInstanceState under tState is reapplied through treeView.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
    }


    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();
        titleLayout = (TitleLayout) findViewById(R.id.jobTitleLayout);
        container = (RelativeLayout) findViewById(R.id.container);
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override public void onTitleItemClick(int index) {
                switch (index) {
                case LEFT_FIRST:
                    finish();
                    break;
                case RIGHT_SECOND:
                    // With no leaf in selectedLeaves, the click returns without setting a result
                    // or finishing.
                    if (selectedLeaves == null || selectedLeaves.size() <= 0) {
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only the last element's dictionary is returned, under the same jobChildChild
                    // key that JobActivity uses.
                    bundle.putSerializable("jobChildChild",
                            selectedLeaves.get(selectedLeaves.size() - 1).dictionary);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
        });

    }

    private void loadData() {
        showLoading();
        Job2Event.QueryLocalEvent event = new Job2Event.QueryLocalEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a new root from jobs. For each group it adds a ProfileNodeViewHolder node, with one
     * HeaderNodeViewHolder node per child. Each child gets one SocialNodeViewHolder leaf per
     * third-level entry. Example: one group with two children, each having three entries, gives 1
     * + 2 + 6 nodes under root.
     */
    private void buildTree() {
        TreeNode root = TreeNode.root();
        TreeNode groupNode;
        TreeNode childNode;
        for (int k = 0; k < jobs.size(); k++) {
            groupNode = new TreeNode(
                    new IconNodeViewHolder.IconNode(R.string.ic_empty, jobs.get(k).dictName)).setViewHolder(
                    new ProfileNodeViewHolder(this));
            for (int i = 0; i < jobs.get(k).childrens.size(); i++) {
                childNode = new TreeNode(
                        new IconNodeViewHolder.IconNode(R.string.ic_empty,
                                jobs.get(k).childrens.get(i).dictName))
                        .setViewHolder(new HeaderNodeViewHolder(this));

                // Leaves are added only when the child's own childrens list is non-null; a null
                // list leaves the child node without leaves.
                if (jobs.get(k).childrens != null
                        && jobs.get(k).childrens.get(i).childrens
                        != null) {
                    for (int j = 0; j < jobs.get(k).childrens.get(i).childrens.size(); j++) {
                        childNode.addChildren(new TreeNode[] {
                                new TreeNode(new SocialNodeViewHolder.SocialNode(
                                        R.string.ic_empty,
                                        jobs.get(k).childrens.get(i).childrens.get(j))).setViewHolder(
                                        new SocialNodeViewHolder(this))
                        });
                    }
                }
                groupNode.addChildren(new TreeNode[] {
                        childNode
                });
            }
            root.addChildren(new TreeNode[] {
                    groupNode
            });
        }

        // The finished tree's view is added to container, so each buildTree call adds another tree
        // view.
        treeView = new com.unnamed.b.atv.view.AndroidTreeView(this, root);
        // Used for any node created without an explicit holder; every node in buildTree sets its
        // own.
        treeView.setDefaultViewHolder(SocialNodeViewHolder.class);
        treeView.setDefaultNodeClickListener(treeListener);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);
        container.addView(treeView.getView());
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once the tree exists, which is after a load succeeds.
        if (treeView != null)
            outState.putString("tState", treeView.getSaveState());
    }

    public void showLoading() {
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (prev != null) {
            transaction.remove(prev);
        }
        loadingFragment.show(transaction, "loadFragment");
    }

    /**
     * Any exception from dismiss is printed and ignored, so a failed dismiss does not end the
     * activity.
     */
    private void hideLoading() {
        try {
            if (loadingFragment != null) {
                loadingFragment.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static fields are cleared so they do not keep this screen's list or views after it is
     * destroyed.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (selectedLeaves != null) {
            selectedLeaves.clear();
            selectedLeaves = null;
        }
        placeholderImageView = null;
        placeholderTextView = null;
    }


    public void onEventMainThread(Job2Event.QueryLocalSucEvent event) {
        hideLoading();
        // Jobs are appended to the existing list, not replaced, before the tree is built from the
        // whole list.
        jobs.addAll(event.jobList);
        buildTree();
    }

    public void onEventMainThread(Job2Event.QueryLocalFailEvent event) {
        // Online, the dialog stays up until a ReqDictionariesEvent result arrives. Offline, it is
        // hidden with a network-failure toast.
        if (NetworkUtils.isConnected(this)) {
            ReqDictionariesEvent reqDictionariesEvent = new ReqDictionariesEvent();
            reqDictionariesEvent.pCodes = CommonUtils.getCodeList();
            EventBus.getDefault().post(reqDictionariesEvent);
        } else {
            hideLoading();
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesSucEvent event) {
        hideLoading();
        jobs.addAll(event.jobList);
        buildTree();
    }

    public void onEventMainThread(ReqDictionariesEvent.ReqDictionariesFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

}

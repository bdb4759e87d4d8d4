/*
 * Shows a vertical list of template rows and a horizontal strip of shortcut tabs, and turns taps
 * on either into search, editing, downloading or host callbacks. loadTemplateGroups fetches the
 * config groups, then the collected and custom groups, merges them and hands them to
 * TemplateGroupAdapter on the main thread. Each row's inner TemplateCategoryAdapter reports back
 * through the listener methods. A tap opens the editor at once or downloads, unzips and then opens
 * it. Collect changes patch row 0 and the matching cells. Finished video previews start a walk
 * over the shared PreviewVideoTracker indices to choose the next preview.
 */
package prilaren.com.pack.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.SearchActivity;
import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.kinds.TemplateKindsActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.template.TemplateCategoryAdapter;
import prilaren.com.pack.adapter.template.TemplateGroupAdapter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.EditRequestDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.SubmitSuccessDialog;
import prilaren.com.pack.event.TemplateChangeEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.view.RepeatToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements TemplateCategoryListener so that each row's inner adapter sends its item clicks,
 * collect toggles, deletes, edits and preview completions back here.
 */
public class MockupFragment extends BaseMainFragment implements TemplateCategoryAdapter.TemplateCategoryListener {
    @BindView(R.id.rvTemplateGroup)
    RecyclerView rvTemplateGroup;
    @BindView(R.id.repeatToast)
    RepeatToast repeatToast;
    @BindView(R.id.ll_search_word)
    LinearLayout llSearchWord;

    /**
     * The inner row adapter last passed to onCollectChanged or onItemClick. It stays null until
     * one of them runs, and the collect-update paths and templateChangeEvent do nothing while it
     * is null.
     */
    private TemplateCategoryAdapter categoryAdapter;
    private TemplateGroupAdapter groupAdapter;

    /**
     * Created on the first call to showFeedbackDialog while attached, then reused for later calls.
     */
    private EditRequestDialog requestDialog;
    /**
     * Inflated in onCreateView before initView passes it to the group adapter, so inflateFooter
     * must run before initView.
     */
    private View footView;

    private SubmitSuccessDialog successDialog;
    /**
     * Host callbacks set through the public setters. Each may be null and is checked at the moment
     * of use.
     */
    private MockupActionListener actionListener;
    private ItemActionListener<Logo> logoCallback;
    private Runnable cutoutClickAction;
    private Runnable logoClickAction;
    /**
     * Counts the calls in one playNextPreview chain so the recursion stops. onPreviewFinished
     * resets it to 0 before each new chain.
     */
    private int retryCount = 0;
    /**
     * Holds the dialog of the most recent download, so onDestroy can dismiss it if it is still
     * showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Adds one TextView per entry in icons, then a trailing "all" image. The three arrays are
     * parallel by index and icons sets the loop length, so a new tab must go at the same position
     * in all three. Index 0 and the trailing image open search with no keyword. Index 1 and the
     * default branch search for the label shown. Indexes 3 and 4 run the host's logo and cutout
     * actions.
     */
    private void addSearchTabs() {
        int[] icons = new int[]{
                R.drawable.home_tab_btn_search,
                R.drawable.home_tab_btn_featured,
                R.drawable.home_tab_btn_tshirt,
                R.drawable.home_tab_btn_logos,
                R.drawable.home_tab_btn_cutouts,
                R.drawable.home_tab_btn_hoodie,
                R.drawable.home_tab_btn_mug,
                R.drawable.home_tab_btn_card,
                R.drawable.home_tab_btn_frame,
                R.drawable.home_tab_btn_bottle,
                R.drawable.home_tab_btn_billboard,
                R.drawable.home_tab_btn_box,
                R.drawable.home_tab_btn_screen,
                R.drawable.home_tab_btn_book,
        };
        String[] en_names = new String[]{
                "Search", "Featured", "Tshirt", "Logo", "Cutout",
                "Hoodie", "Mug", "Card", "Frame", "Bottle", "Billboard",
                "Box", "Screen", "Book",
        };
        String[] zh_names = new String[]{
                "搜索", "推荐", "T恤", "图标", "抠图",
                "卫衣", "马克杯", "卡片", "相框", "瓶子", "广告牌",
                "盒子", "屏幕", "书本",
        };
        for (int i = 0; i < icons.length; i++) {
            TextView view = new TextView(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(50)));
            // Language types 1 and 2 pick the Chinese label. The same word later becomes the
            // search keyword, so the keyword follows the display language.
            String word = (ShareUtils.getLanguageType() == 1 || ShareUtils.getLanguageType() == 2) ? zh_names[i] : en_names[i];
            view.setText(word);
            view.setTextSize(13);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), icons[i], null);
            if (drawable != null) {
                // setCompoundDrawables draws a drawable only inside its bounds, so they are set to
                // the drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            view.setCompoundDrawables(null, drawable, null, null);
            // Indexes 2 and 5 and above have no branch of their own and fall to the default search
            // branch.
            if (i == 0) {
                view.setOnClickListener(v -> {
                    EventTracker.trackEvent("新首页_Mockup_搜索");
                    openSearch(null);
                });
            } else if (i == 1) {
                view.setOnClickListener(v -> {
                    EventTracker.trackEvent("新首页_Mockup_精选");
                    openSearch(word);
                });
            } else if (i == 3) {
                view.setOnClickListener(v -> {
                    EventTracker.trackEvent("新首页_Mockup_Logo");
                    if (logoClickAction != null) {
                        logoClickAction.run();
                    }
                });
            } else if (i == 4) {
                view.setOnClickListener(v -> {
                    EventTracker.trackEvent("新首页_Mockup_抠图");
                    if (cutoutClickAction != null) {
                        cutoutClickAction.run();
                    }
                });
            } else {
                // The Chinese label is captured per iteration, so the analytics event name stays
                // the same whatever language is shown.
                String zhName = zh_names[i];
                view.setOnClickListener(v -> {
                    EventTracker.trackEvent("新首页_Mockup_" + zhName);
                    openSearch(word);
                });
            }
            llSearchWord.addView(view);
        }


        // The trailing "more" button is 50dp square with a 17dp right margin, and it opens search
        // the same way as tab 0.
        ImageView view = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(50), ScreenUtils.dpToPx(50));
        params.rightMargin = ScreenUtils.dpToPx(17);
        view.setLayoutParams(params);
        view.setImageResource(R.drawable.home_tab_btn_all);
        view.setOnClickListener(v -> {
            EventTracker.trackEvent("新首页_Mockup_更多");
            openSearch(null);
        });
        llSearchWord.addView(view);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Passes this fragment as the TemplateCategoryListener for every row. The footer and logo
        // callback are handed over here only once per view.
        groupAdapter = new TemplateGroupAdapter(getContext(), MockupFragment.class.getSimpleName(), this);
        groupAdapter.setGroupClickListener(this::openAllTemplates);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTemplateGroup.setAdapter(groupAdapter);
        rvTemplateGroup.setLayoutManager(layoutManager);
        groupAdapter.setFooterView(footView);
        groupAdapter.setLogoCallback(logoCallback);

        // Loading runs asynchronously, so the adapter's groups arrive after listeners and tabs are
        // set up.
        loadTemplateGroups();
        bindListeners();

        addSearchTabs();
    }

    /**
     * Returns a fragment with an empty arguments bundle. All configuration arrives later through
     * the setters.
     */
    public static MockupFragment newInstance() {
        Bundle args = new Bundle();
        MockupFragment fragment = new MockupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebinds the rows on screen with payloads that depend on visibility. Example: first visible
     * 2, first fully visible 3, last fully visible 5, last visible 6. Row 2 is notified with
     * payload true, rows 3 to 5 with "NOTIFY_PAYLOAD", and row 6 with true. The two payloads
     * differ, so the adapter's partial bind can tell fully visible rows from partly visible ones.
     * Before that, the current preview video is released if its row has left the fully visible
     * range.
     */
    private void refreshVisibleItems() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvTemplateGroup.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        int fullFirstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int fullLastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        if ((fullFirstPosition > PreviewVideoTracker.homePlayingGroupIndex
                || PreviewVideoTracker.homePlayingGroupIndex > fullLastPosition)) {
            if (PreviewVideoTracker.getInstance().lastVideoView != null) {
                PreviewVideoTracker.getInstance().lastVideoView.release();
            }
        }

        // 首先刷新第一个恰好完全可见的之前的列
        if (fullFirstPosition > firstPosition) {
            groupAdapter.notifyItemRangeChanged(firstPosition, fullFirstPosition - firstPosition, true);
        }
        groupAdapter.notifyItemRangeChanged(fullFirstPosition, fullLastPosition - fullFirstPosition + 1, "NOTIFY_PAYLOAD");
        if (fullLastPosition < lastPosition) {
            groupAdapter.notifyItemRangeChanged(fullLastPosition + 1, lastPosition - fullLastPosition, true);
        }
    }

    /**
     * Starts TemplateKindsActivity with the group's getLcName() value as the "category" extra,
     * after recording an event built from the group name.
     */
    private void openAllTemplates(TemplateGroup templateGroup) {
        EventTracker.trackEvent("首页_" + templateGroup.name + "_全部");
        Intent intent = new Intent(getActivity(), TemplateKindsActivity.class);
        intent.putExtra("category", templateGroup.getLcName());
        startActivity(intent);
    }

    /**
     * Shows the feedback dialog. On submit it checks that the fragment is attached and the network
     * is up, records the text inside an analytics event name, and shows a success dialog that
     * closes itself.
     */
    private void showFeedbackDialog() {
        EventTracker.trackCategoryEvent("模板", "首页反馈_点击");
        if (requestDialog == null && getContext() != null) {
            requestDialog = new EditRequestDialog(getContext());
            requestDialog.listener = new EditRequestDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String feedback) {
                    if (getContext() == null) {
                        return;
                    }
                    if (!NetworkState.instance.isNetworkConnected()) {
                        ToastUtil.showRes(R.string.Network_connection_failed);
                        return;
                    }
                    EventTracker.trackCategoryEvent("模板", "首页反馈_内容_" + feedback);
                    if (successDialog == null) {
                        successDialog = new SubmitSuccessDialog(getContext());
                    }
                    successDialog.show();
                    // Closes the success dialog after 1500 ms, unless the fragment has been
                    // detached by then.
                    ThreadUtil.runOnMainThreadDelayed(() -> {
                        if (isDetached()) {
                            return;
                        }
                        if (successDialog.isShowing()) {
                            successDialog.dismiss();
                        }
                    }, 1500);
                }

                @Override
                public void close() {
                    EventTracker.trackCategoryEvent("模板", "首页反馈_取消");
                }
            };
        }
        requestDialog.show();
    }

    /**
     * 播放首页左右可见对应的动画
     */
    private void playNextPreview(String category, String subKey, boolean reset) {
        // The counter goes up before the check, so a chain makes at most 30 real attempts and the
        // 31st call returns.
        retryCount++;
        // 不想死循环
        if (retryCount > 30) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvTemplateGroup.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int fullFirstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int fullLastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // With no fully visible row, both bounds become 0, so only row 0 takes part in the walk.
        if (fullFirstPosition == RecyclerView.NO_POSITION) {
            fullFirstPosition = 0;
            fullLastPosition = 0;
        }

        // homePlayingGroupIndex is used as an adapter position in rvTemplateGroup.
        // homePlayingTemplateIndex is used as a position inside that row's own rvTemplate.
        View vTemplateGroup = layoutManager.findViewByPosition(PreviewVideoTracker.homePlayingGroupIndex);
        if (vTemplateGroup == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rvTemplateGroup.findContainingViewHolder(vTemplateGroup);
        if (!(holder instanceof TemplateGroupAdapter.ViewHolder)) {
            return;
        }
        TemplateGroupAdapter.ViewHolder groupViewHolder = (TemplateGroupAdapter.ViewHolder) holder;
        // The row holds nothing animated, so the walk moves to the next fully visible row, or
        // wraps to the first after the last one.
        if (!groupViewHolder.hasAnimation()) {
            PreviewVideoTracker.homePlayingGroupIndex++;
            if (PreviewVideoTracker.homePlayingGroupIndex > fullLastPosition) {
                PreviewVideoTracker.homePlayingGroupIndex = fullFirstPosition;
            }
            playNextPreview(category, subKey, false);
        } else {
            if (groupViewHolder.rvTemplate == null || !(groupViewHolder.rvTemplate.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager categoryLayoutManger = (LinearLayoutManager) groupViewHolder.rvTemplate.getLayoutManager();
            // The last fully visible item of this row sets where the walk inside the row ends.
            int fullLastPosition3 = categoryLayoutManger.findLastCompletelyVisibleItemPosition();
            // On the first call of a chain, if the previous preview was the row's last fully
            // visible item, move to the next row. Setting homePlayingTemplateIndex to rowStartIndex
            // makes that row start from its first fully visible item.
            if (reset && PreviewVideoTracker.homePlayingTemplateIndex == fullLastPosition3) {
                // When the last fully visible row is reached, the walk wraps back to the first
                // fully visible row.
                if (PreviewVideoTracker.homePlayingGroupIndex == fullLastPosition) {
                    PreviewVideoTracker.homePlayingGroupIndex = fullFirstPosition;
                } else {
                    PreviewVideoTracker.homePlayingGroupIndex++;
                }
                PreviewVideoTracker.homePlayingTemplateIndex = PreviewVideoTracker.rowStartIndex;
                playNextPreview(category, subKey, false);
            } else {
                // When homePlayingTemplateIndex equals rowStartIndex, it means "start of row" and is
                // replaced by the first fully visible item. Otherwise it advances by one.
                if (PreviewVideoTracker.homePlayingTemplateIndex == PreviewVideoTracker.rowStartIndex) {
                    PreviewVideoTracker.homePlayingTemplateIndex = categoryLayoutManger.findFirstCompletelyVisibleItemPosition();
                } else {
                    PreviewVideoTracker.homePlayingTemplateIndex++;
                }

                View vTemplate = categoryLayoutManger.findViewByPosition(PreviewVideoTracker.homePlayingTemplateIndex);
                if (vTemplate == null) {
                    return;
                }
                RecyclerView.ViewHolder vvpTemplate = groupViewHolder.rvTemplate.findContainingViewHolder(vTemplate);
                if (!(vvpTemplate instanceof TemplateCategoryAdapter.ViewHolder)) {
                    return;
                }
                TemplateCategoryAdapter.ViewHolder videoHolder = (TemplateCategoryAdapter.ViewHolder) vvpTemplate;
                // An animated item with a video view becomes lastVideoView, so onStop and
                // refreshVisibleItems release the one currently playing. The chain ends here, and
                // a new one starts from onPreviewFinished.
                if (videoHolder.project != null && videoHolder.project.isAnimated) {
                    if (videoHolder.vvPreview != null) {
                        PreviewVideoTracker.getInstance().lastVideoView = videoHolder.vvPreview;
                        videoHolder.vvPreview.setPreviewProject(videoHolder.project, category, subKey);
                    }
                } else {
                    // After the row's last fully visible item, the index goes back to
                    // rowStartIndex. The next call has reset false and stays in this row,
                    // restarting at its first fully visible item.
                    if (PreviewVideoTracker.homePlayingTemplateIndex == fullLastPosition3) {
                        PreviewVideoTracker.homePlayingTemplateIndex = PreviewVideoTracker.rowStartIndex;
                    }
                    playNextPreview(category, subKey, false);
                }
            }
        }
    }

    /**
     * For a CustomTemplateProject it edits the wrapped customTemplateEditProject, and does nothing
     * if that is missing. DataManager creates a new Project from the chosen template. EditActivity
     * then gets the new project's id, plus the category and name of the outer template.
     */
    private void openEditor(TemplateProject templateProject) {
        if (templateProject == null) {
            return;
        }
        if (templateProject instanceof CustomTemplateProject) {
            CustomTemplateProject customTemplateProject = (CustomTemplateProject) templateProject;
            if (customTemplateProject.customTemplateEditProject == null) {
                return;
            }
        }
        // 创建项目
        TemplateProject toEditTemplateProject = templateProject;
        if (templateProject instanceof CustomTemplateProject) {
            toEditTemplateProject = ((CustomTemplateProject) templateProject).customTemplateEditProject;
        }
        Project project = DataManager.getInstance().createProject(toEditTemplateProject);
        Intent intent = new Intent(getContext(), EditActivity.class);
        intent.putExtra("editFromType", 0);
        intent.putExtra("templateCategoryName", templateProject.categoryName);
        intent.putExtra("templateName", templateProject.name);
        intent.putExtra("projectId", project.id);
        startActivity(intent);
    }

    /**
     * A keyword is attached only if it is non-empty, so null and "" both open a plain search.
     * Nothing happens while the fragment has no activity.
     */
    private void openSearch(String keyword) {
        if (getActivity() == null) {
            return;
        }
        EventTracker.trackEvent("首页_搜索");
        Intent intent = new Intent(getContext(), SearchActivity.class);
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("word", keyword);
        }
        getActivity().startActivity(intent);
    }

    /**
     * 更新收藏分类
     */
    private void updateCollectGroup(TemplateProject templateProject) {
        boolean isAdd = templateProject.isCollect;
        if (categoryAdapter == null) {
            return;
        }
        DataManager.getInstance().loadCollectedTemplates(list -> ThreadUtil.runOnMainThread(() -> {
            int size = list.size();
            if (size == 1) {
                if (isAdd) {
                    groupAdapter.getGroups().add(0, TemplateGroup.createCollectTemplate(list));
                    groupAdapter.notifyItemInserted(0);
                    rvTemplateGroup.smoothScrollBy(0, -ScreenUtils.dpToPx(100));
                } else {
                    groupAdapter.getGroups().set(0, TemplateGroup.createCollectTemplate(list));
                    groupAdapter.notifyItemChanged(0);
                }
            } else if (size == 0) {
                TemplateGroup templateGroup = groupAdapter.getGroups().get(0);
                if (templateGroup.name.equals(TemplateGroup.getCollectTemplateGroupName())) {
                    groupAdapter.getGroups().remove(0);
                    groupAdapter.notifyItemRemoved(0);
                } else {
                    groupAdapter.getGroups().set(0, TemplateGroup.createCollectTemplate(list));
                    groupAdapter.notifyItemChanged(0);
                }
            } else {
                groupAdapter.getGroups().set(0, TemplateGroup.createCollectTemplate(list));
                groupAdapter.notifyItemChanged(0);
            }
        }));

        // Takes a Pair of (row index, item index). Only rows that are currently laid out have a
        // holder, so rows off screen are skipped and pick up the change when they next bind.
        ResultCallback<Pair> groupCall = pair -> {
            RecyclerView.ViewHolder holder = rvTemplateGroup.findViewHolderForLayoutPosition((Integer) pair.first);
            if (holder instanceof TemplateGroupAdapter.ViewHolder) {
                TemplateGroupAdapter.ViewHolder vh = (TemplateGroupAdapter.ViewHolder) holder;
                if (vh.categoryAdapter != null) {
                    vh.categoryAdapter.notifyItemChanged((Integer) pair.second);
                }
            }
        };

        // Every row named as the featured group is scanned. The break ends only the inner loop, so
        // each matching row refreshes its first match.
        for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
            TemplateGroup tg = groupAdapter.getGroups().get(i);
            if (tg.name.equals(TemplateGroup.getFeaturedTemplateGroupName())) {
                for (int j = 0; j < tg.templates.size(); j++) {
                    if (tg.templates.get(j).equals(templateProject)) {
                        groupCall.onResult(Pair.create(i, j));
                        break;
                    }
                }
            }
        }

        // 其它分类更新收藏
        if (TemplateGroup.getCollectTemplateGroupName().equals(categoryAdapter.subKey)
                || TemplateGroup.getFeaturedTemplateGroupName().equals(categoryAdapter.subKey)) {
            for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
                TemplateGroup tg = groupAdapter.getGroups().get(i);
                if (tg.name.equals(templateProject.categoryName)) {
                    for (int j = 0; j < tg.templates.size(); j++) {
                        if (tg.templates.get(j).equals(templateProject)) {
                            groupCall.onResult(Pair.create(i, j));
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * 取消收藏后更新收藏分类的逻辑
     */
    private void updateCollectGroupOnUnlike(TemplateProject templateProject) {
        if (categoryAdapter == null) {
            return;
        } else {
            if (templateProject.isCollect) {
                if (TemplateGroup.getCollectTemplateGroupName().equals(categoryAdapter.subKey)) {
                    loadTemplateGroups();
                } else {
                    groupAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Shows a new progress dialog and starts the download. isCancelled is a one-element array so
     * the lambdas can change it. Cancelling marks the template FAIL and sets the flag, and every
     * later callback checks the flag. A SUCCESS callback unzips on the main thread and opens the
     * editor. FAIL shows a network toast unless cancelled. Any other state updates the progress.
     */
    private void downloadAndOpen(TemplateProject templateProject) {
        if (isActivityUnavailable()) {
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        final boolean[] isCancelled = {false};
        progressDialog.setCancelListener(() -> {
            EventTracker.trackCategoryEvent("模板", categoryAdapter.subKey + "_" + templateProject.name + "_点击_下载_取消");
            templateProject.downloadState = DownloadState.FAIL;
            isCancelled[0] = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        // Keeps this download's own dialog, so a later call that replaces progressDialog cannot
        // make these callbacks dismiss or update the wrong dialog.
        final ProgressDialog curProgressDialog = progressDialog;
        DownloadHelper.getInstance().download(templateProject.name, templateProject.getFileUrl(), templateProject.getFileZipPath(), (name, currentLength, fileLength, downloadState) -> {
            // 已经取消下载
            if (isCancelled[0] == true) {
                templateProject.downloadState = DownloadState.FAIL;
                return;
            }
            if (downloadState == DownloadState.SUCCESS) {
                ThreadUtil.runOnMainThread(() -> {
                    // A failed unzip is treated like a network failure: the state becomes FAIL and
                    // the same toast is shown.
                    if (templateProject.unZipFile()) {
                        EventTracker.trackCategoryEvent("模板", categoryAdapter.subKey + "_" + templateProject.name + "_点击_下载_成功");
                        templateProject.downloadState = DownloadState.SUCCESS;
                        if (!isCancelled[0] && !isActivityUnavailable()) {
                            openEditor(templateProject);
                        }
                    } else {
                        EventTracker.trackCategoryEvent("模板", categoryAdapter.subKey + "_" + templateProject.name + "_点击_下载_网络错误");
                        templateProject.downloadState = DownloadState.FAIL;
                        if (!isCancelled[0]) {
                            ToastUtil.showRes(R.string.Network_connection_failed);
                        }
                    }
                    if (curProgressDialog != null && curProgressDialog.isShowing()) {
                        curProgressDialog.dismiss();
                    }
                });
            } else if (downloadState == DownloadState.FAIL) {
                ThreadUtil.runOnMainThread(() -> {
                    EventTracker.trackCategoryEvent("模板", categoryAdapter.subKey + "_" + templateProject.name + "_点击_下载_网络错误");
                    templateProject.downloadState = DownloadState.FAIL;
                    if (!isCancelled[0]) {
                        ToastUtil.showRes(R.string.Network_connection_failed);
                    }
                    //如果进度对话框仍旧显示，则隐藏
                    if (curProgressDialog != null && curProgressDialog.isShowing()) {
                        curProgressDialog.dismiss();
                    }
                });
            } else {
                ThreadUtil.runOnMainThread(() -> {
                    // The float cast avoids integer division. Example: 2,500,000 of 10,000,000
                    // bytes gives 0.25 × 100 = 25. With fileLength 0, the float division gives NaN
                    // or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    int progressInt = (int) ((float) currentLength / fileLength * 100);
                    curProgressDialog.setProgress(progressInt);
                });
            }
        });
        // Marks the template as in progress once the download has started. onItemClick acts only
        // on SUCCESS or FAIL, so a template still in ING after updateDownloadState ignores taps.
        templateProject.downloadState = DownloadState.ING;
    }

    /**
     * The footer is inflated without being attached to the container, so the group adapter can add
     * it as a list footer. Its request button opens the feedback dialog.
     */
    private void inflateFooter(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        footView = inflater.inflate(R.layout.footview_template_list, container, false);
        View request = footView.findViewById(R.id.tvRequest);
        request.setOnClickListener(v -> {
            showFeedbackDialog();
        });
    }

    /**
     * Rebinds the visible rows each time scrolling stops. The action listener forwards banner, add
     * and logo taps to the host's cutout action or logo callback, and each records its own
     * analytics event.
     */
    private void bindListeners() {
        rvTemplateGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshVisibleItems();
                }
            }
        });
        groupAdapter.setActionListener(new TemplateGroupAdapter.ActionListener() {
            @Override
            public void onLogoClick(Logo logo) {
                if (logoCallback != null) {
                    logoCallback.onItemClick(logo);
                }
                EventTracker.trackEvent("首页抠图测试_B版_点模板");
            }

            @Override
            public void onBannerClick() {
                if (cutoutClickAction != null) {
                    cutoutClickAction.run();
                }
                EventTracker.trackEvent("首页抠图测试_A版_点击");
            }

            @Override
            public void onAddClick() {
                if (cutoutClickAction != null) {
                    cutoutClickAction.run();
                }
                EventTracker.trackEvent("首页抠图测试_B版_点展开");
            }
        });
    }

    /**
     * 当一个视频播放完后播放下一个视频 一个recycleVIew中的videoView播放完毕后，
     * 激活下一视频RecycleView视频播放，循环 所有子RecycleView最后一个视频播放完后，开始激活父RecycleView的下一个RecycleView的视频播放，
     * 循环其子RecycleView的所有视频 播放完了，就循环父RecycleView
     */
    @Override
    public void onPreviewFinished(String category, String subKey) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvTemplateGroup.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        int fullFirstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int fullLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (fullFirstPosition == RecyclerView.NO_POSITION) {
            fullFirstPosition = 0;
            fullLastPosition = 0;
        }
        boolean hasAnimation = false;
        for (int i = fullFirstPosition; i <= fullLastPosition; i++) {
            View vTemplateGroup = linearLayoutManager.findViewByPosition(i);
            if (vTemplateGroup != null) {
                RecyclerView.ViewHolder holder = rvTemplateGroup.findContainingViewHolder(vTemplateGroup);
                if (!(holder instanceof TemplateGroupAdapter.ViewHolder)) {
                    continue;
                }
                TemplateGroupAdapter.ViewHolder viewHolder = (TemplateGroupAdapter.ViewHolder) holder;
                if (viewHolder.hasAnimation()) {
                    hasAnimation = true;
                    break;
                }
            }
        }

        if (hasAnimation) {
            retryCount = 0;
            playNextPreview(category, subKey, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void templateChangeEvent(TemplateChangeEvent event) {
        if (event.type == 3) {
            loadTemplateGroups();
        } else {
            if (categoryAdapter != null) {
                int position = categoryAdapter.indexOfProject(event.templateProject);
                if (position != -1) {
                    categoryAdapter.notifyItemChanged(position);
                }
                if (event.type == 1) {
                    updateCollectGroup(event.templateProject);
                } else if (event.type == 2) {
                    updateCollectGroupOnUnlike(event.templateProject);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The footer must exist before initView runs in onViewCreated. Registration is guarded
        // because the view can be recreated for the same instance, while unregistering happens
        // only in onDestroy.
        View rootView = inflater.inflate(R.layout.fragment_mockup, container, false);
        inflateFooter(inflater, container);
        ButterKnife.bind(this, rootView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife has bound the views in onCreateView, so the RecyclerView and tab
        // strip are not null here.
        initView();
    }

    @Override
    public void onDestroy() {
        // Closes a download dialog that is still open and stops event delivery before the fragment
        // is destroyed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (successDialog != null) {
            successDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible rows on return, which also releases the preview if its row is no
        // longer fully visible.
        refreshVisibleItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        // lastVideoView lives in the shared tracker singleton. Releasing and clearing it here
        // stops playback while the fragment is hidden.
        if (PreviewVideoTracker.getInstance().lastVideoView != null) {
            PreviewVideoTracker.getInstance().lastVideoView.release();
            PreviewVideoTracker.getInstance().lastVideoView = null;
        }
        Log.d("MockupFragment", "onStop: ");
    }

    @OnClick(R.id.ll_custom)
    void clickCustom() {
        EventTracker.trackEvent("新首页_Mockup_自定义");
        if (actionListener != null) {
            actionListener.onCustomClick();
        }
    }

    @OnClick(R.id.ic_help)
    void clickHelp() {
        if (actionListener != null) {
            actionListener.onHelpClick();
        }
    }

    @Override
    public void onCollectChanged(TemplateCategoryAdapter categoryAdapter, TemplateProject templateProject) {
        this.categoryAdapter = categoryAdapter;
        if (templateProject.isCollect) {
            EventTracker.trackCategoryEvent("模板", templateProject.categoryName + "_" + templateProject.name + "_外面_收藏");
            DataManager.getInstance().collectTemplate(templateProject);
        } else {
            EventTracker.trackCategoryEvent("模板", templateProject.categoryName + "_" + templateProject.name + "_外面_取消收藏");
            DataManager.getInstance().uncollectTemplate(templateProject);
        }
        updateCollectGroup(templateProject);
    }

    @Override
    public void onItemClick(TemplateCategoryAdapter categoryAdapter, TemplateProject templateProject) {
        //更新项目的下载状态
        templateProject.updateDownloadState();
        this.categoryAdapter = categoryAdapter;
        if (templateProject.isAnimated) {
            EventTracker.trackEvent("视频模板_总点击");
        }
        if (templateProject.downloadState == DownloadState.SUCCESS) {
            openEditor(templateProject);
        } else if (templateProject.downloadState == DownloadState.FAIL) {
            EventTracker.trackCategoryEvent("模板", categoryAdapter.subKey + "_" + templateProject.name + "_点击_下载");
            downloadAndOpen(templateProject);
        }
    }

    @Override
    public void onItemLongClick(TemplateProject templateProject) {

    }

    @Override
    public void onDelete(TemplateProject templateProject) {
        // Only custom templates can be deleted. Confirming deletes the project, but only for a
        // CustomTemplateProject, and then always reloads the groups.
        if (isActivityUnavailable() || !templateProject.isCustom) {
            return;
        }
        EventTracker.trackEvent("自定义_删除模板_确认弹窗");
        AskDialog askDialog = new AskDialog(getContext());
        askDialog.setTips(getString(R.string.sure_to_delete_this_template));
        askDialog.setSureText(getString(R.string.Delete));
        askDialog.setCancelText(getString(R.string.cancel));
        askDialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onCancel() {
                EventTracker.trackEvent("自定义_删除模板_取消");
                askDialog.dismiss();
            }
            @Override
            public void onConfirm() {
                EventTracker.trackEvent("自定义_删除模板_确定");
                if (templateProject instanceof CustomTemplateProject) {
                    ((CustomTemplateProject) templateProject).deleteProject();
                }
                loadTemplateGroups();
                askDialog.dismiss();
            }
        });
        askDialog.show();
    }

    @Override
    public void onEdit(TemplateProject templateProject) {
        if (templateProject == null) {
            return;
        }
        if (templateProject.isCustom) {
            EventTracker.trackEvent("新自定义_二次编辑");
            Intent intent = new Intent(getContext(), MockupCustomActivity.class);
            intent.putExtra("templateProjectId", templateProject.templateId);
            startActivity(intent);
        }
    }

    /**
     * Rebinds every row without reloading data.
     */
    public void refreshAdapter() {
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the featured templates first, then the template group config, and only then
     * reloads the list on the main thread, unless the activity has become unavailable.
     */
    public void reloadTemplates() {
        ConfigManager.getInstance().refreshFeaturedTemplates(() -> {
            ConfigManager.getInstance().refreshTemplateGroups(configData -> ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }
                loadTemplateGroups();
            }));
        });
    }

    /**
     * Works as a countdown of 2 held in an array so the lambdas can change it. The collected and
     * custom loads each count down, and only the call that reaches 0 merges the results. Example:
     * custom returns first and the count goes to 1, so it returns. Collected then returns, the
     * count reaches 0, and the merge runs. Both loads start only after the config groups arrive,
     * so groups is already filled when the merge runs.
     */
    public void loadTemplateGroups() {
        int[] loadingCount = new int[1];
        loadingCount[0] += 2;
        TemplateGroup[] shownGroups = new TemplateGroup[2];
        ArrayList<TemplateGroup> groups = new ArrayList<>();
        Runnable loadTask = () -> {
            loadingCount[0]--;
            if (loadingCount[0] != 0) {
                return;
            }
            ThreadUtil.runInBackground(() -> {
                if (isActivityUnavailable()) {
                    return;
                }
                List<TemplateGroup> templateGroups = new ArrayList<>();
                // Merge order puts collected at index 0 and custom at index 1, followed by the
                // config groups. Row 0 therefore holds the collected group that updateCollectGroup
                // edits.
                for (TemplateGroup shownGroup : shownGroups) {
                    if (shownGroup != null) {
                        templateGroups.add(shownGroup);
                    }
                }
                templateGroups.addAll(groups);
                ThreadUtil.runOnMainThread(() -> {
                    groupAdapter.setGroups(templateGroups);
                    groupAdapter.setSelectedIndex(3);
                    rvTemplateGroup.postDelayed(this::refreshVisibleItems, 500);
                });
            });
        };
        ConfigManager.getInstance().loadTemplateGroups(tempGroups -> {
            groups.addAll(tempGroups);
            DataManager.getInstance().loadCollectedTemplates(collectList -> {
                shownGroups[0] = TemplateGroup.createCollectTemplate(collectList);
                loadTask.run();
            });
            DataManager.getInstance().loadCustomTemplates(customList -> {
                shownGroups[1] = TemplateGroup.createCustomTemplate(customList);
                loadTask.run();
            });
        });
    }

    /**
     * The group adapter gets this callback only in initView, so it must be set before the view is
     * created. The logo-click path in bindListeners reads the field at tap time, so a later value
     * still reaches that path.
     */
    public void setLogoCallback(ItemActionListener<Logo> logoCallback) {
        this.logoCallback = logoCallback;
    }

    public void setActionListener(MockupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Both actions are read when a tab or banner is tapped, so they can be set or replaced at any
     * time.
     */
    public void setCutoutAction(Runnable action) {
        this.cutoutClickAction = action;
    }

    public void setLogoAction(Runnable action) {
        this.logoClickAction = action;
    }

    /**
     * Implemented by the host to handle the custom-template and help buttons that clickCustom and
     * clickHelp forward.
     */
    public interface MockupActionListener {
        void onCustomClick();

        void onHelpClick();
    }

}

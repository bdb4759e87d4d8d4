/*
 * Implements the template search screen: a text field, suggestion tags, a two-column result grid,
 * an empty view and a feedback footer. A query from the keyboard, a tapped tag or a "word" intent
 * extra goes through searchKeyword/searchTemplates, which filters the loaded template groups and
 * hands the list to showSearchResults. setViewState switches which of the three panels is visible.
 * Tapping a result opens the editor when its files are ready, or starts a download with a progress
 * dialog first. pendingAdapter links the last tapped adapter to incoming TemplateChangeEvents so
 * that row can be redrawn.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.adapter.template.TemplateProjectAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.EditRequestDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.SubmitSuccessDialog;
import prilaren.com.pack.event.TemplateChangeEvent;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.view.FlowLayout;
import prilaren.com.pack.view.RepeatToast;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements TemplateProjectAdapter.OnTemplateActionListener {

    @BindView(R.id.edSearch)
    EditText edSearch;
    @BindView(R.id.flowLayout)
    FlowLayout flowLayout;
    @BindView(R.id.suggestionsView)
    ViewGroup suggestionsView;
    @BindView(R.id.rvTemplateGroup)
    WrapRecyclerView rvTemplateGroup;
    @BindView(R.id.emptyView)
    ViewGroup emptyView;
    @BindView(R.id.ivClear)
    ImageView ivClear;
    @BindView(R.id.repeatToast)
    RepeatToast repeatToast;

    /**
     * Footer view holding the request button; its click is routed into onViewClicked by hand at
     * 204, because the generated binding wires only ivClear and tvCancel.
     */
    View requestView;
    @Nullable
    private EditRequestDialog requestDialog;
    @Nullable
    private SubmitSuccessDialog submitSuccessDialog;

    /**
     * Grey text color shared by every suggestion tag built in loadTagViews.
     */
    private int textColor = Color.parseColor("#9D9D9D");
    private TemplateProjectAdapter searchAdapter;
    private ProgressDialog progressDialog;

    /**
     * Adapter whose rows are redrawn on TemplateChangeEvent. onItemSelected sets it and
     * onCollectToggled clears it, so the event this activity posts after a collect toggle is
     * ignored here.
     */
    private TemplateProjectAdapter pendingAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binding must come before initViews, which reads the bound views straight away.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the success dialog so it does not outlive the activity's window; the delayed
        // dismiss at 236 also checks isDestroyed for the same reason.
        if (submitSuccessDialog != null && submitSuccessDialog.isShowing()){
            submitSuccessDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.ivClear, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClear:
                edSearch.setText("");
                // Clearing the text already fires onTextChanged, which shows suggestions; the
                // explicit call keeps the state right regardless of listener order.
                setViewState(0);
                break;
            case R.id.tvCancel:
                EventTracker.logEvent("首页_搜索_取消");
                edSearch.clearFocus();
                KeyboardUtils.hideKeyboard(edSearch);
                finish();
                break;
            // Only reached from the footer button wired at 204.
            case R.id.tvRequest:
                showFeedbackDialog();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void templateChangeEvent(TemplateChangeEvent event){
        if (pendingAdapter == null){
            return;
        }

        // indexOfProject returns -1 when the changed template is not in the adapter, and then
        // nothing is redrawn.
        int index = pendingAdapter.indexOfProject(event.templateProject);
        if (index != -1){
            pendingAdapter.notifyItemChanged(index);
        }
    }

    /**
     * 0 shows suggestions, 1 shows the result grid, 2 shows the empty view; any other value leaves
     * visibility unchanged.
     */
    private void setViewState(int state){
        if (state == 0){
            suggestionsView.setVisibility(View.VISIBLE);
            rvTemplateGroup.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }else if (state == 1){
            suggestionsView.setVisibility(View.INVISIBLE);
            rvTemplateGroup.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }else if (state == 2){
            suggestionsView.setVisibility(View.INVISIBLE);
            rvTemplateGroup.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        loadTagViews();

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    EventTracker.logEvent("首页_搜索_" + v.getText().toString());
                    searchTemplates(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field returns to the suggestions panel and hides the clear button;
                // any non-empty text only shows the button, so results stay visible until a new
                // search runs.
                if (edSearch.getText().length() == 0){
                    setViewState(0);
                    ivClear.setVisibility(View.INVISIBLE);
                }else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        rvTemplateGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Rebinds visible cards once scrolling stops, so per-item work is not repeated on
                // every frame of a fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    refreshVisibleItems();
                }
            }
        });
        searchAdapter = new TemplateProjectAdapter(this, SearchActivity.class.getSimpleName(), this);
        // Two columns share the screen width less 12 dp, e.g. 1080 px at density 3: (1080 - 36) /
        // 2 = 522 px per card.
        int imageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(12))/2;
        searchAdapter.setItemWidth(imageWidth);

        // The span count of 2 must match the length of the position arrays at 356 and 357.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);

        View footView = LayoutInflater.from(this).inflate(R.layout.footview_template_list, null);
        requestView = footView.findViewById(R.id.tvRequest);
        requestView.setOnClickListener(this::onViewClicked);
        rvTemplateGroup.addFooterView(footView);

        rvTemplateGroup.setAdapter(searchAdapter);
        rvTemplateGroup.setLayoutManager(layoutManager);

        // An intent that carries a keyword skips the suggestions and goes straight to results;
        // otherwise the field is focused and the keyboard opened.
        String word = getIntent().getStringExtra("word");
        if (!TextUtils.isEmpty(word)){
            setViewState(1);
            searchKeyword(word);
        }else {
            setViewState(0);
            edSearch.requestFocus();
            KeyboardUtils.showKeyboard(edSearch);
        }
    }

    private void showFeedbackDialog(){
        EventTracker.logEvent("模板", "搜索反馈_点击");
        // The dialog and its listener are built once and reused on later taps.
        if (requestDialog == null){
            requestDialog = new EditRequestDialog(this);
            requestDialog.listener = new EditRequestDialog.OnSubmitListener(){
                @Override
                public void onSubmit(String content) {
                    if (!NetworkState.instance.isNetworkConnected()) {
                        repeatToast.showText(getString(R.string.network_error));
                    }else {
                        EventTracker.logEvent("模板","搜索反馈_内容_" + content);
                        if (submitSuccessDialog == null){
                            submitSuccessDialog = new SubmitSuccessDialog(SearchActivity.this);
                        }
                        submitSuccessDialog.show();
                        // Auto-dismisses the success dialog after 1500 ms unless the activity is
                        // gone or the user closed it first.
                        ThreadUtil.runOnMainThreadDelayed(() -> {
                            if (!isDestroyed() && submitSuccessDialog.isShowing()){
                                submitSuccessDialog.dismiss();
                            }
                        }, 1500);
                    }
                }

                @Override
                public void close() {
                    EventTracker.logEvent("模板", "搜索反馈_取消");
                }
            };
        }
        requestDialog.show();
    }

    private void loadTagViews(){
        // One params object, with 5 dp margins on every side, is shared by all tags.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5),
                ScreenUtils.dpToPx(5), ScreenUtils.dpToPx(5));

        ConfigManager.getInstance().loadSuggestions(recommends -> runOnUiThread(()->{
            // Clears earlier tags first, so a repeated suggestions callback replaces the tags
            // instead of adding duplicates.
            flowLayout.removeAllViewsInLayout();
            for (int i = 0; i < recommends.size(); i++) {
                TextView textView = new TextView(SearchActivity.this);
                String name = recommends.get(i).getLcName();
                textView.setText(name);
                textView.setTextColor(textColor);
                textView.setTextSize(12);
                textView.setBackgroundResource(R.drawable.flow_textview_bg);
                textView.setOnClickListener(v -> {
                    EventTracker.logEvent("首页_搜索_点击_" + name);
                    // The tag name is written into the field and searched exactly as typed text
                    // would be.
                    searchKeyword(name);
                });
                flowLayout.addView(textView, layoutParams);
            }
        }));
    }

    private void searchTemplates(String word) {
        if (!TextUtils.isEmpty(word)){
            // Either of the two fixed keywords shows the featured list instead of filtering
            // groups.
            if (word.equals("推荐") || word.equalsIgnoreCase("featured")){
                showFeaturedTemplates();
                return;
            }
        }
        final String lowerKeyword = word.toLowerCase();
        // Whole-word pattern, e.g. "cat" becomes ".*\bcat\b.*", which matches "black cat" but not
        // "category".
        final String wholeWordRegex = ".*\\b" + lowerKeyword + "\\b.*";
        KeyboardUtils.hideKeyboard(this);
        edSearch.clearFocus();
        KeyboardUtils.hideKeyboard(edSearch);

        // One-slot array so the lambda can capture the pattern; it stays null unless the keyword
        // is only lowercase a-z letters.
        final Pattern[] pattern = new Pattern[1];
        // Keywords with digits, spaces, symbols or other scripts fall back to plain substring
        // matching, so their characters never reach a regex. An empty keyword also falls back, and
        // contains("") is true, so every group matches.
        if (Pattern.compile("[a-z]+").matcher(lowerKeyword).matches()) {
            pattern[0] = Pattern.compile(wholeWordRegex);
        }

        ConfigManager.getInstance().loadTemplateGroups(templateGroups -> {
            List<TemplateProject> results = new ArrayList<>();
            for (TemplateGroup group : templateGroups) {
                // Each group is tried in order: localized name, then raw name, then each
                // template's own keywords. A name match adds the whole group and skips the
                // per-template check, so no template is added twice from one group.
                if (group.localizedName != null){
                    String name = group.getLcName();
                    if (name != null && matchesKeyword(pattern[0], lowerKeyword, name.toLowerCase())) {
                        results.addAll(group.templates);
                        continue;
                    }
                }

                if (group.name != null && matchesKeyword(pattern[0], lowerKeyword, group.name.toLowerCase())) {
                    results.addAll(group.templates);
                    continue;
                }

                for (TemplateProject templateProject : group.templates) {
                    if (templateProject.haveKeyWord(pattern[0], lowerKeyword)) {
                        results.add(templateProject);
                    }
                }
            }

            showSearchResults(results);
        });
    }

    /**
     * Uses substring search when there is no pattern, else requires the whole lowercase name to
     * match the whole-word regex.
     */
    private boolean matchesKeyword(Pattern pattern, String keyword, String name) {
        if (pattern == null) {
            return name.contains(keyword);
        }
        return pattern.matcher(name).matches();
    }

    private void showFeaturedTemplates(){
        ConfigManager.getInstance().loadFeaturedTemplates(this::showSearchResults);
    }

    public void searchKeyword(String word) {
        edSearch.setText(word);
        // Puts the caret after the text; setting the text also fires onTextChanged, which shows
        // the clear button.
        edSearch.setSelection(word.length());
        searchTemplates(word);
    }

    private void showSearchResults(List<TemplateProject> results) {
        // Posted to the main thread so loader callbacks can deliver results from any thread; a
        // null adapter means initViews has not run yet.
        ThreadUtil.runOnMainThread(()->{
            if (searchAdapter == null) {
                return;
            }
            searchAdapter.setProjects(results);
            rvTemplateGroup.scrollToPosition(0);
            rvTemplateGroup.getAdapter().notifyDataSetChanged();
            // The delayed partial refresh lets the grid lay out the new items before the visible
            // range is measured.
            rvTemplateGroup.postDelayed(this::refreshVisibleItems, 500);
            if (results.size() > 0){
                setViewState(1);
            }else {
                setViewState(2);
            }
        });
    }

    /**
     * Reused buffers with one slot per span, filled by the layout manager.
     */
    int[] firstVisiblePositions = new int[2];
    int[] lastVisiblePositions = new int[2];

    private void refreshVisibleItems() {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rvTemplateGroup.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
        layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
        // Covers both columns: first {3, 4} and last {9, 10} give start 3, end 10, length 8. A
        // value of -1 for an empty column is raised to 0.
        int start = Math.max(Math.min(firstVisiblePositions[0], firstVisiblePositions[1]), 0);
        int end = Math.max(Math.max(lastVisiblePositions[0], lastVisiblePositions[1]), 0);
        int length = end - start + 1;
        // The Boolean.TRUE payload asks the adapter for a partial rebind instead of a full one.
        rvTemplateGroup.getAdapter().notifyItemRangeChanged(start, length, Boolean.TRUE);
    }

    /**
     * 打开编辑界面
     */
    private void openEditor(TemplateProject project) {
        // A new project is created from the template before the editor opens; the editor receives
        // its id along with the template's names.
        Project createdProject = DataManager.getInstance().createProject(project);
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("editFromType", 0);
        intent.putExtra("templateCategoryName", project.categoryName);
        intent.putExtra("templateName", project.name);
        intent.putExtra("projectId", createdProject.id);
        startActivity(intent);
    }

    @Override
    public void onCollectToggled(TemplateProjectAdapter adapter, TemplateProject project) {
        pendingAdapter = null;
        if (project.isCollect){
            EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_外面_收藏");
            DataManager.getInstance().collectTemplate(project);
        }else {
            EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_外面_取消收藏");
            DataManager.getInstance().uncollectTemplate(project);
        }

        // Broadcasts the collect change; pendingAdapter was just set to null, so this activity's
        // own handler skips it.
        EventBus.getDefault().post(new TemplateChangeEvent(project, 3));
    }

    @Override
    public void onItemSelected(TemplateProjectAdapter adapter, TemplateProject project) {
        pendingAdapter = adapter;
        // A SUCCESS state still has to pass updateDownloadState before the editor opens. States
        // other than SUCCESS and FAIL, such as ING set during a download, are ignored, so repeated
        // taps do not start a second download.
        if (project.downloadState == DownloadState.SUCCESS && project.updateDownloadState()){
            openEditor(project);
        }else if (project.downloadState == DownloadState.FAIL){
            EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_点击_下载");
            startDownload(project);
        }
    }

    private void startDownload(TemplateProject project) {
        // The dialog is kept both locally for the callbacks and in the field used by the cancel
        // listener.
        ProgressDialog progressDialog = this.progressDialog = new ProgressDialog(this);
        // One-slot flag shared by the cancel listener and the download callback, since lambdas can
        // only capture effectively final locals.
        final boolean[] cancelClicked = new boolean[1];
        progressDialog.setCancelListener(() -> {
            EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_点击_下载_取消");
            project.downloadState = DownloadState.FAIL;
            cancelClicked[0] = true;
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        });
        progressDialog.show();
        DownloadHelper.getInstance()
                .download(project.name, project.getFileUrl(), project.getFileZipPath(), (s, cur, total, state) -> {
                    // After a cancel every later callback forces the state back to FAIL and does
                    // nothing else, so no editor opens and no toast appears.
                    if (cancelClicked[0]){
                        project.downloadState = DownloadState.FAIL;
                        return;
                    }

                    if (state == DownloadState.SUCCESS) {
                        ThreadUtil.runOnMainThread(()->{
                            // Unzipping happens on the main thread after the download finishes; if
                            // it fails the template counts as failed and the user sees the network
                            // error message.
                            if (project.unZipFile()) {
                                EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_点击_下载_成功");
                                project.downloadState = DownloadState.SUCCESS;
                                if (!cancelClicked[0]){
                                    openEditor(project);
                                }
                            } else {
                                EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_点击_下载_网络错误");
                                project.downloadState = DownloadState.FAIL;
                                if (!cancelClicked[0]){
                                    repeatToast.showText(getString(R.string.Network_connection_failed));
                                }
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        });
                    } else if (state == DownloadState.FAIL) {
                        ThreadUtil.runOnMainThread(()->{
                            EventTracker.logEvent("模板", project.categoryName + "_" + project.name + "_点击_下载_网络错误");
                            project.downloadState = DownloadState.FAIL;
                            if (!cancelClicked[0]){
                                repeatToast.showText(getString(R.string.Network_connection_failed));
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        ThreadUtil.runOnMainThread(()->{
                            // Progress as a whole percent, e.g. cur 250 and total 1000 give 25.
                            int percent = (int) ((float) cur / total * 100.0f);
                            progressDialog.setProgress(percent);
                        });
                    }
                });

        // Marks the download as in flight so onItemSelected ignores further taps on this template
        // until a callback sets SUCCESS or FAIL.
        project.downloadState = DownloadState.ING;
    }

    @Override
    public void onPreviewFinished(String previewUrl, String previewLocalUrl) {
    }

}

/*
 * Shows one survey as a scrolling list and sends the user's answers. onCreate finds the list, and
 * loadSurvey reads ids and content from the manager singleton; buildItems then lays out a head
 * item, the question items and a foot item, and attaches the adapter. Adapter callbacks feed text
 * and option changes into requiredQuestions, and the submit button is enabled only while that set
 * is empty. Submitting builds one AnswerModel per question and hands the request to the manager,
 * whose reply reaches submitCallback and shows the result view.
 */
package com.prilaren.userresearch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import com.prilaren.userresearch.data.model.AnswerModel;
import com.prilaren.userresearch.data.model.Option;
import com.prilaren.userresearch.data.model.RvBaseItem;
import com.prilaren.userresearch.data.model.RvFootItem;
import com.prilaren.userresearch.data.model.RvHeadItem;
import com.prilaren.userresearch.data.model.RvQuestionItem;
import com.prilaren.userresearch.data.model.SendSurveyAnsRequest;
import com.prilaren.userresearch.data.model.SurveyContent;
import com.prilaren.userresearch.manager.UserResearchManager;
import com.prilaren.userresearch.views.adapter.RvItemAdapter;
import com.prilaren.userresearch.widget.LoadingView;
import com.prilaren.userresearch.widget.ResultView;
import com.prilaren.userresearch.widget.SendingView;
import com.prilaren.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UserResearchActivity extends Activity {

    /**
     * Receives the outcome of sending answers; submitCallback below is the instance handed to the
     * manager's sendAnswer.
     */
    public interface SubmitCallback {
        void onSubmitted(boolean success);
    }

    private LoadingView progressView;
    private SendingView messageView;
    private RvItemAdapter adapter;
    private RecyclerView recyclerView;

    //surveyId & channelId
    private int surveyId;
    private int channelId;
    /**
     * Built once in loadSurvey with the ids and device details; submitAnswers fills in answers
     * just before sending it.
     */
    private SendSurveyAnsRequest request;

    // result rv data
    private List<RvBaseItem> items;

    //surveyContent get from manager
    private SurveyContent survey;

    //所有题目的用户答案
    private List<AnswerModel> answers = new ArrayList<>();
    /**
     * Text answers keyed by list position, so key 1 is the first question; submitAnswers reads
     * them back by the same position.
     */
    private Map<Integer, String> textAnswers = new HashMap<>();
    /**
     * Required questions that are still unanswered; submit is enabled only while this set is
     * empty.
     */
    private HashSet<RvQuestionItem> requiredQuestions = new HashSet<>();

    /**
     * Set once a request has been handed to the manager, so later submit taps send nothing more.
     */
    private boolean submitted;


    // 结果页回调, 结束当前页面
    private ResultView.OnResultListener finishCallback = () -> finish();

    // 答案发送完成后回调
    private UserResearchActivity.SubmitCallback submitCallback = success -> {
        // A reply that arrives after the activity started finishing is dropped, so no views are
        // added to a closing window.
        if (isFinishing()) {
            return;
        }
        ensureProgressView().hide();
        // The manager is marked suppressed before the outcome is reported; the facade's isReady
        // returns this flag.
        UserResearchManager.getInstance().setSuppressed(true);
        UserResearchManager.getInstance().onStateChanged(success);
        UserResearchManager.getInstance().onSurveySubmitted(success);
        // show Result page View
        UserResearchActivity.this.showResultView()
                .show(survey == null ? "" : survey.afterSubmitText, finishCallback);
    };

    // 列表按钮回调
    private RvItemAdapter.ItemActionListener adapterListener = new RvItemAdapter.ItemActionListener() {
        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onSubmit() {
            // Does nothing while required questions remain; otherwise it scrolls the list back to
            // the top before sending.
            if (requiredQuestions.isEmpty()) {
                if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
                submitAnswers();
            }
        }
    };

    /**
     * 编辑输入内容时
     */
    private RvItemAdapter.ItemInputListener itemListener = new RvItemAdapter.ItemInputListener() {
        @Override
        public void onShowMessage(String placeholder) {
            //显示提示
            ensureMessageView().showMessage(placeholder);
        }

        @Override
        public void onTextInput(int position, String text) {
            // Position 0 is the head and the last position is the foot, and neither carries an
            // answer.
            boolean isHeadOrFoot = position == 0 || position == items.size() - 1;
            if (isHeadOrFoot) {
                return;
            }
            //文本输入
            onTextChanged(position, text);
        }

        @Override
        public void onOptionSelected(int index) {
            if (index == 0 || index == items.size() - 1) {
                return;
            }
            //选项改变
            onChoiceChanged(index);
        }
    };

    /**
     * 输入框改变
     */
    private void onTextChanged(int index, String text) {
        // Clearing the text removes the stored answer and marks the question unanswered again, so
        // typing and then clearing a required question disables submit.
        if (items.get(index) instanceof RvQuestionItem) {
            RvQuestionItem item = (RvQuestionItem) items.get(index);
            if (text.length() == 0) {
                textAnswers.remove(index);
                updateRequired(item, false);
            } else if (text.length() > 0) {
                textAnswers.put(index, text);
                updateRequired(item, true);
            }
        }
    }

    /**
     * 选项改变
     */
    private void onChoiceChanged(int index) {
        if (items.get(index) instanceof RvQuestionItem) {
            RvQuestionItem item = (RvQuestionItem) items.get(index);
            // 1: 单选
            if (item.type == RvQuestionItem.TYPE_SINGLE) {
                int count = 0;
                for (Option op : item.options) if (op.isSelected) count++;
                if (count == 0) {
                    updateRequired(item, false);
                } else if (count == 1) {
                    updateRequired(item, true);
                } else if (count > 1) {
                    Log.e("UserResearchActivity", "SingleChoice more than one");
                    // 正常情况不会走到这里
                }
            // 2: 多选
            } else if (item.type == 2) {
                int selCount = 0;
                for (Option op : item.options) if (op.isSelected) selCount++;
                if (selCount == 0) {
                    updateRequired(item, false);
                } else if (selCount > 0) {
                    updateRequired(item, true);
                }
            }
        }
    }

    private SendingView ensureMessageView() {
        //初次创建一份
        if (messageView == null) {
            messageView = new SendingView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(messageView, params);
        }
        return messageView;
    }

    private ResultView showResultView() {
        // Unlike the loading and message overlays, a new result view is added on every call.
        ResultView vResult = new ResultView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(vResult, params);
        return vResult;
    }

    /**
     * proc dialog
     */
    private LoadingView ensureProgressView() {
        // Created and added on first use, so show and hide in submitAnswers and submitCallback act
        // on the same view.
        if (progressView == null) {
            progressView = new LoadingView(this);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(progressView, p);
        }
        return progressView;
    }

    /**
     * 从Manager中读取问卷内容
     */
    private void loadSurvey() {
        UserResearchManager.getInstance().refreshSurvey();

        surveyId = UserResearchManager.getInstance().getSid();
        channelId = UserResearchManager.getInstance().getCid();

        // The ids go into the request as strings, together with region, language, device model and
        // OS version.
        request = new SendSurveyAnsRequest();
        request.sid = Integer.toString(surveyId);
        request.cid = Integer.toString(channelId);
        request.rc = DeviceUtils.getRegionCode();
        request.lc = DeviceUtils.getLanguageCode();
        request.device = DeviceUtils.getDeviceModel();
        request.osVer = DeviceUtils.getOsVersion();

        survey = UserResearchManager.getInstance().findContent(channelId);
        // With no content for this channel the activity finishes, and no items or adapter are
        // built.
        if (survey == null) {
            finish();
        } else {
            buildItems();
        }

    }

    private void setupRecycler() {
        //创建
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RvItemAdapter(this, items, adapterListener, itemListener);
        recyclerView.setAdapter(adapter);
        //适配数据
        adapter.setSubmitEnabled(requiredQuestions.isEmpty());
    }

    /**
     * 创建和拉取头和尾[数据]
     */
    private void buildItems() {
        // The layout is fixed: head at 0, questions at 1 to n, foot at n + 1. The input callbacks,
        // textAnswers keys and submitAnswers all depend on this order.
        items = new ArrayList<>();

        //Head 组件
        RvHeadItem head = new RvHeadItem();
        head.title = survey.title;
        head.desc = survey.desc;
        items.add(head);

        //题目项目
        for (RvQuestionItem item : survey.quesList) {
            // Required questions start in the pending set, so submit begins disabled whenever one
            // exists.
            if (item.requireAsk)
                requiredQuestions.add(item);

            // Shuffles the options in place on the survey object: (size + 1) / 2 times, it removes
            // the option at i and reinserts it at a random index. With 5 options that makes 3
            // moves, for i = 0, 1 and 2. Because later positions shift, the same option can be
            // moved more than once.
            if (item.random && item.options != null) {
                int size = item.options.size();
                Random random = new Random();
                for (int i = 0; i < (size + 1) / 2; i++) {
                    int index = random.nextInt(size);
                    item.options.add(index, item.options.remove(i));
                }
            }
        }

        items.addAll(survey.quesList);

        //Foot 组件
        RvFootItem footer = new RvFootItem();
        footer.endText = survey.endText;
        items.add(footer);

        // Runs after requiredQuestions has been filled, so the adapter starts with the right
        // submit state.
        setupRecycler();
    }

    /**
     * 判断点击是否在输入框外部
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns true when the touch is outside the EditText's window bounds or exactly on its
        // edge; any other view, including null, gives false.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * 更新必答题状态
     */
    private void updateRequired(RvQuestionItem question, boolean check) {
        //必答题
        if (question.requireAsk) {
            HashSet<RvQuestionItem> required = requiredQuestions;

            // When answered, the question is removed only if the set is non-empty, and the adapter
            // is updated only when the last pending question leaves the set. When unanswered, the
            // question is re-added, which disables submit. For example, with two required
            // questions, answering the first returns early and answering the second enables
            // submit.
            if (check) {
                if (required.isEmpty()) {
                    return;
                }
                //答案中的问题去除
                required.remove(question);
                if (!required.isEmpty()) {
                    return;
                }

            } else {
                //答案中加入问题
                required.add(question);
            }

            if (adapter != null)
                adapter.setSubmitEnabled(required.isEmpty());
        }
    }

    /**
     * Submit answers
     */
    private void submitAnswers() {
        // A second call after a successful hand-off returns at once, so no duplicate request is
        // sent.
        if (submitted) return;

        ensureProgressView().show();

        AnswerModel model;
        RvQuestionItem item;
        // Skips the head and the foot; every item in between is cast to a question.
        for (int i = 1; i < items.size() - 1; i++) {
            model = new AnswerModel();
            item = (RvQuestionItem) items.get(i);
            List<String> selOp = new ArrayList<>();

            model.type = item.type;

            model.title = item.title;

            if (item.type == RvQuestionItem.TYPE_SINGLE
                    || item.type == 2) {
                for (Option op : item.options) {
                    if (op.isSelected) {
                        // An option with null or empty text is reported by its image URL instead.
                        if (op.content != null && !op.content.equals(""))
                            selOp.add(op.content);
                        else
                            selOp.add(op.imgUrl);
                    }
                }

                //确保至少一个为空
                if (selOp.size() == 0) {
                    selOp.add("");
                }
            } else if (item.type == RvQuestionItem.TYPE_TEXT) {
                //文本类型时
                if (textAnswers.get(i) == null) {
                    selOp.add("");
                } else {
                    selOp.add(textAnswers.get(i));
                }
            }
            //选项为数组 放入拷贝
            model.selOp = selOp.toArray(new String[selOp.size()]);
            //答案
            answers.add(model);
        }
        //写入answers
        request.answers = answers;
        //发送
        UserResearchManager.getInstance().sendAnswer(request, submitCallback);
        // Set only after the hand-off, and the guard at the top of this method depends on it.
        submitted = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only down events are checked. A tap outside a focused EditText hides the keyboard,
        // clears focus and is consumed, so it does not reach the views beneath. With no EditText
        // focused the keyboard is hidden and the event goes on; a tap inside the focused EditText
        // goes on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
                v.clearFocus();
                return true;
            } else if (!(v instanceof EditText)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);

                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes the survey without submitting anything.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_research_activity_h);

        recyclerView = findViewById(R.id.survey_list);
        // recyclerView must be found before loadSurvey, because the adapter is set on it during
        // that call.
        loadSurvey();
    }
}

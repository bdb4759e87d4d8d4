/*
 * Renders a survey as a RecyclerView list: one head row, question rows and one foot row, picked by
 * the runtime class of each RvBaseItem. Rows rebuild from data on every bind, never from old
 * views. Choices come from the Option objects, and typed text comes from a SparseArray keyed by
 * adapter position. Taps and edits leave through two listeners: close and submit through
 * ItemActionListener, and text, choice changes and hints through ItemInputListener. The caller
 * judges completeness and calls setSubmitEnabled, which only rebinds the foot.
 */
package com.prilaren.userresearch.views.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;
import com.prilaren.userresearch.data.model.Option;
import com.prilaren.userresearch.data.model.RvBaseItem;
import com.prilaren.userresearch.data.model.RvFootItem;
import com.prilaren.userresearch.data.model.RvHeadItem;
import com.prilaren.userresearch.data.model.RvQuestionItem;

import java.util.List;

/**
 * The survey list: the head (title, description, close), one row per question and the foot
 * (closing text, submit). Choices are kept in {@link Option#isSelected}; typed text is reported by
 * list position.
 */
public class RvItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from the head's close control and the foot's submit button.
     */
    public interface ItemActionListener {
        void onClose();

        void onSubmit();
    }

    public interface ItemInputListener {
        /**
         * A hint for the user, e.g. that required questions are still open.
         */
        void onShowMessage(String placeholder);

        /**
         * position is the adapter position of the question row, counting the head as row 0, not
         * the question's index among questions.
         */
        void onTextInput(int position, String text);

        /**
         * The choices of the question at this list position changed.
         */
        void onOptionSelected(int index);
    }

    /**
     * Type codes from getItemViewType; onCreateViewHolder picks the layout and holder class from
     * them.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_QUESTION = 1;
    private static final int TYPE_FOOT = 2;

    private final Context context;
    private final List<RvBaseItem> items;
    private final ItemActionListener actionListener;
    private final ItemInputListener inputListener;
    /**
     * Typed text by list position, put back when a recycled row is bound again.
     */
    private final SparseArray<String> texts = new SparseArray<>();
    /**
     * False at start, so submit only shows the required-answer hint until the caller enables it.
     */
    private boolean submitEnabled;

    public RvItemAdapter(Context context, List<RvBaseItem> items, ItemActionListener actionListener, ItemInputListener inputListener) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.inputListener = inputListener;
    }

    /**
     * Only the foot row is rebound, since question and head rows don't read this flag.
     */
    public void setSubmitEnabled(boolean enabled) {
        submitEnabled = enabled;
        // The foot is the last row.
        notifyItemChanged(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything not a head or foot is treated as a question, so onBindViewHolder casts it to
        // RvQuestionItem; list items must be one of these three classes.
        RvBaseItem item = items.get(position);
        if (item instanceof RvHeadItem) {
            return TYPE_HEAD;
        } else if (item instanceof RvFootItem) {
            return TYPE_FOOT;
        }
        return TYPE_QUESTION;
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, and the other methods index items only for positions below
        // this count.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated against the parent but not attached, so they get its layout params and
        // RecyclerView adds them itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.survey_item_head, parent, false));
        } else if (viewType == TYPE_FOOT) {
            return new FootHolder(inflater.inflate(R.layout.survey_item_foot, parent, false));
        }
        return new QuestionHolder(inflater.inflate(R.layout.survey_item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RvBaseItem item = items.get(position);
        // The holder class matches the item's class because both come from the same type code of
        // this position.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).bind((RvHeadItem) item);
        } else if (holder instanceof FootHolder) {
            ((FootHolder) holder).bind((RvFootItem) item);
        } else {
            ((QuestionHolder) holder).bind((RvQuestionItem) item, position);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descView;

        HeadHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.survey_head_title);
            descView = itemView.findViewById(R.id.survey_head_desc);
            // Bound once at creation, since closing doesn't depend on the bound item.
            itemView.findViewById(R.id.survey_close).setOnClickListener(v -> actionListener.onClose());
        }

        void bind(RvHeadItem item) {
            titleView.setText(item.title);
            descView.setText(item.desc);
            // Hiding an empty description avoids a blank gap under the title.
            descView.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
        }
    }

    class FootHolder extends RecyclerView.ViewHolder {
        private final TextView endTextView;
        private final TextView submitButton;

        FootHolder(View itemView) {
            super(itemView);
            endTextView = itemView.findViewById(R.id.survey_foot_text);
            submitButton = itemView.findViewById(R.id.survey_submit);
            // The button stays clickable while disabled, so it can say what is missing.
            submitButton.setOnClickListener(v -> {
                // The flag is read at click time, not at bind, so a later setSubmitEnabled takes
                // effect even before the foot is rebound.
                if (submitEnabled) {
                    actionListener.onSubmit();
                } else {
                    inputListener.onShowMessage(context.getString(R.string.survey_answer_required));
                }
            });
        }

        void bind(RvFootItem item) {
            endTextView.setText(item.endText);
            endTextView.setVisibility(TextUtils.isEmpty(item.endText) ? View.GONE : View.VISIBLE);
            // The disabled look comes only from the selected state and 0.4 alpha; the view is
            // never setEnabled(false).
            submitButton.setSelected(submitEnabled);
            submitButton.setAlpha(submitEnabled ? 1f : 0.4f);
        }
    }

    class QuestionHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final LinearLayout optionsLayout;
        private final EditText inputView;
        /**
         * The watcher attached by the last bind, kept so the next bind can detach it before the
         * row shows another question.
         */
        private TextWatcher watcher;

        QuestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.survey_question_title);
            optionsLayout = itemView.findViewById(R.id.survey_question_options);
            inputView = itemView.findViewById(R.id.survey_question_input);
        }

        void bind(RvQuestionItem item, int position) {
            // Questions are numbered from 1; the head is row 0. Required ones are starred.
            titleView.setText(position + ". " + item.title + (item.requireAsk ? " *" : ""));

            // Detaching first keeps watchers from piling up on a recycled row, so each edit is
            // reported once, and keeps the setText below from being reported as input.
            if (watcher != null) {
                inputView.removeTextChangedListener(watcher);
                watcher = null;
            }
            // Option rows are rebuilt on every bind, so no option view of an earlier question
            // survives recycling.
            optionsLayout.removeAllViews();

            if (item.type == RvQuestionItem.TYPE_TEXT) {
                optionsLayout.setVisibility(View.GONE);
                inputView.setVisibility(View.VISIBLE);
                // A null entry means nothing was typed at this position yet, and the box is
                // cleared.
                String text = texts.get(position);
                inputView.setText(text == null ? "" : text);
                watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The position is read at edit time, since the row may have moved since
                        // bind; while it has none, the edit is neither stored nor reported.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The whole current text is stored and reported, not just the change, so a
                        // recycled row shows it again on bind.
                        texts.put(pos, s.toString());
                        inputListener.onTextInput(pos, s.toString());
                    }
                };
                // Added only after setText, so restoring the cached text is not reported as new
                // input.
                inputView.addTextChangedListener(watcher);
                return;
            }

            inputView.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.VISIBLE);
            // A choice question without options shows an empty options area.
            if (item.options == null) {
                return;
            }
            for (Option option : item.options) {
                optionsLayout.addView(createOptionRow(item, option));
            }
        }

        private View createOptionRow(RvQuestionItem item, Option option) {
            // Inflated with optionsLayout's params but not attached; bind adds the row in option
            // order.
            View row = LayoutInflater.from(context).inflate(R.layout.survey_item_option, optionsLayout, false);
            LinearLayout buttonHolder = row.findViewById(R.id.survey_option_button);
            ImageView imageView = row.findViewById(R.id.survey_option_image);

            // Single choice shows round buttons, multiple choice check boxes. The row handles the
            // click, so the button only shows the state.
            CompoundButton button = item.type == RvQuestionItem.TYPE_SINGLE ? new RadioButton(context) : new CheckBox(context);
            button.setText(option.content);
            // The tap goes to the row's listener, and the checked state changes only through
            // Option.isSelected.
            button.setClickable(false);
            button.setFocusable(false);
            // The initial state comes from the model, which keeps choices across recycling.
            button.setChecked(option.isSelected);
            buttonHolder.addView(button);

            if (!TextUtils.isEmpty(option.imgUrl)) {
                imageView.setVisibility(View.VISIBLE);
                // Glide loads the image asynchronously into the view.
                Glide.with(context).load(option.imgUrl).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            row.setOnClickListener(v -> {
                // Single choice clears all options and then sets this one, so tapping the chosen
                // option keeps it chosen. For options A, B, C with A chosen, tapping C leaves only
                // C set. Multiple choice toggles the tapped option alone.
                if (item.type == RvQuestionItem.TYPE_SINGLE) {
                    for (Option other : item.options) {
                        other.isSelected = false;
                    }
                    option.isSelected = true;
                } else {
                    option.isSelected = !option.isSelected;
                }
                // Redraw the buttons of this question from the options' state.
                for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                    // Child i matches item.options.get(i) because bind added the rows in list
                    // order. The button created in createOptionRow is read back as its holder's
                    // first child.
                    LinearLayout buttons = optionsLayout.getChildAt(i).findViewById(R.id.survey_option_button);
                    ((CompoundButton) buttons.getChildAt(0)).setChecked(item.options.get(i).isSelected);
                }
                // Reports the question's adapter position, skipped while the row has none.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    inputListener.onOptionSelected(pos);
                }
            });
            return row;
        }
    }
}

/*
 * Builds one list row per question and picks the input by question type: a CheckBox column for
 * SingleChoiceQuestion, a RadioGroup for any other ChoiceQuestion, and a single-line text field
 * for TextQuestion. Each input writes straight into the item's answer field, then reports through
 * setAnswer to the AnswerChangeListener. getItemViewType returns the position, so every row has
 * its own view type. That lets onCreateViewHolder read questions[viewType] and fill the row once,
 * which leaves onBindViewHolder nothing to do. Checkbox answers are stored as comma-joined option
 * codes.
 */
package cn.com.ralvilix.trade.risktest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.rating.ChoiceQuestion;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.f.l.rating.SingleChoiceQuestion;
import cn.com.ralvilix.f.l.rating.SurveyCell;
import cn.com.ralvilix.f.l.rating.TextQuestion;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.NullMenuEditText;

public final class RiskTestQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private final Context context;
    private final QuestionItem[] questions;
    private AnswerChangeListener listener;

    public RiskTestQuestionAdapter(Context context, QuestionItem[] questions, AnswerChangeListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
    }

    /**
     * Adds one RadioButton per option, tagged with its option code; the group carries the question
     * so the RadioGroup callback can find it.
     */
    private ViewGroup createRadioGroup(ChoiceQuestion question) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setTag(question);
        int selectedId = 0;
        for (SurveyCell cell : question.options) {
            RadioButton rb = new RadioButton(context);
            rb.setTextColor(context.getResources().getColor(R.color.secondary_text_default_material_light));
            rb.setText(cell.text);
            rb.setTag(cell.code);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.global_textsize_title));
            rb.setPadding(0, 7, 0, 7);
            radioGroup.addView(rb);
            // A null answer becomes empty so the equals check cannot throw; an unanswered question
            // ends with no button checked.
            if (question.answer == null) {
                question.answer = "";
            }
            if (question.answer.equals(cell.code)) {
                // The id is read after addView, because the group gives a child without an id its
                // own id as the child is added; 0 means no option matched.
                selectedId = rb.getId();
            }
        }
        if (selectedId != 0) {
            // check() runs before the listener is attached, so restoring a saved answer does not
            // call setAnswer.
            radioGroup.check(selectedId);
        }
        radioGroup.setOnCheckedChangeListener(this);
        return radioGroup;
    }

    /**
     * The one path for recording an answer: it stores the answer, then lets the listener react
     * (the fragment scrolls on for radio questions).
     */
    final void setAnswer(QuestionItem question, String answer) {
        question.answer = answer;
        if (listener != null) {
            listener.onAnswerChanged(question);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.risktest_test_list_item, parent, false);
        TextView qTv = (TextView) view.findViewById(R.id.question);
        FrameLayout ansFl = (FrameLayout) view.findViewById(R.id.answer);
        // viewType equals the position (see getItemViewType), so this picks the row's own
        // question.
        QuestionItem question = questions[viewType];
        qTv.setText(question.topicContent);
        if (question instanceof SingleChoiceQuestion) {
            SingleChoiceQuestion mcq = (SingleChoiceQuestion) question;
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setTag(mcq);
            for (SurveyCell cell : mcq.options) {
                CheckBox cb = new CheckBox(context);
                cb.setTextColor(context.getResources().getColor(R.color.secondary_text_default_material_light));
                cb.setText(cell.text);
                cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.global_textsize_title));
                cb.setPadding(0, 7, 0, 7);
                cb.setTag(cell.code);
                if (mcq.answer == null) {
                    mcq.answer = "";
                }
                // Wrapping both sides in commas matches whole codes only; e.g. answer "A,BC" gives
                // ",A,BC,", which contains ",A," but not ",B,".
                if (("," + mcq.answer + ",").contains("," + cell.code + ",")) {
                    cb.setChecked(true);
                }
                // The listener is attached after setChecked, so restoring the saved selection does
                // not rewrite the answer.
                cb.setOnCheckedChangeListener(this);
                ll.addView(cb);
            }
            ansFl.addView(ll);
        } else if (question instanceof ChoiceQuestion) {
            ansFl.addView(createRadioGroup((ChoiceQuestion) question));
        } else if (question instanceof TextQuestion) {
            final TextQuestion tq = (TextQuestion) question;
            NullMenuEditText edit = new NullMenuEditText(context);
            edit.setSingleLine();
            edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            edit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Input passes SpecialCharFilter and is capped at 300 characters.
            edit.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(300)});
            if (tq.answer == null) {
                tq.answer = "";
            }
            if (tq.answer.length() > 0) {
                edit.setText(tq.answer);
            }
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    // Every edit is written back, including clearing the field; an empty string
                    // counts as unanswered at submit.
                    setAnswer(tq, s.toString());
                }
            });
            ansFl.addView(edit);
        }
        return new RiskTestViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return questions.length;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses a row built for one
        // question at another position.
        return position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox's parent LinearLayout carries the SingleChoiceQuestion in its tag, and the
        // box itself carries its option code.
        ViewGroup parent = (ViewGroup) buttonView.getParent();
        SingleChoiceQuestion choiceQuestion = (SingleChoiceQuestion) parent.getTag();
        String code = (String) buttonView.getTag();
        String tagStr = "," + code + ",";
        // A non-empty answer is wrapped in commas for matching; e.g. "A,C" becomes ",A,C,".
        if (choiceQuestion.answer == null || choiceQuestion.answer.length() <= 0) {
            choiceQuestion.answer = "";
        } else {
            choiceQuestion.answer = "," + choiceQuestion.answer + ",";
        }
        if (choiceQuestion.answer.contains(tagStr)) {
            if (!isChecked) {
                // Unchecking removes the code and strips the outer commas: ",A,C," without A gives
                // ",C," and then "C"; removing the last code leaves ",", which becomes empty.
                choiceQuestion.answer = choiceQuestion.answer.replace(tagStr, ",");
                if (choiceQuestion.answer.length() > 1) {
                    choiceQuestion.answer = choiceQuestion.answer.substring(1, choiceQuestion.answer.length() - 1);
                } else {
                    choiceQuestion.answer = "";
                }
                setAnswer(choiceQuestion, choiceQuestion.answer);
            }
        } else {
            if (isChecked) {
                // Checking a new code unwraps the list and appends to it: ",A," becomes "A" and
                // then "A,B"; with no earlier answer the code stands alone.
                if (choiceQuestion.answer.length() > 0) {
                    choiceQuestion.answer = choiceQuestion.answer.substring(1, choiceQuestion.answer.length() - 1);
                    choiceQuestion.answer = choiceQuestion.answer + "," + code;
                } else {
                    choiceQuestion.answer = code;
                }
                setAnswer(choiceQuestion, choiceQuestion.answer);
            }
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        ChoiceQuestion question = (ChoiceQuestion) group.getTag();
        // The checked button's tag is its option code, and that code becomes the answer.
        RadioButton rb = (RadioButton) group.findViewById(checkedId);
        setAnswer(question, rb.getTag().toString());
    }

    public interface AnswerChangeListener {
        void onAnswerChanged(QuestionItem question);
    }

    private static final class RiskTestViewHolder extends RecyclerView.ViewHolder {
        private RiskTestViewHolder(View view) {
            super(view);
        }
    }
}

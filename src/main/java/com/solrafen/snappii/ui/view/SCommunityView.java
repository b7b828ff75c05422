/*
 * Shows the community's questions as a list under a header bar for asking a new one. load fetches
 * the questions and hands the list inside the result to the shared list handler. ask posts a
 * question; on success, it empties the field and passes the current value back through setValue so
 * the list is fetched again. Tapping a question opens a dialog whose answers text is filled in
 * once the responses arrive. Posting an answer opens the question again, so the new answer shows
 * in a fresh dialog.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The community of the app (a community tab): its questions, newest first, with a bar to ask one;
 * a question opens with its answers and a field to answer it.
 */
public class SCommunityView extends SListScreenView<SValue, CommunityQuestion> {
    private final NewSnappiiRequestor requestor;
    /**
     * Kept as a field so ask's success callback can empty it once the question is posted.
     */
    private final EditText questionText;

    public SCommunityView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context, controlId);
        this.requestor = requestor;
        LinearLayout bar = new LinearLayout(context);
        questionText = new EditText(context);
        questionText.setHint(Utils.getLocalString("questionHint", "Ask a question"));
        Button ask = new Button(context);
        ask.setText(Utils.getLocalString("askButton", "Ask"));
        // Trims before asking, so surrounding spaces are not sent and a question made only of
        // spaces is dropped by ask.
        ask.setOnClickListener(v -> ask(questionText.getText().toString().trim()));
        bar.addView(questionText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ask);
        // Added with isSelectable false, so the bar is not treated as a list row.
        getListView().addHeaderView(bar, null, false);
    }

    @Override
    protected void load(SValue value) {
        String error = Utils.getLocalString("loadingError", "Could not load");
        AsyncHandler<List<CommunityQuestion>> shown = listHandler(Utils.getLocalString("noQuestions", "No questions yet"), error);
        try {
            requestor.getQuestions(0, new AsyncHandler<CommunityQuestionsResult>() {
                @Override
                public void onSuccess(CommunityQuestionsResult result) {
                    // Unwraps the result so the list handler receives only its list of questions.
                    shown.onSuccess(result.getQuestions());
                }

                @Override
                public void onError(Exception e) {
                    shown.onError(e);
                }
            });
        } catch (Exception e) {
            // getQuestions can throw before any callback runs; that error is shown the same way as
            // a failed request.
            shown.onError(e);
        }
    }

    /**
     * Posts the question, then shows the questions again.
     */
    public void ask(String question) {
        // A null, empty or all-space question sends nothing.
        if (StringUtils.isBlank(question)) {
            return;
        }
        try {
            requestor.addQuestion(question, new AsyncHandler<CommunityQuestion>() {
                @Override
                public void onSuccess(CommunityQuestion result) {
                    questionText.setText("");
                    // Passing the current value back through setValue is how the list is asked to
                    // load again, so the new question appears.
                    setValue(getValue());
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e);
                }
            });
        } catch (Exception e) {
            // Failures are only logged; the field is emptied only on success, so the typed
            // question stays there.
            Timber.e(e);
        }
    }

    @Override
    protected String getTitle(CommunityQuestion item) {
        return item.getText();
    }

    @Override
    protected String getSubtitle(CommunityQuestion item) {
        // Reads "name, date" when the question has a user, and otherwise just the date. A null
        // date becomes "", so a question with neither a user nor a date shows an empty subtitle.
        return (item.getUser() != null ? item.getUser().getName() + ", " : "") + StringUtils.defaultString(item.getDate());
    }

    @Override
    protected void onItemClick(CommunityQuestion item) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView answers = new TextView(getContext());
        EditText answer = new EditText(getContext());
        answer.setHint(Utils.getLocalString("answerHint", "Your answer"));
        layout.addView(answers);
        layout.addView(answer);
        // The dialog is shown before the answers are requested, so its answers text starts empty
        // and is filled in by the callback. The positive button trims the typed answer and hands
        // it to answer.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(item.getText())
                .setView(layout)
                .setPositiveButton(Utils.getLocalString("answerButton", "Answer"), (d, which) -> answer(item, answer.getText().toString().trim()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
        try {
            requestor.getResponses(item.getId(), new AsyncHandler<List<CommunityResponse>>() {
                @Override
                public void onSuccess(List<CommunityResponse> result) {
                    StringBuilder text = new StringBuilder();
                    for (CommunityResponse response : result) {
                        text.append(response.getUser() != null ? response.getUser().getName() + ": " : "").append(response.getText()).append('\n');
                    }
                    // Each answer takes one line, "name: text", or just the text when it has no
                    // user; trim drops the final newline.
                    answers.setText(result.isEmpty() ? Utils.getLocalString("noAnswers", "No answers yet") : text.toString().trim());
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e);
                    // A failed load closes the dialog rather than leaving it with an empty answers
                    // area.
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void answer(CommunityQuestion question, String text) {
        // A blank answer sends nothing, just as ask does for questions.
        if (StringUtils.isBlank(text)) {
            return;
        }
        try {
            requestor.addResponse(question.getId(), text, new AsyncHandler<CommunityResponse>() {
                @Override
                public void onSuccess(CommunityResponse result) {
                    // Opens the question again in a new dialog, so the answers shown include the
                    // one just posted.
                    onItemClick(question);
                }

                @Override
                public void onError(Exception e) {
                    Timber.e(e);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}

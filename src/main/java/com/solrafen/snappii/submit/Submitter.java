/*
 * Declares starting a submission, releasing it, and a listener told when the submission starts,
 * finishes or fails with a throwable.
 */
package com.solrafen.snappii.submit;

/**
 * Sends a form through its actions.
 */
public interface Submitter {

    void submit();

    void destroy();

    void setSubmissionListener(SubmissionListener listener);

    interface SubmissionListener {
        void onSubmissionStarted();

        void onSubmissionFinished();

        void onSubmissionError(Throwable e);
    }
}

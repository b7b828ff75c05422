package com.solrafen.snappii.network.transferobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of community questions and the number of questions in all.
 */
public class CommunityQuestionsResult {

    /**
     * Starts as an empty list rather than null. total counts more than this page.
     */
    private List<CommunityQuestion> questions = new ArrayList<>();
    private int total;

    public List<CommunityQuestion> getQuestions() {
        return questions;
    }

    public int getTotal() {
        return total;
    }
}

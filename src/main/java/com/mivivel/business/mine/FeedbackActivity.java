package com.mivivel.business.mine;

/**
 * Feedback, as a web page.
 */
public class FeedbackActivity extends MineProtocalActivity {
}

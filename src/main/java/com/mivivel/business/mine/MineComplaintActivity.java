package com.mivivel.business.mine;

/**
 * Complaints, as a web page.
 */
public class MineComplaintActivity extends MineProtocalActivity {
}

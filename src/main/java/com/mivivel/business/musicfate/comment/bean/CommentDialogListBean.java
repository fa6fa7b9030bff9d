/*
 * Holds one comment of the comment sheet, together with per-comment state for its nested reply
 * list: the adapter showing the replies, a page position and a load-ended flag. InnerListBean
 * extends this class, so a reply carries every field a comment has and adds whom it answers.
 */
package com.mivivel.business.musicfate.comment.bean;

import com.mivivel.business.musicfate.comment.CommentDialogInnerListAdapter;

import java.util.List;

/**
 * A comment of the comment sheet (who wrote what, when) with its replies, and the state of the
 * replies' list under it; a reply is an InnerListBean.
 */
public class CommentDialogListBean {

    private String id;
    private String userId;
    private String userName;
    private String headImg;
    private String content;
    private long createTime;
    /**
     * The reply count is stored as its own number, apart from innerCommentList's size, so the two
     * need not agree.
     */
    private int innerCommentCount;
    private List<InnerListBean> innerCommentList;
    /**
     * Each comment holds its own reply adapter object here, tied to this bean rather than to a
     * view.
     */
    private CommentDialogInnerListAdapter innerListAdapter;
    /**
     * Page position of the reply list; it starts at 0 by Java default.
     */
    private int innerListPagePos;
    /**
     * Whether loading more replies has ended; it is false until set.
     */
    private boolean innerListLoadEnd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getInnerCommentCount() {
        return innerCommentCount;
    }

    public void setInnerCommentCount(int innerCommentCount) {
        this.innerCommentCount = innerCommentCount;
    }

    public List<InnerListBean> getInnerCommentList() {
        return innerCommentList;
    }

    public void setInnerCommentList(List<InnerListBean> innerCommentList) {
        this.innerCommentList = innerCommentList;
    }

    public CommentDialogInnerListAdapter getInnerListAdapter() {
        return innerListAdapter;
    }

    public void setInnerListAdapter(CommentDialogInnerListAdapter innerListAdapter) {
        this.innerListAdapter = innerListAdapter;
    }

    public int getInnerListPagePos() {
        return innerListPagePos;
    }

    public boolean isInnerListLoadEnd() {
        return innerListLoadEnd;
    }

    /**
     * A reply to a comment, perhaps to another user's reply.
     */
    public static class InnerListBean extends CommentDialogListBean {
        private String replyUserId;
        private String replyUserName;

        public String getReplyUserId() {
            return replyUserId;
        }

        public void setReplyUserId(String replyUserId) {
            this.replyUserId = replyUserId;
        }

        public String getReplyUserName() {
            return replyUserName;
        }

        public void setReplyUserName(String replyUserName) {
            this.replyUserName = replyUserName;
        }
    }
}

/*
 * Holds seven string fields describing one entry of a post's document list; SFPosterModel keeps
 * these in posterdocList. Every field is set at once through the only constructor and can later be
 * changed through its setter. It is Serializable, so it can travel inside a serialized
 * SFPosterModel.
 */
package com.zaldeza.accnew.SocialFeeds;

import java.io.Serializable;

public class SFPosterImageArrayModel implements Serializable {
    String posterdocId,posterdocPostId,posterdocDocument,posterdocUserId,posterdocDeleteStatus,posterdocImgicon,posterdocFullpath;

    public String getPosterdocId() {
        return posterdocId;
    }

    public void setPosterdocId(String posterdocId) {
        this.posterdocId = posterdocId;
    }

    public String getPosterdocPostId() {
        return posterdocPostId;
    }

    public void setPosterdocPostId(String posterdocPostId) {
        this.posterdocPostId = posterdocPostId;
    }

    public String getPosterdocDocument() {
        return posterdocDocument;
    }

    public void setPosterdocDocument(String posterdocDocument) {
        this.posterdocDocument = posterdocDocument;
    }

    public String getPosterdocUserId() {
        return posterdocUserId;
    }

    public void setPosterdocUserId(String posterdocUserId) {
        this.posterdocUserId = posterdocUserId;
    }

    /**
     * The getter and setter are named with Delete_status while the field is posterdocDeleteStatus,
     * so callers must use these method names.
     */
    public String getPosterdocDelete_status() {
        return posterdocDeleteStatus;
    }

    public void setPosterdocDelete_status(String posterdocDeleteStatus) {
        this.posterdocDeleteStatus = posterdocDeleteStatus;
    }

    public String getPosterdocImgicon() {
        return posterdocImgicon;
    }

    public void setPosterdocImgicon(String posterdocImgicon) {
        this.posterdocImgicon = posterdocImgicon;
    }

    public String getPosterdocFullpath() {
        return posterdocFullpath;
    }

    public void setPosterdocFullpath(String posterdocFullpath) {
        this.posterdocFullpath = posterdocFullpath;
    }

    /**
     * Arguments follow the order in which the fields are declared. All seven are Strings, so
     * swapping two of them is not caught by the compiler.
     */
    public SFPosterImageArrayModel(String posterdocId, String posterdocPostId, String posterdocDocument, String posterdocUserId, String posterdocDeleteStatus, String posterdocImgicon, String posterdocFullpath) {
        this.posterdocId = posterdocId;
        this.posterdocPostId = posterdocPostId;
        this.posterdocDocument = posterdocDocument;
        this.posterdocUserId = posterdocUserId;
        this.posterdocDeleteStatus = posterdocDeleteStatus;
        this.posterdocImgicon = posterdocImgicon;
        this.posterdocFullpath = posterdocFullpath;
    }


}

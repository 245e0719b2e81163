package com.zaldeza.accnew.model;

import java.io.Serializable;

/**
 * One stored document of an observation or learning: a row of its filecntimpidoc or actiondoc
 * array. It is Serializable because it travels inside the listing models through Intent extras.
 */
public class FileDocModel implements Serializable {
    String id, ownerId, document, userId, fullpath;

    /**
     * ownerId is the hazard_id or learning_id the document belongs to.
     */
    public FileDocModel(String id, String ownerId, String document, String userId, String fullpath) {
        this.id = id;
        this.ownerId = ownerId;
        this.document = document;
        this.userId = userId;
        this.fullpath = fullpath;
    }

    public String getFileName() {
        return document;
    }

    public String getFullpath() {
        return fullpath;
    }
}

/*
 * Holds one admin chat message with its kind, sender, text and a timestamp from AdminAnim.now(),
 * plus optional action details; the short constructor fills those details with nulls, info
 * severity and no lines.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.admin.AiAdminExecutor;

import java.util.ArrayList;
import java.util.List;

/** Message du chat admin. kind indique le type de message. */
public final class ChatMessage {
    public enum Kind { USER, AI, SYSTEM, SUCCESS, ERROR, ACTION, STATUS }

    public final Kind kind;
    public final String sender;
    public final String text;
    public final long time;
    /** Détails d'action — null avec le constructeur court. */
    public final String actionType;
    public final String actionTarget;
    public final String actionSummary;
    public final byte severity;
    public final List<String> actionLines;

    public ChatMessage(Kind kind, String sender, String text) {
        this(kind, sender, text, null, null, null, AiAdminExecutor.SEVERITY_INFO, null);
    }

    /** Constructeur "bloc d'action" : message structuré avec ses détails d'action. */
    public ChatMessage(Kind kind, String sender, String text, String actionType, String actionTarget,
                       String actionSummary, byte severity, List<String> actionLines) {
        this.kind = kind;
        this.sender = sender;
        this.text = text;
        // Stamped at construction, so it marks when this object was built rather than when its
        // text was produced.
        this.time = AdminAnim.now();
        this.actionType = actionType;
        this.actionTarget = actionTarget;
        this.actionSummary = actionSummary;
        this.severity = severity;
        // A null list becomes an empty one and a given list is copied, so the caller's later
        // changes never reach this message.
        this.actionLines = actionLines == null ? new ArrayList<>() : new ArrayList<>(actionLines);
    }

    /**
     * Only the ACTION kind counts here, even if another kind carries action fields.
     */
    public boolean isAction() { return kind == Kind.ACTION; }
}

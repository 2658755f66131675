package com.torsavio.module.basecommon.entity;

/**
 * Whether a message came that the driver has not looked at yet.
 */
public class NewMessageEntity {
    /**
     * Cleared when the driver opens the messages page; MainActivity shows its dot from it.
     */
    private boolean newMessageType;

    public boolean isNewMessageType() {
        return newMessageType;
    }

    public void setNewMessageType(boolean newMessageType) {
        this.newMessageType = newMessageType;
    }
}

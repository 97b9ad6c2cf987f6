// Stand-in for Minecraft's SignText: the four lines of one face of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_("")});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /**
     * Ignores filtered; Minecraft may return filtered lines instead.
     */
    public Component getMessage(int line, boolean filtered) { return messages[line]; }

    /** setMessage: a new text with that line changed */
    public SignText m_276913_(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy);
    }
}

package com.github.selvolia;

/**
 * The draggable panel's listener (onMaximized, onMinimized, onClosedToLeft, onClosedToRight),
 * taken over unchanged from com.github.pedrovgs.
 */
public interface DraggableListener extends com.github.pedrovgs.DraggableListener {
}

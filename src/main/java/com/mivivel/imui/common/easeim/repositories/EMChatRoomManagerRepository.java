package com.mivivel.imui.common.easeim.repositories;

/**
 * The chat-room calls of the IM SDK (EaseIM demo); the app's one-to-one chat makes none.
 */
public class EMChatRoomManagerRepository {
}

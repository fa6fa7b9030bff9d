/*
 * Turns EaseUser contacts into EmUserEntity objects that EmUserDao can write, copying the four
 * fields the em_users table keeps.
 */
package com.mivivel.imui.common.easeim.db.entity;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat contact as the local contacts table keeps it (EaseIM demo's EmUserEntity).
 */
public class EmUserEntity extends EaseUser {

    /**
     * Returns a new list in input order; an empty input gives an empty list, and fields beyond
     * these four are not copied.
     */
    public static List<EmUserEntity> parseList(List<EaseUser> users) {
        List<EmUserEntity> entities = new ArrayList<>();
        for (EaseUser user : users) {
            EmUserEntity entity = new EmUserEntity();
            entity.setUsername(user.getUsername());
            entity.setNickname(user.getNickname());
            entity.setAvatar(user.getAvatar());
            entity.setBirth(user.getBirth());
            entities.add(entity);
        }
        return entities;
    }
}

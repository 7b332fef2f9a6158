/*
 * Contract for keeping a chat list of T items: save, forced save, remove, list, find by target id
 * and count new items.
 */
package com.mimelor.lolly.home.util;

import java.util.ArrayList;

/**
 * 描述：根据不同的IM接手自负各自不同的方式管理自己所需要的数据
 */

public interface IMChatListManager<T> {
    void updata(T chatBean);

    void forceUpdate(T chatBean);

    boolean remove(T chatBean);

    ArrayList<T> getChatList();

    T checkTargeMessage(String targeId);

    int unReadCount();
}

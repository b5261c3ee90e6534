/*
 * View callback with two entry points, one for a message count and one for a list of Message
 * entities.
 */
package com.veldavio.standard.module.me.view.callback;

import com.veldavio.standard.base.activity.MvpView;
import com.veldavio.standard.module.me.model.entity.Message;

import java.util.List;

public interface MessageView extends MvpView {

    void showCount(Integer count);

    void showMessages(List<Message> messages);

}

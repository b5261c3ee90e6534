/*
 * Tab showing the first page of card/best: each card's cover, its text as the name, and its nick
 * name with its like count.
 */
package com.veldavio.standard.module.forum.view;

import com.veldavio.standard.module.forum.model.entity.DinnerCard;

/**
 * The best-liked dinner photos.
 */
public class BeautyPhotoFragment extends ForumListFragment<DinnerCard> {
    public BeautyPhotoFragment() {
        super(DinnerCard.class);
    }

    @Override
    protected String path() {
        return "card/best?pageNo=1";
    }

    @Override
    protected String cover(DinnerCard card) {
        return card.getCoverPicture();
    }

    @Override
    protected String name(DinnerCard card) {
        return card.getContent();
    }

    @Override
    protected String detail(DinnerCard card) {
        // Nick name, two spaces, then the like count and a fixed suffix.
        return card.getNickName() + "  " + card.getLikeNum() + "赞";
    }
}

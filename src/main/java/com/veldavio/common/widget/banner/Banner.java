/*
 * Runs a ViewPager-based carousel that can turn pages on a timer. setViewCreator pulls the page
 * views from a ViewCreator, pads short lists with more copies and hands them to a LoopPagerAdapter
 * built in rebuildAdapter. Auto-scroll posts delayed runnables that carry a serial number. A
 * runnable only scrolls and reposts itself when auto-play is on, the banner is not paused and its
 * serial is still current, so starting or resuming leaves older runnables inert. Touches pause the
 * timer on press and resume it on release, and time spent paused is taken off the next delay.
 */
package com.veldavio.common.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Banner<T> extends MViewPager {

    /**
     * Number of views the creator returned, before any padding copies are added; it is passed to
     * the adapter as its view count.
     */
    private int itemCount = 0;

    private List<View> views;

    private ViewCreator viewCreator;

    /**
     * Delay between automatic page turns, in milliseconds; defaults to 5 seconds.
     */
    private int intervalMillis = 5 * 1000;

    /*利用单调递增的“序号”来表示“自动巡航”轮次，以起到适时终止调度的作用。*/
    private int scrollSerial = 0;

    private long lastScrollTime = 0;

    /**
     * Milliseconds spent paused since the last automatic turn; it is subtracted from the next
     * delay and reset to 0 by scrollToNext.
     */
    private long pausedDuration = 0;
    private long pauseStartTime = 0;
    private long touchDownTime = 0;

    private boolean loop = true;

    private boolean autoPlaying = false;

    private boolean paused = false;

    public interface ViewCreator<T> {
        /**
         * 这里要注意，必定每个都返回了新的（而不是一个）
         * 不然螺旋滚动根本无法处理
         */
        public List<View> getViews();
    }

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }


    /**
     * 刷新banner。
     */
    public void refresh() {
        rebuildAdapter();
    }

    public Banner<T> startAutoScroll() {
        // A second call while already playing does nothing, so it cannot start a parallel chain of
        // runnables.
        if (!autoPlaying) {
            autoPlaying = true;
            lastScrollTime = System.currentTimeMillis();
            // Bumping the serial, wrapping at 10000, makes any runnable still queued from an
            // earlier run fail its serial check in onAutoScroll.
            scrollSerial = (scrollSerial + 1) % 10000;
            scheduleAutoScroll(scrollSerial);
        }
        return this;
    }

    public void resumeAutoScroll() {
        paused = false;
        // Adds the length of this pause to the total: paused at 10000 ms and resumed at 11200 ms
        // adds 1200, so with a 5000 ms interval the next turn comes 3800 ms later.
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
        // A new serial is issued and scheduled even when auto-play is off; that runnable then does
        // nothing, because onAutoScroll also checks autoPlaying.
        scrollSerial = (scrollSerial + 1) % 10000;
        scheduleAutoScroll(scrollSerial);
    }

    /*暂停自动滚动，同时会打断当前轮次的自动滚动序列*/
    public Banner<T> stopAutoScroll() {
        // No queued runnable is removed; the next one to fire sees autoPlaying false and ends the
        // chain without scrolling.
        autoPlaying = false;
        return this;
    }

    public void pauseAutoScroll() {
        // Queued runnables still fire but do nothing while this flag is set; resumeAutoScroll
        // starts a fresh chain.
        paused = true;
        pauseStartTime = System.currentTimeMillis();
    }


    /**
     * 填充
     */
    public void setViewCreator(ViewCreator viewCreator) {
        //把list全部取出
        this.viewCreator = viewCreator;
        // getViews is called up to three times, and each call must give new View objects, since
        // one view can only be attached to one parent.
        views = viewCreator.getViews();
        itemCount = views == null ? 0 : views.size();
        // Keeps about half the real pages on each side alive: 5 views give a limit of 2, while 1
        // or 2 views give 0.
        this.setOffscreenPageLimit((itemCount - 1) / 2);
        // With 1 view the list is tripled and with 2 it is doubled, giving 3 or 4 pages, while
        // itemCount keeps the original count.
        if (itemCount == 1) {
            views.addAll(viewCreator.getViews());
            views.addAll(viewCreator.getViews());
        } else if (itemCount == 2) {
            views.addAll(viewCreator.getViews());
        }

        rebuildAdapter();
    }

    private void rebuildAdapter() {
        LoopPagerAdapter adapter = new LoopPagerAdapter() {
            @Override
            public Object createItem(ViewGroup container, int position) {
                View view = (View) getViews().get(position);
                // destroyItem below leaves pages attached, so a view can still sit in the
                // container when it is created again; it is removed first, because adding a view
                // that already has a parent throws.
                if (view.getParent() != null) {
                    container.removeView(view);
                }
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return view;
            }

            @Override
            public boolean isLoop() {
                return loop;
            }

            @Override
            public int getRealCount() {
                return getViewCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        };
        adapter.setViewCount(itemCount);
        if (views != null) {
            // The adapter gets its own copy of the list, so it does not share the list object held
            // in views.
            adapter.setViews(new ArrayList<View>(views));
        } else {
            adapter.setViews(new ArrayList<View>());
        }
        // Goes through MViewPager.setAdapter, which for a looping adapter also jumps to the middle
        // position.
        setAdapter(adapter);
        getAdapter().notifyDataSetChanged();
    }

    public Banner<T> setIntervalMillis(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Masking the action drops the pointer index bits, so multi-touch pointer events reach the
        // default branch.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Pausing on press makes queued runnables skip their turn while the finger is
                // down; the press time is kept for the click test on release.
                pauseAutoScroll();
                touchDownTime = System.currentTimeMillis();
                result = super.dispatchTouchEvent(ev);
                break;
            // A press longer than 500 ms is no click: this up event goes to the pager's own touch
            // handling alone, which settles a drag, and the children never get it.
            case MotionEvent.ACTION_UP:
                resumeAutoScroll();
                //判断是否是点击事件
                if (System.currentTimeMillis() - touchDownTime > 500) {
                    //大于0.5s
                    result = super.onTouchEvent(ev);
                } else {
                    // Exceptions thrown while dispatching are caught, and the event is then
                    // reported as unhandled.
                    try {
                        result = super.dispatchTouchEvent(ev);
                    } catch (Exception e) {
                        result = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    result = super.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    result = false;
                }
                break;
            default:
                // Other actions, such as cancel or an extra pointer, also resume the timer.
                resumeAutoScroll();
                try {
                    result = super.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    result = false;
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Repeats the pause and resume steps for events that reach this view's own touch handling.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                pauseAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
                resumeAutoScroll();
                break;
            default:
                resumeAutoScroll();
                break;
        }
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 调度自动巡航操作
     *
     * @param serial 具体时序
     */
    private void scheduleAutoScroll(final long serial) {
        // Subtracts time already spent paused, so a touch does not restart the full interval; with
        // no pause the full interval is used.
        if (pausedDuration > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAutoScroll(serial);
                }
            }, intervalMillis - pausedDuration);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAutoScroll(serial);
                }
            }, intervalMillis);
        }
    }


    /**
     * 自动巡航的执行体，由定时器调度
     *
     * @param serial 时序编码，用于保证仅执行最后一轮“自动巡航”序列
     */
    private void onAutoScroll(final long serial) {
        // All three checks must pass; otherwise the chain ends here without rescheduling.
        if (autoPlaying && serial == scrollSerial && !paused) {
            scrollToNext();
            // Reposts with the current serial, which equals the one just checked.
            scheduleAutoScroll(scrollSerial);
        }
    }


    private void scrollToNext() {
        // Each turn moves one page forward with smooth scrolling, and pausedDuration is cleared so
        // the next delay is the full interval.
        setCurrentItem(getCurrentItem() + 1, true);
        lastScrollTime = System.currentTimeMillis();
        pausedDuration = 0;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        // The adapter's isLoop reads this field whenever it is asked, but MViewPager.setAdapter
        // checks it only when an adapter is set, so the start position follows the value at that
        // moment.
        this.loop = loop;
    }


}

/*
 * Runs a list of steps in order, passing each step's return value to the next through the shared
 * result field. Synchronous steps run directly and recursively in executeFrom. A step that
 * implements AsyncStep runs on a new thread. The rest of the chain resumes only when a Handler
 * receives a success message, and on failure it shows a toast instead.
 */
package com.veldavio.standard.base.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veldavio.common.exception.ProcessException;
import com.veldavio.common.exception.RequestException;
import com.veldavio.common.util.ToastUtils;
import com.veldavio.standard.FoodStandardApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：任务链
 */
public class TaskChain {

    /**
     * Starts null, so the first step receives null; later steps, including an async step's
     * background thread, overwrite it.
     */
    private Object result = null;

    /**
     * Steps run in insertion order; 8 is only the initial capacity.
     */
    private List<Step> steps = new ArrayList<Step>(8);

    public TaskChain addStep(Step step) {
        steps.add(step);
        return this;
    }

    /**
     * Async handling is chosen later by instanceof, so passing an AsyncStep to addStep behaves the
     * same.
     */
    public TaskChain addAsyncStep(AsyncStep step) {
        return addStep(step);
    }

    public TaskChain addNextStep(NextStep step) {
        return addStep(step);
    }

    public void execute() {
        start();
    }

    /**
     * 执行
     */
    public void start() {
        // An exception from a synchronous step ends the chain at that step and is only printed.
        // Async failures happen on another thread and never reach this catch.
        try {
            executeFrom(0);
        } catch (IOException | RequestException | ProcessException e) {
            e.printStackTrace();
        }
    }

    public void executeFrom(final int index) throws RequestException, IOException, ProcessException {
        // Past the last step the recursion ends, so an empty chain does nothing.
        if (index >= steps.size()) {
            return;
        }
        Step step = steps.get(index);
        if (step instanceof AsyncStep) {
            // executeFrom returns at once here. Steps index+1 onward run later, on the Handler's
            // thread, after the success message arrives.
            executeAsync(step, new NextStep() {
                @Override
                public Object process(Object cookie) throws RequestException, IOException, ProcessException {
                    executeFrom(index + 1);
                    return null;
                }
            });
        } else {
            this.result = step.process(this.result);
            executeFrom(index + 1);
        }
    }

    /**
     * 异步调用，并执行本回调
     *
     * @param step     要异步调用的步骤
     * @param callback 包裹异步步骤的回调步骤
     */
    public void executeAsync(final Step step, final Step callback) {
        // The no-argument Handler binds to the Looper of the thread calling executeAsync, so the
        // chain must run on a thread that has one.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message codes are: 1 means success, 2 means an IOException, 3 means a
                // RequestException, and 4 means a ProcessException, whose text is shown.
                switch (msg.what) {
                    case 1:
                        try {
                            // msg.obj equals the already stored result; the callback built in
                            // executeFrom ignores it.
                            callback.process(msg.obj);
                        } catch (RequestException e1) {
                        } catch (IOException exception) {
                            Log.e("TaskManager", "execute dowork failed. exception:" + exception.getMessage(), exception);
                        } catch (ProcessException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                        ToastUtils.show(FoodStandardApplication.getInstance(), "网络请求失败, 请稍后重试", Toast.LENGTH_LONG);
                        break;
                    case 3:
                        ToastUtils.showMessage(FoodStandardApplication.getInstance(), "当前无可用网络连接, 请检查网络设置");
                        break;
                    case 4:
                        ToastUtils.showMessage(FoodStandardApplication.getInstance(), (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs off the Handler's thread and writes the shared field directly.
                    result = step.process(result);
                } catch (RequestException e) {
                    handler.sendEmptyMessage(3);
                    return;
                } catch (IOException e) {
                    handler.sendEmptyMessage(2);
                    return;
                } catch (ProcessException e) {
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.obj = e.getMessage().toString();
                    handler.sendMessage(message);
                    return;
                }
                // Reached only on success, since each catch returns first; after a failed async
                // step no later step runs.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    /**
     * 通用的执行步骤
     *
     * @param <T>
     */
    public interface Step<T> {
        Object process(T cookie) throws RequestException, IOException, ProcessException;
    }

    /**
     * 异步执行步骤, 会被特殊处理
     *
     * @param <T> the type of its result
     */
    public interface AsyncStep<T> extends Step<Object> {
        /**
         * Narrows the return type, while the input stays Object like the shared result.
         */
        T process(Object cookie) throws RequestException, IOException, ProcessException;
    }

    /**
     * 下一步，作为回调
     *
     * @param <T>
     */
    public interface NextStep<T> extends Step<T> {
    }
}

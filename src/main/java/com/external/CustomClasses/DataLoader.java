/*
 * Process-wide loader that runs LoadTask work on a small background pool and delivers each outcome
 * either on the main thread or on a separate callback pool. Callers bind a task to a Context or a
 * Fragment through loadInContext or loadInFragment. submit then wraps the task in a LoadRunnable,
 * which carries a main-thread Handler when submit is called from the main thread.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.deque.LinkedBlockingDeque;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class DataLoader {
    public static final String LOG_TAG = "DataLoader";

    /**
     * volatile so that the double-checked locking in getInstance sees a fully built loader.
     */
    private static volatile DataLoader instance=null;
    private Executor backgroundExecutor;
    Executor callbackExecutor;


    public DataLoader(){
        LinkedBlockingDeque taskQueue = new LinkedBlockingDeque();
        int maxTasks=3;
        // Three fixed worker threads, created with priority 6; further tasks wait in the deque,
        // which is created with no capacity given.
        this.backgroundExecutor= new ThreadPoolExecutor(maxTasks, maxTasks, 0, TimeUnit.MILLISECONDS, taskQueue,
                new NamedThreadFactory(6, "acabdl-pool-"));
        callbackExecutor = Executors.newCachedThreadPool(new NamedThreadFactory(5, "acabdl-pool-d-"));
    }

    private LoadTask submit(LoadTask task) {

        Handler handler=null;
        // A Handler is created only on the main thread, and results are posted back through it;
        // tasks submitted from other threads get their callbacks on callbackExecutor instead.
        if (Looper.myLooper()==Looper.getMainLooper()){
            handler=new Handler();
        } else {
            Log.e(LOG_TAG,"handler == null");
        }

        LoadRunnable loadRunnable=new LoadRunnable(DataLoader.this,this,task,handler);
        this.backgroundExecutor.execute(loadRunnable);
        return task;

    }

    public static DataLoader getInstance() {

        if (instance==null) {
            synchronized (DataLoader.class){
                if (instance==null){
                    instance=new DataLoader();
                }
            }
        }
        return instance;
    }

    public LoadTask loadInContext(Context context, LoadTask task) {
        if (task==null){
            throw new NullPointerException("DataLoader.load listener==null");
        }
        task.attachContext(context);
        return this.submit(task);
    }

    public LoadTask loadInFragment(Fragment fragment, LoadTask task) {
        if (task==null){
            throw new NullPointerException("DataLoader.load listener==null");
        }
        task.attachFragment(fragment);
        return this.submit(task);
    }

}

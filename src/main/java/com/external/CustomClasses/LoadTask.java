/*
 * Base for background jobs run by DataLoader. Subclasses do the work in load on a worker thread
 * and get the outcome in onError, which receives null when load succeeded. A task is bound to a
 * Context or a Fragment. shouldContinue is checked before loading, after loading and before the
 * callback, and decides whether the task still goes ahead.
 */
package com.external.CustomClasses;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public abstract class LoadTask {

    /**
     * volatile because cancel may be called from a thread other than the worker that reads the
     * flag.
     */
    private volatile boolean cancelled =false;

    private Context context;
    private Object target;


    public abstract void load() throws IOException;

    /**
     * Stops for a Fragment with no activity, for a finishing Activity, or for a task never
     * attached; any other Context lets the task keep going.
     */
    final boolean shouldContinue(){
        if (this.cancelled){
            return false;
        }

        boolean cancel=false;
        if (this.target instanceof Fragment){
            cancel= ((Fragment) this.target).getActivity()==null;
        } else if (this.target instanceof Activity){
            cancel= ((Activity) this.target).isFinishing();
        } else if (this.target==null){

            cancel=true;
        }
        if (cancel){
            Log.v(DataLoader.LOG_TAG,"cancel task " + this.target);
        }
        return !cancel;
    }

    public abstract void onError(Exception error);

    /**
     * Cancel task execution
     */
    public void cancel() {
        this.cancelled =true;
    }


    public void attachContext(Context context) {
        this.context=context;
        this.target=context;
    }

    public void attachFragment(Fragment fragment) {
        // The context is read once here, so it is null if the fragment has no activity at attach
        // time.
        this.context=fragment.getActivity();
        this.target=fragment;
    }

   public Context getContext(){ return this.context; }

    public boolean isCancelled() {
        return cancelled;
    }


    /**
     * Interrupts current thread if the task's target is gone or {@link #cancel()} invoked
     */
    protected void interruptIfInactive() {
        if (!this.shouldContinue()){
            Thread.currentThread().interrupt();
        }
    }
}

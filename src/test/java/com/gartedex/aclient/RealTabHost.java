package com.gartedex.aclient;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tab specs in a list and build no tab
 * views, so the main screen's tab bar would be empty. These shadows (named in robolectric.properties) let the
 * framework's real TabHost, TabSpec and TabActivity run; the tabs' screens, which a device starts through
 * ActivityThread, are built with Robolectric's activity controller, with the tab activity as their parent.
 */
public class RealTabHost {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        @RealObject LocalActivityManager realManager;
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private String current;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws Exception {
            ActivityController<? extends Activity> controller = started.get(id);
            if (controller == null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildActivity(cls, intent);
                shadowOf(controller.get()).setParent(ReflectionHelpers.getField(realManager, "mParent"));
                controller.create().start().postCreate(null).resume();
                // on a device a tab's screen is a child window, which shows no action bar of its own
                if (controller.get().getActionBar() != null) controller.get().getActionBar().hide();
                started.put(id, controller);
            }
            current = id;
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> controller = started.get(id);
            return controller == null ? null : controller.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(current);
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> controller = started.remove(id);
            if (controller == null) return null;
            controller.pause().stop().destroy();
            return controller.get().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            Activity activity = getCurrentActivity();
            if (activity != null) started.get(current).resume();
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) started.get(current).pause();
        }
    }
}
